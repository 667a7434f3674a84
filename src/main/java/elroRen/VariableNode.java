package elroRen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The max-sum node of an internal variable: it sends each function it depends on the sum of the
 * messages from its other functions, and takes the state whose summed value is highest.
 */
public class VariableNode {

	private InternalVariable variable;
	private VariableState currentState;

	public VariableNode(InternalVariable variable) {
		this.variable = variable;
	}

	public InternalVariable getVariable() {
		return variable;
	}

	public VariableState getCurrentState() {
		return currentState;
	}

	/**
	 * Each message is made to sum to zero over the states (the mean is subtracted), so the values
	 * stay bounded on graphs with cycles.
	 */
	public Set<VariableToFunctionMessage> updateOutgoingMessages(Set<FunctionToVariableMessage> incomingMessages) {
		Set<VariableToFunctionMessage> result = new HashSet<VariableToFunctionMessage>();
		for (Function function : variable.getFunctionDependencies()) {
			Set<FunctionToVariableMessage> others = new HashSet<FunctionToVariableMessage>();
			for (FunctionToVariableMessage message : incomingMessages) {
				if (!message.getSender().equals(function)) {
					others.add(message);
				}
			}
			Map<VariableState, Double> values = sum(others);
			double mean = 0;
			for (double value : values.values()) {
				mean += value / values.size();
			}
			for (VariableState state : values.keySet()) {
				values.put(state, values.get(state) - mean);
			}
			result.add(new VariableToFunctionMessage(variable, function, new MarginalValues(values)));
		}
		return result;
	}

	/**
	 * Takes the state with the highest sum of the incoming messages; the first in the domain's
	 * order wins a tie. Returns true if the state changed.
	 */
	public boolean updateCurrentState(Set<FunctionToVariableMessage> incomingMessages) {
		Map<VariableState, Double> values = sum(incomingMessages);
		VariableState best = null;
		for (VariableState state : variable.getDomain()) {
			if (best == null || values.get(state) > values.get(best)) {
				best = state;
			}
		}
		boolean changed = !best.equals(currentState);
		currentState = best;
		return changed;
	}

	private Map<VariableState, Double> sum(Set<FunctionToVariableMessage> messages) {
		Map<VariableState, Double> values = new HashMap<VariableState, Double>();
		for (VariableState state : variable.getDomain()) {
			double value = 0;
			for (FunctionToVariableMessage message : messages) {
				value += message.getFunction().getValue(state);
			}
			values.put(state, value);
		}
		return values;
	}
}
