package coordination;

import MaxSum.FunctionNode;
import MaxSum.FunctionToVariableMessage;
import MaxSum.SensorNode;
import MaxSum.VariableToFunctionMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Function node whose joint-state utility is the precomputed schedule value for its sensor.
 */
public class EventDetectorFunctionNode extends FunctionNode{

	protected Evaluator eval;
	
	public EventDetectorFunctionNode(int numberOfStates, int _index, Evaluator eval) {
		super(numberOfStates, _index);
		this.eval=eval;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int updateOutgoingMessages(SensorNode sensorNode, double[] preferences, ArrayList<SensorNode> neighbours) {
		// Counts only changed messages sent to nodes other than this function's own sensor.
		int messages = 0;
		//generate joint states map
		EventDetectorStateMap stateMap = new EventDetectorStateMap(neighbours,eval);
		//iterate over all neighbours
		Iterator<SensorNode> i = neighbours.iterator();
		while (i.hasNext()) {
			// Generate a message for each sensor
			SensorNode node = i.next();
			// Starting at -Double.MAX_VALUE lets the first joint state visited set each entry
			// through max.
			double[] message = new double[node.getNumberOfStates()]; 
			// initialize messages
			for (int j=0; j<message.length;j++)
				message[j] = -Double.MAX_VALUE;
			// iterate through all combinations of sensorNode states
			stateMap.reset();
			int count = 0;
			// Visits every joint state of the neighbours; the map is reset for each recipient, and
			// the loop ends when incrementStateByOne reports wrap-around.
			while (true){				
				// Get schedule value for the current joint state
				HashMap<SensorNode,HashMap<SensorNode,Integer>> key = new HashMap<SensorNode,HashMap<SensorNode,Integer>>();
				key.put(sensorNode, stateMap.getStates());
				// The entry for this key must already be in the static map, or unboxing null
				// throws NullPointerException.
				double scheduleValue = EventDetectorStateMap.jointStatesScheduleValuesMap.get(key);
				// get the sensorNode preference value from the preference array.
				double utility = preferences[stateMap.getState(sensorNode)];				
				utility += scheduleValue;			
				// Get the outgoing messages values from the neighbours.
				// Sum up the values for each state
				Iterator<SensorNode> k = neighbours.iterator();
				while (k.hasNext()) {
					// select another node that is not the current node
					SensorNode anotherNode = k.next();
					// The recipient's own incoming message is excluded. Neighbours with no message
					// yet add nothing.
					if (node != anotherNode) {
						// get the incoming message from another node
						VariableToFunctionMessage value = incomingMessages.get(anotherNode);
						if (value !=null) utility += value.getValues()[stateMap.getState(anotherNode)];
						
					}
				}
				// update the maximum payoff
				int index = stateMap.getState(node);
				message[index] = Math.max(message[index], utility);
				count++;
				// Move on to the next joint state, stop once all have been visited
				if (!stateMap.incrementStateByOne()) {
					break;	
				}
			}			
			// calculate the average element and use it to normalize message values
			double total = 0;
			// Subtracts the mean so the entries sum to zero. For example, [3, 1] has mean 2 and
			// becomes [1, -1].
			for (int j=0;j<message.length;j++) {
				total += message[j];
			}				
			for (int j=0;j<message.length;j++) {
				message[j] = message[j] - (total/message.length);
			}
			
			boolean found = outgoingMessages.get(node)!=null;		
			
			if (found) {
				double[] oldmessage = outgoingMessages.get(node).getValues();
				// A message is replaced only when it moved by more than THRESHOLD; otherwise the
				// existing one is marked processed.
				if (difference(message,oldmessage) > THRESHOLD) {
					if (node.getIndex()!=sensorIndex) messages++;
					outgoingMessages.put(node,new FunctionToVariableMessage(message));
				} else outgoingMessages.get(node).setProcessed(true);
			} else {
				if (node.getIndex()!=sensorIndex) messages++;
				outgoingMessages.put(node,new FunctionToVariableMessage(message));
			}
			
		}
		return messages;
		
	}

}
