package elroRen;

/**
 * A Variable or a Function.
 */

public interface Node {
	/**
	 * Nodes are PostOffice queue keys, so their equals and hashCode decide routing.
	 */
	String getName();
}
