package MaxSum;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A class representing a basic Variable Node.
 */
public class VariableNode {
	
	// the threshold of message difference to send the message. 
	public static final double THRESHOLD = 1e-15;
	
	// margin a marginal value must exceed the current maximum by to be chosen
	public static final double HISTERESIS_THRESHOLD = 0.0;
		
	// the maximum number of states in the Variable
	protected int numberOfStates;
	
	// the current state can be a null value initially
	protected int currentState = -1;
	
	// the current value of the system maximized against the state
	protected double currentValue = -Double.MAX_VALUE;
	
	// the hashtable of outgoing Variable-to-Function messages
	protected HashMap<SensorNode, VariableToFunctionMessage> outgoingMessages;
	
	// the hashtable of incoming Function-to-Variable messages
	protected HashMap<SensorNode, FunctionToVariableMessage> incomingMessages;
	
	// for messages that have arrived but not yet been processed
	protected HashMap<SensorNode, FunctionToVariableMessage> awaitingIncomingMessages;
	
	// for logging
	protected int sensorIndex = -1;
	
	// the number of messages sent by the variable
	public int variableSentMessages = 0;
	
	// marginal values of the given variable
	protected double[] marginalValues;
	
	// to avoid sending anything if the message has not been updated
	private boolean firstExec = true;	
	
	// the log writer
	public PrintWriter log=null;
	
	// should we log those messages or not
	public boolean logging = false;
	
	/**
	 * The constructor.
	 */
	public VariableNode(int numberOfStates){
		// the number of possible values of the random variable
		this.numberOfStates = numberOfStates;

		// initialise the hashmaps
		outgoingMessages = new HashMap<SensorNode, VariableToFunctionMessage>();
		incomingMessages = new HashMap<SensorNode, FunctionToVariableMessage>();
		awaitingIncomingMessages = new HashMap<SensorNode, FunctionToVariableMessage>();
		
		// marginal values
		marginalValues = new double[numberOfStates];
		
		firstExec = true;
	}
	
	/**
	 * calculates the difference between the two lists of values, defined as it would be in a square array
	 */
	public double difference(double[] message, double[] oldmessage){
		
		// we have ensured that the two have the same length
		double[] difference = new double[message.length];
		// Despite the name, this sums the squares. The result is the Euclidean distance divided by
		// the length. For example, [1,0] against [0,0] gives sqrt(1)/2 = 0.5. oldmessage must be
		// at least as long as message.
		double avgsqr = 0;
		
		for(int i = 0; i<message.length; i++){
			difference[i] = message[i]-oldmessage[i];
			avgsqr += (difference[i]*difference[i]);
		}
		
		double avg = Math.sqrt(avgsqr)/message.length;
		return avg;
	}
	
	/**
	 * Clearing the data structures
	 */
	public void clearStructures(){
		incomingMessages.clear();
		outgoingMessages.clear();		
		awaitingIncomingMessages.clear();
	}
	
	public VariableNode(int numberOfStates, int _index){
		// the number of possible values of the random variable
		this.numberOfStates = numberOfStates;

		// initialise the hashmaps
		outgoingMessages = new HashMap<SensorNode, VariableToFunctionMessage>();
		incomingMessages = new HashMap<SensorNode, FunctionToVariableMessage>();
		awaitingIncomingMessages = new HashMap<SensorNode, FunctionToVariableMessage>();
		
		// marginal values
		marginalValues = new double[numberOfStates];
		
		// Used in the log lines. A neighbour with this same index is not counted in
		// updateOutgoingMessages.
		sensorIndex = _index;
		
		// number of sent messages
		variableSentMessages = 0;
		
		firstExec = true;
	}
	
	protected int getCurrentState(){
		// Stays -1 until updateCurrentState picks a state.
		return currentState;
	}

	/**
	 * Set the variable state for this node.
	 */
	public void setCurrentState(int state){
		currentState = state;
	}
	
	/**
	 * a method to update the current state of the sensor
	 */
	protected boolean updateCurrentState(ArrayList<SensorNode> neighbours){
		
		// take old state for comparison purposes
		int oldState = currentState;
		double oldValue= currentValue;
		
		// initialise the marginal values array
		marginalValues = new double[numberOfStates];
		
		// sum the incoming messages into the marginal values
		Iterator<SensorNode> i = neighbours.iterator();
		while(i.hasNext()){
			SensorNode node = i.next();
			FunctionToVariableMessage receivedMessage = incomingMessages.get(node);
			
			if (logging)
				log.println("Variable " + sensorIndex + " received message " + receivedMessage + " from node " + node.getIndex());
			
			// A neighbour with no message yet contributes nothing. Each message must have at least
			// numberOfStates values.
			if(receivedMessage!=null){
			
				for(int j=0; j<marginalValues.length; j++){
					marginalValues[j]+=receivedMessage.getValues()[j];
				}
				
			}
		}
		
		if(logging)
			log.println();
		
		// find the index of the maximum value for this variable
		int maximumIndex = -1;
		double maximumValue = -Double.MAX_VALUE;
		for(int stateIndex=0; stateIndex<marginalValues.length; stateIndex++){
			// Strict > with a zero margin means ties keep the lowest index. For example, [2,2,1]
			// picks 0. With no states, maximumIndex stays -1.
			if(marginalValues[stateIndex]>maximumValue+HISTERESIS_THRESHOLD){
				maximumValue = marginalValues[stateIndex];
				maximumIndex = stateIndex;
			}
		}
		
		// setting current state to the maximum state
		currentState = maximumIndex;
	
		if (logging){
			log.println("####################################");
			log.println("Variable " + sensorIndex + " state is now " + currentState + " (was " + oldState + ")");
			log.println("####################################");
		}
		
		// return if the state has changed
		if (currentState==oldState)
			return false;
		else
			return true;
	}
	
	/**
	 * a method to update outgoing messages,
	 * based on supplied incoming messages.
	 */
	protected int updateOutgoingMessages(ArrayList<SensorNode> neighbours){
		
		int messages = 0;
		
		// the incoming messages that have been processed
		HashSet<FunctionToVariableMessage> processedMessages = new HashSet<FunctionToVariableMessage>();
			
		Iterator<SensorNode> i = neighbours.iterator();
		
		// processing messages for each neighbour
		while(i.hasNext()){
			SensorNode node = i.next();
		
			double[] message = new double[numberOfStates];	
			
			Iterator<SensorNode> j = neighbours.iterator();
			while(j.hasNext()){
				SensorNode anotherNode = j.next();
				// Reference check. The message to a function leaves out that function's own
				// incoming message.
				if(node==anotherNode)
					continue;

				// found - doing something
				FunctionToVariableMessage receivedMessage = incomingMessages.get(anotherNode);
				if(receivedMessage!=null){
					
					// updating the contribution to the outgoing message
					for(int k = 0; k<message.length; k++){
						message[k]+=receivedMessage.getValues()[k];
					}
					processedMessages.add(receivedMessage);// remember this one
				}

			}
			
			// finding the total value
			double total = 0;
			for(int valueIndex=0; valueIndex<message.length; valueIndex++){
				total += message[valueIndex];
			}
			
			// normalise all elements in the message
			for(int valueIndex=0; valueIndex<message.length; valueIndex++){
				// Subtracting the mean makes the message sum to zero, so only the differences
				// between states are sent. For example, [3,1] has a mean of 2 and becomes [1,-1].
				message[valueIndex]-= (total/message.length);
			}
			
			// check whether a message has already been sent to this node
			boolean found = (outgoingMessages.get(node)!=null);
			if(found){
				// let's check the message difference
				double[] oldmessage = outgoingMessages.get(node).getValues();
				
				// here we have computed the difference between the two values
				if(difference(message, oldmessage)<=THRESHOLD){
					// we have done enough, no necessity to send the message
					outgoingMessages.get(node).setProcessed(true);
				}else{
					// message should be processed
					if(node.getIndex()!=sensorIndex)
						messages++;
					// A new object replaces the old one, so the processed flag starts false again.
					outgoingMessages.put(node, new VariableToFunctionMessage(message));
				}
			}else{
				// we have to update the new message
				if(node.getIndex()!=sensorIndex)
					messages++;
				outgoingMessages.put(node, new VariableToFunctionMessage(message));
			}
			
			// Logged whether or not the message changed.
			if(logging)
			log.println("Variable " + sensorIndex + " is sending message " + new VariableToFunctionMessage(message) 
					+ " to function node " + node.getIndex());	
		}
	
		return messages;
	}
}
