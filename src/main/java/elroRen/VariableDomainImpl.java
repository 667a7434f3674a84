/*
 * Keeps a variable's states in a HashSet, so adding an equal state twice counts once in size.
 */
package elroRen;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class VariableDomainImpl<T extends VariableState> implements VariableDomain<T> {

	protected Set<T> states = new HashSet<T>();

	@Override
	public final void add(T state) {
		this.states.add(state);
	}

	@Override
	public final Set<T> getStates() {
		return states;
	}

	@Override
	public final int size() {
		return states.size();
	}

	@Override
	public final Iterator<T> iterator() {
		// Iterates in HashSet order, not insertion order.
		return states.iterator();
	}

}
