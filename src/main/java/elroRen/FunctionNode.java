package elroRen;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The max-sum node of an internal function: it sends each of its variables the message its
 * maximiser computes from the messages of the other variables.
 */
public class FunctionNode {

	private InternalFunction function;
	private MarginalMaximisation maximiser;

	public FunctionNode(InternalFunction function, MarginalMaximisation maximiser) {
		this.function = function;
		this.maximiser = maximiser;
	}

	public InternalFunction getFunction() {
		return function;
	}

	public Set<FunctionToVariableMessage> updateOutgoingMessages(Set<VariableToFunctionMessage> incomingMessages) {
		Map<Variable, MarginalValues> messages = new HashMap<Variable, MarginalValues>();
		for (VariableToFunctionMessage message : incomingMessages) {
			messages.put(message.getSender(), message.getFunction());
		}
		maximiser.setFunction(function);
		// a copy, so a dependency added later counts as a change of variables
		maximiser.setVariables(new HashSet<Variable>(function.getVariableDependencies()));
		Set<FunctionToVariableMessage> result = new HashSet<FunctionToVariableMessage>();
		for (Variable variable : function.getVariableDependencies()) {
			result.add(new FunctionToVariableMessage(function, variable, maximiser.calculateMarginalMaxFunction(messages, variable)));
		}
		return result;
	}
}
