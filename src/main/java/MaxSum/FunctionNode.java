package MaxSum;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Base class representing the function nodes of a factor graph.
 */
public class FunctionNode {
    /**
     * A recomputed message replaces the stored one only if difference() to the stored message
     * exceeds this value; otherwise the stored message is kept.
     */
    public static final double THRESHOLD = 0.0005; 
    /**
     * Table containing the last messages sent to the neighbouring variable
     * nodes.
     */
    protected HashMap<SensorNode, FunctionToVariableMessage> outgoingMessages;
    /**
     * Table containing the last messages received from neighbouring variable
     * nodes that will be processed in the current synchronized epoch.
     */
    protected HashMap<SensorNode, VariableToFunctionMessage> incomingMessages;
    /**
     * Table containing the last messages received from neighbouring variable
     * nodes that will be processed in the next synchronized epoch.
     */
    protected HashMap<SensorNode, VariableToFunctionMessage> awaitingIncomingMessages;
    protected int sensorIndex = -1;
    public int functionSentMessages = 0;
    public PrintWriter log=null;
    public boolean logging;

    /**
     * Initializes the instance with the given number of allowed states.
     * 
     * @param numberOfStates   The number of allowed states in the domain of
     *    this node.
     */
    public FunctionNode(int numberOfStates) {
        outgoingMessages = new HashMap<SensorNode, FunctionToVariableMessage>();
        incomingMessages = new HashMap<SensorNode, VariableToFunctionMessage>();
        awaitingIncomingMessages = new HashMap<SensorNode, VariableToFunctionMessage>();
    }
    
    /**
     * Euclidean norm of the element-wise difference divided by the length, not the root mean
     * square. For [1,1] against [0,0] this gives sqrt(2)/2, about 0.707. oldmessage must be at
     * least as long as message. An empty message gives 0/0 = NaN, which fails the "<= THRESHOLD"
     * test and so counts as changed.
     */
    public double difference(double message[], double oldmessage[]){
    	double difference[] = new double[message.length];
    	double avgsqr = 0;
    	for (int i = 0; i < message.length; i++){
    		difference[i] = message[i] - oldmessage[i];
    		avgsqr += difference[i] * difference[i];
    	}
    	double avg = Math.sqrt(avgsqr)/message.length;
    	return avg;
    }
    
    public void clearStructures(){
    	incomingMessages.clear();
    	outgoingMessages.clear();
    	awaitingIncomingMessages.clear();
    }
    
    /**
     * sensorIndex is compared with neighbour indices so that messages to this node's own variable
     * are not counted as sent.
     */
    public FunctionNode(int numberOfStates, int _index){
    	 outgoingMessages = new HashMap<SensorNode, FunctionToVariableMessage>();
         incomingMessages = new HashMap<SensorNode, VariableToFunctionMessage>();
         awaitingIncomingMessages = new HashMap<SensorNode, VariableToFunctionMessage>();  
    	sensorIndex = _index;
    	functionSentMessages = 0;
    }
    
    /**
     * Updates the outgoing messages of this node according to the current
     * incoming messages and preferences.
     * 
     * @param sensorNode   The sensor node to which this instance belongs
     *     to.
     * @param preferences   The preferences for the given sensor node.
     * @param neighbours   The neighbouring sensor nodes.
     */
    protected int updateOutgoingMessages(SensorNode sensorNode,
            double[] preferences, ArrayList<SensorNode> neighbours) {

    	// Returns how many stored messages were replaced, leaving out the one addressed to the
    	// node whose index equals sensorIndex.
    	int messages = 0;
    	
    	// The map ranges over every joint assignment of the neighbours, so each target costs the
    	// product of all neighbours' state counts.
    	SensorNodeStateMap stateMap = new SensorNodeStateMap(neighbours);
    	if (logging){
    		   for (SensorNode node : neighbours) {
                   VariableToFunctionMessage receivedMessage = incomingMessages.get(node);
                   log.println("Variable "+sensorNode+" received message "+receivedMessage+" from node "+node.getIndex());
    		   }
    		   log.println();
    	}

        for (Iterator<SensorNode> i = neighbours.iterator(); i.hasNext(); ) {
            SensorNode node = i.next();

            // Entries start at -Double.MAX_VALUE so the first utility always wins the max. An
            // entry never reached by the enumeration keeps this value.
            double[] message = new double[node.getNumberOfStates()];
            for (int j = 0; j < message.length; j++) {
                message[j] = -Double.MAX_VALUE;
            }

            // Reset for each target so the enumeration starts again from the first joint
            // assignment.
            stateMap.reset();
            int count = 0;
            do {
            	// Local utility is the preference of this sensor's state minus one per clash with
            	// the other states in the assignment.
            	double numberOfClashes = stateMap.numberOfClashes(sensorNode);
                double utility = preferences[stateMap.getState(sensorNode)];
                if (numberOfClashes > 0.) utility = utility - numberOfClashes;
            	
                for (Iterator<SensorNode> anotherIterator =
                        neighbours.iterator(); anotherIterator.hasNext(); ) {
                    SensorNode anotherNode = anotherIterator.next();
                    // The target's own incoming message is left out of the sum, as max-sum
                    // requires.
                    if (node != anotherNode) {
                        VariableToFunctionMessage variableMessage =
                            incomingMessages.get(anotherNode);
                        // A neighbour that has not sent a message yet adds nothing.
                        if (variableMessage != null) {
                            utility += variableMessage.getValues()[
                                    stateMap.getState(anotherNode)];
                        }
                    }
                }

                int index = stateMap.getState(node);
                message[index] = Math.max(message[index], utility);
                count++;
               
            } while(stateMap.incrementStateByOne());
            boolean found = outgoingMessages.get(node) != null;
            if (found)
            {
            	double oldmessage[] = outgoingMessages.get(node).getValues();
            	// The stored message is not replaced when within the threshold, so later messages
            	// are compared with the last one stored. Small drifts therefore add up until they
            	// exceed THRESHOLD.
            	if (difference(message,oldmessage) <= THRESHOLD) 
    			{
    				outgoingMessages.get(node).setProcessed(true);
    			}
            	else
            	{
            		if (node.getIndex()!=sensorIndex)
                		messages++;
            		outgoingMessages.put(node, new FunctionToVariableMessage(message));
            	}
            }
            else
            {
            	if (node.getIndex()!=sensorIndex)
            		messages++;
            	outgoingMessages.put(node, new FunctionToVariableMessage(message));
            }
            if (logging)
            	log.println("Function "+sensorNode+" is sending message "+new FunctionToVariableMessage(message)+" to variable node "+node.getIndex());
        }
        return messages;
    }
    
    /**
     * Updates the outgoing messages of this node according to the current
     * incoming messages and preferences.
     * 
     * @param sensorNode   The sensor node to which this instance belongs
     *     to.
     * @param preferences   The preferences for the given sensor node.
     * @param neighbours   The neighbouring sensor nodes.
     */
    protected int updateOutgoingMessagesOptimized(SensorNode sensorNode,
            double[] preferences, ArrayList<SensorNode> neighbours) {

    	int messages = 0;
    	
    	SensorNodeStateMap stateMap = new SensorNodeStateMap(neighbours);

        for (Iterator<SensorNode> i = neighbours.iterator(); i.hasNext(); ) {
            SensorNode node = i.next();

            double[] message = new double[node.getNumberOfStates()];
            for (int j = 0; j < message.length; j++) {
                message[j] = -Double.MAX_VALUE;
            }

            stateMap.reset();
            int count = 0;
            
            // Sum over the other neighbours of the maximum of each incoming message.
            double messagesUtility = 0;// store the sum of the max messages received
            
            //retrieve the maximum utility message;
            for (Iterator<SensorNode> anotherIterator =
                        neighbours.iterator(); anotherIterator.hasNext(); ) {
                    	SensorNode anotherNode = anotherIterator.next();
                    	if (node != anotherNode) {
	                        VariableToFunctionMessage variableMessage =
	                            incomingMessages.get(anotherNode);
	                        if (variableMessage != null) {
	                        	double currMax = -Double.MAX_VALUE;
	                        	int currIndex = 0;
	                        	for (int s=0; s< anotherNode.numberOfStates; s++)
	                        		if (variableMessage.getValues()[s] > currMax)
	                        		{
	                        			currMax = variableMessage.getValues()[s];
	                        			currIndex = s;
	                        		}
	                        	// Puts each neighbour's argmax state into the map, so the shortcut
	                        	// branch counts clashes against those states.
	                        	stateMap.getStates().put(anotherNode,currIndex);
	                            messagesUtility += currMax; 
	                        }
                    	}
                    }
            double prefMax = -Double.MAX_VALUE;
            for (int s = 0 ; s< preferences.length; s++){ // assume that no preference is negative
            	if (preferences[s] > prefMax) prefMax = preferences[s];
            }
            // If the summed maxima are below max(1, n-1) - prefMax, the full enumeration is run.
            // For example, with 3 neighbours and prefMax 0.0005 the bound is 1.9995. Otherwise the
            // closed form below is used.
            if (messagesUtility < Math.max(1,(neighbours.size() - 1 ))- prefMax) // has to go through all messages
            {
            	// Reset discards the argmax states set above so the enumeration covers every
            	// assignment.
            	stateMap.reset();
	            do {         
	            	double numberOfClashes = stateMap.numberOfClashes(sensorNode);
	                double utility = preferences[stateMap.getState(sensorNode)];
	                if (numberOfClashes > 0.) utility = utility - numberOfClashes;
	            	
	                for (Iterator<SensorNode> anotherIterator =
	                        neighbours.iterator(); anotherIterator.hasNext(); ) {
	                    SensorNode anotherNode = anotherIterator.next();
	                    if (node != anotherNode) {
	                        VariableToFunctionMessage variableMessage =
	                            incomingMessages.get(anotherNode);
	                        if (variableMessage != null) {
	                            utility += variableMessage.getValues()[
	                                    stateMap.getState(anotherNode)];
	                        }
	                    }
	                }
	
	                int index = stateMap.getState(node);
	                message[index] = Math.max(message[index], utility);
	                count++;
	            } while(stateMap.incrementStateByOne());
            }
            else
            {
            	// Writes message[s] for each preference, so preferences.length must not exceed the
            	// target's number of states. The preference is that of this sensor's own state,
            	// which is s only when the target is this sensor's own variable.
            	for (int s = 0 ; s< preferences.length; s++){
            		stateMap.getStates().put(node,s);
            		// Clashes are clamped at zero before being subtracted.
            		double clashes = Math.max(0, stateMap.numberOfClashes(sensorNode)) ; 
            		message[s] = preferences[stateMap.getState(sensorNode)] + messagesUtility - clashes;
            	}
            }
            // The message is shifted to zero mean so values stay bounded across iterations. For
            // example, [3,1] has mean 2 and becomes [1,-1].
            double total = 0;
            for (int j = 0; j < message.length; j++) {
                total += message[j];
            }
        
            for (int j = 0; j < message.length; j++) {
                message[j] -= total/message.length;
            }
                        
            boolean found = outgoingMessages.get(node) != null;
            if (found)
            {
            	double oldmessage[] = outgoingMessages.get(node).getValues();
            	// Within the threshold the stored message is kept and its processed flag is left
            	// as it was, unlike updateOutgoingMessages.
            	if (difference(message,oldmessage) <= THRESHOLD) {
    			}
            	else
            	{
            		if (node.getIndex()!=sensorIndex)
                		messages++;
            		outgoingMessages.put(node, new FunctionToVariableMessage(message));
            	}
            }
            else
            {
            	if (node.getIndex()!=sensorIndex)
            		messages++;
            	outgoingMessages.put(node, new FunctionToVariableMessage(message));
            }

        }
        return messages;
    }
}
