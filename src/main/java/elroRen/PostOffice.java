/*
 * Queues messages for a controller's internal nodes and sets aside those bound for other agents.
 * process sorts each message by whether its receiver is one of the controller's functions or
 * variables. The get methods read a node's queue without changing it, while the consume methods
 * also move that queue into a previous-messages snapshot and start an empty one. Within any queue
 * a newer message replaces an older one with the same sender and receiver, so each queue holds at
 * most one message per sender.
 */
package elroRen;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Queues messages for the internal nodes of a controller and collects those
 * addressed to external nodes.
 */
public class PostOffice {
	private AbstractElroRen controller;

	/**
	 * Pending messages per internal node.
	 */
	private Map<Node, Set<MaxSumMessage>> messageQueue = new HashMap<Node, Set<MaxSumMessage>>();
	/**
	 * The queue each node had when it was last consumed.
	 */
	private Map<Node, Set<MaxSumMessage>> previousMessagesQueue = new HashMap<Node, Set<MaxSumMessage>>();

	public PostOffice(AbstractElroRen controller) {
		this.controller = controller;
	}

	/**
	 * Messages whose receiver is not internal; process adds to it, and entries change here only by
	 * replacement.
	 */
	private Set<MaxSumMessage> messagesForExternal = new HashSet<MaxSumMessage>();


	/**
	 * @param messages
	 */
    public <T extends MaxSumMessage>
		void process(Collection<T> messages) {
		for (MaxSumMessage message : messages) {
			Node destination = message.getReceiver();
			//If it is internal
			if (controller.functions.contains(destination) || controller.variables.contains(destination)) {
				if (messageQueue.get(destination) == null) {
					messageQueue.put(destination, new HashSet<MaxSumMessage>());
				}
				// HashSet.add keeps an existing equal element, and messages are equal by sender
				// and receiver alone, so removing first lets the newer message's values replace
				// the old one.
				messageQueue.get(destination).remove(message);
				messageQueue.get(destination).add(message);
			} else {
				messagesForExternal.remove(message);
				messagesForExternal.add(message);
			}
		}
	}

	public Set<VariableToFunctionMessage> consumeMessagesForFunction(Function function) {
		Set<VariableToFunctionMessage> set = getMessagesForFunction(function);
		// The old set object moves into the snapshot and a new empty set takes its place, so sets
		// returned earlier by getMessagesForNode keep their contents.
		previousMessagesQueue.put(function, getMessagesForNode(function));
		messageQueue.put(function, new HashSet<MaxSumMessage>());
		return set;
	}

	public Set<FunctionToVariableMessage> consumeMessagesForVariable(Variable variable) {
		Set<FunctionToVariableMessage> set = getMessagesForVariable(variable);
		previousMessagesQueue.put(variable, getMessagesForNode(variable));
		messageQueue.put(variable, new HashSet<MaxSumMessage>());
		return set;
	}

	public Set<FunctionToVariableMessage> getMessagesForVariable(Variable variable) {
		Set<MaxSumMessage> messagesForNode = getMessagesForNode(variable);
		Set<FunctionToVariableMessage> result = new HashSet<FunctionToVariableMessage>();
		for (MaxSumMessage message : messagesForNode) {
			// Assumes every message queued for a variable is a FunctionToVariableMessage; any
			// other type throws ClassCastException.
			result.add((FunctionToVariableMessage) message);
		}
		return result;
	}

	public Set<MaxSumMessage> getMessagesForNode(Node node) {
		Set<MaxSumMessage> set = messageQueue.get(node);
		if (set == null) {
			// The empty set is not stored, so adding to it queues nothing.
			return new HashSet<MaxSumMessage>();
		}
		return set;
	}

	public Set<VariableToFunctionMessage> getMessagesForFunction(Function function) {
		Set<MaxSumMessage> messagesForNode = getMessagesForNode(function);

		Set<VariableToFunctionMessage> result = new HashSet<VariableToFunctionMessage>();
		for (MaxSumMessage message : messagesForNode) {
			result.add((VariableToFunctionMessage) message);
		}
		return result;
	}

	public Set<MaxSumMessage> getMessagesForExternal() {
		// The live set is returned, so callers see later additions.
		return messagesForExternal;
	}

	public Set<MaxSumMessage> getPreviousMessagesForNode(Node node) {
		Set<MaxSumMessage> set = previousMessagesQueue.get(node);
		if (set == null) {
			return new HashSet<MaxSumMessage>();
		}
		return set;
	}

	public Set<VariableToFunctionMessage> getPreviousMessagesForFunction(Function function) {
		Set<MaxSumMessage> messagesForNode = getPreviousMessagesForNode(function);

		Set<VariableToFunctionMessage> result = new HashSet<VariableToFunctionMessage>();
		for (MaxSumMessage message : messagesForNode) {
			result.add((VariableToFunctionMessage) message);
		}
		return result;
	}

	public Set<FunctionToVariableMessage> getPreviousMessagesForVariable(Variable variable) {
		Set<MaxSumMessage> messagesForNode = getPreviousMessagesForNode(variable);
		Set<FunctionToVariableMessage> result = new HashSet<FunctionToVariableMessage>();
		for (MaxSumMessage message : messagesForNode) {
			result.add((FunctionToVariableMessage) message);
		}
		return result;
	}
}
