/*
 * An iterable set of states that a variable may take.
 */
package elroRen;

import java.util.Set;

public interface VariableDomain<T extends VariableState> extends Iterable<T> {

	public void add(T state);

	public Set<T> getStates();

	public int size();

}
