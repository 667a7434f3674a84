/*
 * Runs one agent's share of a max-sum factor graph: each internal variable and function is wrapped
 * in a node, and a PostOffice routes messages between them. Each round, handleIncomingMessages
 * queues messages from other agents, calculateNewOutgoingMessages advances the step counter and
 * lets the iteration policy update the nodes, and getCurrentState reads each variable's chosen
 * state. The node sets and the post office are shared with the iteration policy, so the post
 * office must exist before a policy is set.
 */
package elroRen;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ElroRenImpl extends AbstractElroRen {

    private MarginalMaximisationFactory maximiserFactory;
    /**
     * Counts calls to calculateNewOutgoingMessages, starting at 0; the stopping criterion is
     * checked against this count.
     */
    private int simStep;
    IterationPolicy iterationPolicy;

    public ElroRenImpl(Object agentIdentifier, MarginalMaximisationFactory maximiserFactory) {
        super(agentIdentifier);
        // Must come before setIterationPolicy, which hands this post office to the policy's
        // initialise.
        this.postOffice = new PostOffice(this);
        setIterationPolicy(new SingleMessageIterationPolicy());
        this.maximiserFactory = maximiserFactory;
    }

    public ElroRenImpl(Object agentIdentifier) {
        this(agentIdentifier, new OptimisedDiscreteMarginalMaximisation());
    }

    private Set<VariableNode> variableNodes = new HashSet<VariableNode>();
    private Set<FunctionNode> functionNodes = new HashSet<FunctionNode>();
    private Map<Variable, VariableNode> variableToVariableNodeMap = new HashMap<>();
    private Map<Function, FunctionNode> functionToFunctionNodeMap = new HashMap<>();
    private PostOffice postOffice;
    //Default stopping criterion. 100 iterations.
    private StoppingCriterion stoppingCriterion = new FixedIterationStoppingCriterion(100);

    public Map<Function, FunctionNode> getFunctionToFunctionNodeMap() {
        return functionToFunctionNodeMap;
    }

    public Map<Variable, VariableNode> getVariableToVariableNodeMap() {
        return variableToVariableNodeMap;
    }

    @Override
    public void addInternalFunction(InternalFunction function) {
        super.addInternalFunction(function);
        // Each function gets its node from its own call to the factory, and the map lets callers
        // find that node from the function.
        FunctionNode functionNode = new FunctionNode(function, maximiserFactory.create());
        functionNodes.add(functionNode);
        this.functionToFunctionNodeMap.put(function, functionNode);
    }

    @Override
    public void addInternalVariable(InternalVariable variable) {
        super.addInternalVariable(variable);
        VariableNode variableNode = new VariableNode(variable);
        variableNodes.add(variableNode);
        this.variableToVariableNodeMap.put(variable, variableNode);
    }

    /**
     * Set the messages which have arrived from neighboring nodes
     * @param incomingMessages
     */

    @Override
    public void handleIncomingMessages(Collection<MaxSumMessage> incomingMessages) {
        //Every message must be addressed to this agent.
        for (MaxSumMessage message : incomingMessages) {
            // A message passes only when its receiver is an external node owned by this agent; a
            // receiver that is neither ExternalFunction nor ExternalVariable yields a null
            // identifier and is rejected.
            if (getAgentIdentifier().equals(message.getReceivingAgentIdentifier())) {
                continue;
            }
            throw new IllegalArgumentException("Received a message not addressed to this Controller. Expected "
                    + getAgentIdentifier() + ", but was " + message.getReceivingAgentIdentifier());
        }
        // The whole batch is checked first, so one bad message leaves none of the batch queued.
        postOffice.process(incomingMessages);
    }

    /**
     * @return true if the stopping criterion is met for the current step
     */
    @Override
    public boolean stoppingCriterionIsMet() {
        // For example, after three calls to calculateNewOutgoingMessages this asks the criterion
        // about step 3.
        return stoppingCriterion.isDone(this.simStep);
    }

    public Set<Variable> calculateChangedVariable() {
        Set<Variable> result = new HashSet<Variable>();
        for (VariableNode variableNode : variableNodes) {
            // Reads without consuming, so the queued messages stay for the next round.
            Set<FunctionToVariableMessage> previousMessagesForVariable = postOffice.getMessagesForVariable(variableNode.getVariable());
            if (variableNode.updateCurrentState(previousMessagesForVariable)) {
                result.add(variableNode.getVariable());
            }
        }
        return result;
    }

    /**
     * set stopping criterion to the controller
     * @param stoppingCriterion
     */
    public void setStoppingCriterion(StoppingCriterion stoppingCriterion) {
        this.stoppingCriterion = stoppingCriterion;
    }

    /**
     * calculate new message by Controller, and return to the caller.
     */

    @Override
    public Collection<MaxSumMessage> calculateNewOutgoingMessages() {
        // Incremented before the policy runs, so the first round counts as step 1.
        this.simStep++;
        return iterationPolicy.calculateNewOutgoingMessages();
    }

    public void setIterationPolicy(IterationPolicy iterationPolicy) {
        this.iterationPolicy = iterationPolicy;
        // The live node sets are passed, not copies; SingleMessageIterationPolicy keeps these
        // references, so nodes added after this call are still visited.
        iterationPolicy.initialise(variableNodes, postOffice, functionNodes);
    }

    /**
     * call method calculateChangeVariable, then, add to the RES the name of variable to its current state
     */
    @Override
    public Map<Variable, VariableState> getCurrentState() {
        // Called only to refresh each node's current state; the returned set of changed variables
        // is dropped.
        calculateChangedVariable();
        HashMap<Variable, VariableState> res = new HashMap<Variable, VariableState>();
        for (VariableNode vnode : this.variableNodes) {
            res.put(vnode.getVariable(), vnode.getCurrentState());
        }
        return res;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // One line per variable, then one per function, each with its name and dependencies.
        for (InternalVariable variable : variables) {
            buffer.append(variable.getName() + " " + variable.getFunctionDependencies() + "\n");
        }
        for (InternalFunction function : functions) {
            buffer.append(function.getName() + " " + function.getVariableDependencies() + "\n");
        }
        return buffer.toString();
    }
}
