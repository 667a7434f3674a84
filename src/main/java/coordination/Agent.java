package coordination;

/**
 * An agent of a MaxSumRunner, known by its index.
 */
public interface Agent {

	public int getIndex();
}
