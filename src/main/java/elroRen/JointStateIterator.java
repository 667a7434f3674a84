package elroRen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Walks every combination of the variables' states like an odometer. Example: domains of size 2
 * and 3 give 6 joint states.
 */
public class JointStateIterator implements Iterator<VariableJointState> {

	protected Map<Variable, Iterator<VariableState>> variableJointStateSequencers = new HashMap<>();
	private boolean initialised;
	private HashMap<Variable, VariableState> states;
	
	public JointStateIterator(Set<Variable> variables) {
		this.states = new HashMap<Variable, VariableState>();
		for (Variable v : variables) {
			Iterator<VariableState> iterator = v.getDomain().iterator();
			this.variableJointStateSequencers.put(v, iterator);
			// A variable with an empty domain throws NoSuchElementException here, since its first
			// state is read at once.
			this.states.put(v, iterator.next());
		}
	}
	
	@Override
	public boolean hasNext() {
		// The starting combination is always to come. After it, there is more while any variable
		// has an unused state left; the last combination leaves every iterator exhausted.
		if (!this.initialised) {
			return true;
		}
		for (Iterator<VariableState> it : variableJointStateSequencers.values()) {
			if (it.hasNext()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public VariableJointState next() {
		// The first call returns the starting combination unchanged; every later call advances it
		// by one step.
		if (this.initialised) {
			boolean done = false;
			Iterator<Variable> i = variableJointStateSequencers.keySet()
					.iterator();
			Variable v = i.next();
			while (!done) {
				Iterator<VariableState> vs = variableJointStateSequencers.get(v);
				if (vs.hasNext()) {
					this.states.put(v, vs.next());
					done = true;
				} else {
					// this variable wrapped around: reset it and carry over to the next one
					vs = v.getDomain().iterator();
					this.variableJointStateSequencers.put(v, vs);
					this.states.put(v, vs.next());
					if (!i.hasNext()) {
						// Every variable has wrapped, so no combination is left.
						throw new NoSuchElementException();
					}
					v = i.next();
				}
			}
		} else {
			this.initialised = true;
		}
		// A copy is returned so that later steps do not change joint states already handed out.
		return new VariableJointState((Map<Variable, VariableState>) states
				.clone());
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}

}
