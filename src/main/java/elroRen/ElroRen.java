package elroRen;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * The max-sum controller of one agent: it holds the agent's internal variables and functions and
 * exchanges max-sum messages with the controllers of other agents.
 */
public interface ElroRen {

	public Object getAgentIdentifier();

	public void addInternalVariable(InternalVariable variable);

	public void addInternalFunction(InternalFunction function);

	public Set<InternalFunction> getInternalFunctions();

	public Set<InternalVariable> getInternalVariables();

	public InternalVariable getInternalVariable(String name);

	public InternalFunction getInternalFunction(String name);

	/**
	 * Takes the messages other agents addressed to this one.
	 */
	public void handleIncomingMessages(Collection<MaxSumMessage> incomingMessages);

	public boolean stoppingCriterionIsMet();

	/**
	 * Runs one max-sum iteration and returns the messages for other agents.
	 */
	public Collection<MaxSumMessage> calculateNewOutgoingMessages();

	/**
	 * The state each internal variable takes.
	 */
	public Map<Variable, VariableState> getCurrentState();
}
