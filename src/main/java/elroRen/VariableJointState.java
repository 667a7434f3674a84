package elroRen;

import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Contains the domains of the different variables that compose the set of
 * values of a function
 *
 */
public class VariableJointState {

	/**
	 * Only hashCode is overridden; equals stays identity, so equal contents do not make equal
	 * keys.
	 */
	protected Map<Variable, VariableState> variableJointStates;
        private Integer hashCode = null;
	public VariableJointState(Map<Variable, VariableState> state) {
		// The given map is kept, not copied, so later changes to it alter this state and its hash.
		this.variableJointStates = state;
	}

        /**
        * Compute the hashcode of this state, and store it.
        */
        @Override
        public int hashCode(){
            // Recomputed on every call from the current map contents.
            HashCodeBuilder hcb = new HashCodeBuilder();
            for(Variable variable: variableJointStates.keySet()){
                hcb.append(variable);
                hcb.append(variableJointStates.get(variable));
            }
            hashCode = hcb.toHashCode();
            return hashCode;
        }

	public VariableState get(Object key) {
		return variableJointStates.get(key);
	}

	public Set<Variable> getVariables() {
		return variableJointStates.keySet();
	}

	public Map<Variable, VariableState> getVariableJointStates() {
		return variableJointStates;
	}

	@Override
	public String toString() {
		return variableJointStates.toString();
	}

}
