/*
 * Runs one max-sum round by updating every variable node from its queued messages, then every
 * function node, queueing each node's output in the post office. Because variable outputs are
 * queued before the function loop, functions already see this round's variable messages. Queues
 * are read, not consumed, so each keeps the latest message per sender.
 */
package elroRen;

import java.util.Collection;
import java.util.Set;

public class SingleMessageIterationPolicy implements IterationPolicy {

	private Set<VariableNode> variables;
	private PostOffice postOffice;
	private Set<FunctionNode> functions;

	
	
	@Override
	public void initialise(Set<VariableNode> variables, PostOffice postOffice, Set<FunctionNode> functions) {
		this.variables = variables;
		this.postOffice = postOffice;
		this.functions = functions;
	}
	

	@Override
	public Collection<MaxSumMessage> calculateNewOutgoingMessages() {
		for (VariableNode variableNode : variables) {
			Set<FunctionToVariableMessage> messagesForVariable = postOffice.getMessagesForVariable(variableNode
					.getVariable());
			Set<VariableToFunctionMessage> updateOutgoingMessages = variableNode
					.updateOutgoingMessages(messagesForVariable);
			postOffice.process(updateOutgoingMessages);
		}

		for (FunctionNode functionNode : functions) {
			Set<VariableToFunctionMessage> messagesForFunction = postOffice.getMessagesForFunction(functionNode.getFunction());
			Set<FunctionToVariableMessage> updateOutgoingMessages = functionNode.updateOutgoingMessages(messagesForFunction);
			postOffice.process(updateOutgoingMessages);
		}
		// Returns the post office's live set of messages for other agents.
		return postOffice.getMessagesForExternal();

	}

}
