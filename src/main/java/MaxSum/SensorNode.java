package MaxSum;

import coordination.Agent;
import graphManager.SensorNodeStateListener;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Class representing the sensor nodes of the factor graph, comprising both
 * the variable and the function node.
 */
public class SensorNode implements Agent {

    /**
     * Identifiers of the three algorithms. Nothing in this class reads them.
     */
    public static final int SUMPRODUCT = 1;
    public static final int BESTRESPONSE = 2;
    public static final int DSA = 3;
    
    /** A message is delivered only if a random draw exceeds this threshold, otherwise it is lost */
    public static double MESSAGE_LOSS_THRESHOLD = -1;
    
    /**
     * Nothing in this class reads this value.
     */
    private static final double MS_EXECUTION_THRESHOLD = .4;
    protected int numberOfStates;
    /**
     * Shared by all instances. Only the one-argument constructor advances it and takes its index
     * from it, so the first such node gets index 1.
     */
    protected static int counter = 0;
    /**
     * Math.random() is always below 1.0, so with this value DSA always activates. A value of 0.6
     * activates about 60% of the time.
     */
    public static double ACTIVATION_THRESHOLD = 1.;
    
    /** modification: logging */
    protected PrintWriter log=null;
    
    /** The sensor node name */
    protected String name;
    
    /** the id number of the sensor node */
    protected int index;
    
    /** The function node */
    protected FunctionNode functionNode;
    
    /** The variable node */
    protected VariableNode variableNode;
    
    /** The sensor nodes that are neighbours to this instance */
    protected ArrayList<SensorNode> neighbouringSensorNodes;
    
    /** The global sensor node state listeners */
    protected ArrayList<SensorNodeStateListener> sensorNodeStateListeners;
    
    /** The estimated states of the neighbouring sensor nodes */
    protected HashMap<Integer, Integer> neighbouringSensorNodeStateEstimation;
    
    /** Auxiliary map for the best response policy */
    protected HashMap<Integer, Integer> neighbouringSensorNodeStateIncoming;
    
    /** Stores the number of sent messages */
    protected int messagesSent = 0;
    
    /** Logging performed by max-sum internal functions and variables */
    protected boolean logging=false;
    
    /** Stores the number of received and discarded messages */
    protected int messagesLoss = 0;
    
    
    
    /**
     * The preferences of the sensor node 
     */
    protected double[] preferences;
    
    /** Whether the preferences will be taken from a file */
    private boolean savedpref = false;

    /**
     * Initializes the instance with the given number of allowed states.
     * 
     * @param numberOfStates   The number of allowed states in the domain of
     *    this node.
     */
    public SensorNode(int numberOfStates) {
        // This constructor creates neither functionNode nor variableNode. Methods that use them,
        // such as performSumProduct, setLogging, getCurrentState and clearStructures, need the
        // two-argument constructor.
        this.numberOfStates = numberOfStates;
        preferences = new double[numberOfStates];
        for (int i = 0; i < preferences.length; i++) {
            // Small random preferences in [0, 0.001) break ties between otherwise equal states.
            preferences[i] = Math.random()/1000;
        }
        neighbouringSensorNodes = new ArrayList<SensorNode>();
        neighbouringSensorNodeStateEstimation =
            new HashMap<Integer, Integer>();
        neighbouringSensorNodeStateIncoming = 
            new HashMap<Integer, Integer>();
        sensorNodeStateListeners = new ArrayList<SensorNodeStateListener>();
        counter++;
        name="Sensor"+counter;
        messagesSent=0;
        messagesLoss=0;
        index = counter;
    }
    
    /**
     * Each line reads "id,v1,v2,...". Returns the values of the first line whose id equals this
     * node's index, or null if none matches or reading fails. The array length comes from the
     * file, not from numberOfStates. A non-numeric id throws NumberFormatException, which is not
     * caught.
     */
    private double[] loadPreferences(String file)
    {
    	try 
    	{
    		BufferedReader in = new BufferedReader(new FileReader(file));
    		String line = in.readLine();
		
    		while (line != null)
    		{
    		StringTokenizer st = new StringTokenizer(line,",");
    		int id = Integer.parseInt(st.nextToken());
    		if (id == index)
    		{
    			double res[];
    			int length=0;
    			ArrayList <Double> array = new ArrayList<Double>();
    			while (st.hasMoreTokens())
    			{
    				double value = Double.parseDouble(st.nextToken());
    				array.add(value);
    				length++;
    			}
    			res = new double[array.size()];
    							
    			int i=0;
    			for (Double v: array)
    			{
    				res[i] = v; 
    				i++;
    			}
    			return res;
    		}
		
    			line=in.readLine();
    		}
    	}  catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
		return null;
    	}
    
    public SensorNode(int numberOfStates, int _index) {
        this.numberOfStates = numberOfStates;
        preferences = new double[numberOfStates];
        index = _index;
        for (int i = 0; i < preferences.length; i++) {
            preferences[i] = Math.random()/1000;
        }
        // savedpref is never set to true in this class, so the random preferences are kept.
        if (savedpref) // load preferences from file
        {
        	preferences = loadPreferences("/home/user/workspace/app/src/main/resources/conflPref.dat");
        	DecimalFormat dc = new DecimalFormat("0.00000");
        	System.out.print("loaded preference for sensor "+index+" [ ");
        	for (int i = 0; i < preferences.length; i++)
                System.out.print(dc.format(preferences[i])+" ");
        	System.out.println("]");
        }
        functionNode = new FunctionNode(numberOfStates,index);
        variableNode = new VariableNode(numberOfStates,index);
        neighbouringSensorNodes = new ArrayList<SensorNode>();
        neighbouringSensorNodeStateEstimation =
            new HashMap<Integer, Integer>();
        neighbouringSensorNodeStateIncoming = 
            new HashMap<Integer, Integer>();
        sensorNodeStateListeners = new ArrayList<SensorNodeStateListener>();
        messagesSent=0;
        messagesLoss=0;
        name="Sensor"+index;     
    }

    
    
    /**
     * The flag goes only to the function and variable nodes; this instance's own logging field is
     * not changed.
     */
    public void setLogging(boolean logging, PrintWriter logWriter){
    	log=logWriter;
    	/** recursive pass to the children elements */
    	functionNode.logging=logging;
    	functionNode.log=log;
    	variableNode.logging=logging;
    	variableNode.log=log;
    }
    
    public double[] getPreferences(){
    	return preferences;
    }
    
    /**
     * Adds a global sensor node state listener.
     * 
     * @param sensorNodeStateListener   A global sensor node state listener to
     *     add. 
     */
    public void addSensorNodeStateListener(
            SensorNodeStateListener sensorNodeStateListener) {
        sensorNodeStateListeners.add(sensorNodeStateListener);
    }
    
    /**
     * Notifies listeners of sensor node state changes.
     */
    private void notifySensorNodeStateListeners() {
        for (Iterator<SensorNodeStateListener> i =
                sensorNodeStateListeners.iterator(); i.hasNext(); ) {
            i.next().sensorNodeStateChanged(this);
        }
    }

    /**
     * Returns the number of sent messages.
     * 
     * @return The number of sent messages.
     */
    public int getMessagesSent() {
        return messagesSent;
    }
    
    /**
     * Returns the number of lost messages (messages received but not considered
     * in the computation).
     * 
     * @return The number of lost messages (messages received but not considered
     * in the computation).
     */
    public int getMessagesLoss() {
        return messagesLoss;
    }
    
    /**
     * Returns the number of allowed states of this instance.
     * 
     * @return The number of allowed states of this instance.
     */
    public int getNumberOfStates() {
        return numberOfStates;
    }
    
    /**
     * Sets the neighbouring sensor nodes of this instance.
     * 
     * @param neighbouringSensorNodes   The neighbouring sensor nodes of this
     *     instance.
     */
    public void setNeighbouringSensorNodes(
            ArrayList<SensorNode> neighbouringSensorNodes) {
        // Stored by reference. performSumProduct temporarily adds this node to the same list and
        // synchronizes on it.
        this.neighbouringSensorNodes = neighbouringSensorNodes;  
    }
    
    /**
     * Initializes the state estimates of neighbouring nodes.
     * 
     * @param neighbouringSensorNodes The neighbouring sensor nodes of this
     *     instance.
     */
    public void initNeighbouringSensorNodeStateEstimation(
            ArrayList<SensorNode> neighbouringSensorNodes) {
        for (Iterator<SensorNode> i = neighbouringSensorNodes.iterator();
                i.hasNext(); ) {
            SensorNode sn = i.next();

            //randomize on initialization
            double randomPosition = Math.random() * numberOfStates; // random
            // The floor of random * numberOfStates lies in 0..numberOfStates-1. For example, with
            // 3 states 0.7*3 = 2.1 gives 2. This node's state count is used for every neighbour.
            int indexPosition = (int) Math.floor(randomPosition);
         
            neighbouringSensorNodeStateEstimation.put(sn.getIndex(), indexPosition);
        }
    }
    
    /**
     * Sets the state estimates of neighbouring nodes.
     * 
     * @param neighbouringSensorNodes The neighbouring sensor nodes of this
     *     instance.
     */
    public void setNeighbouringSensorNodeStateEstimation(
            ArrayList<SensorNode> neighbouringSensorNodes) {
        for (Iterator<SensorNode> i = neighbouringSensorNodes.iterator();
                i.hasNext(); ) {
            SensorNode sn = i.next();
            // -1 marks a neighbour whose state is not yet known.
            neighbouringSensorNodeStateEstimation.put(sn.getIndex(), -1); 
        }
    }
    
    
    
    /**
     * Sets the state estimate of a neighbouring node (auxiliary method for the
     * best response policy).
     * 
     * @param key   The index of the neighbouring sensor node.
     * @param value   The index of the value of the sensor node.
     */
    public void setNeighbouringSensorNodeStateIncoming(int key,
            int value) {
        neighbouringSensorNodeStateIncoming.put(key, value);  
    }
    
    /**
     * Sets the state estimate of a neighbouring node.
     * 
     * @param key   The index of the neighbouring sensor node.
     * @param value   The index of the value of the sensor node.
     */
    public void setNeighbouringSensorNodeStateEstimation(int key,
            int value) {
        neighbouringSensorNodeStateEstimation.put(key, value);  
    }
    
    /**
     * Updates the state estimate map (synchronous).
     */
    public void updateNeighbouringSensorNodeStateEstimation() {
        // Copies the buffered best-response states into the live estimates. Neighbours absent from
        // the buffer keep their old estimate, and the buffer is not cleared.
        neighbouringSensorNodeStateEstimation.putAll(neighbouringSensorNodeStateIncoming);
    }
    

    /**
     * Performs one iteration of the sum-product algorithm.
     * 
     * @param scheduleOutgoingMessages Whether the outgoing messages will be
     *     scheduled synchronously.
     */
    public boolean performSumProduct(boolean scheduleOutgoingMessages) {
    	// Synchronized on the neighbour list because it is modified below, when this node is added
    	// and removed.
    	synchronized (neighbouringSensorNodes) {
            messagesSent=0;
            messagesLoss=0;
        	boolean changedState = false;
            
            /** The next instruction is only to add "this" node to the list of neighbors when computing. */ 
                neighbouringSensorNodes.add(this);
            
            // Updating outgoing messages to variable node 
            variableNode.updateOutgoingMessages(neighbouringSensorNodes);
            
            // Messages between this node's own parts are never lost and never counted in
            // messagesSent.
            if (variableNode.outgoingMessages.get(this) != null) {
                // If this node has registered itself
                if (scheduleOutgoingMessages) {
                    // ... add its own outgoing message to the buffer.
                	functionNode.awaitingIncomingMessages.put(this,
                            variableNode.outgoingMessages.get(this));
                } else {
                	// ... add its own outgoing message to the incoming messages.
                    functionNode.incomingMessages.put(this,
                            variableNode.outgoingMessages.get(this));
                }
            }
            // The returned count is not used; messagesSent is counted in the sending loop below.
            functionNode.updateOutgoingMessages(this, preferences, neighbouringSensorNodes);
            
            if (functionNode.outgoingMessages.get(this) != null) {
                // If this node has registered itself
                if (scheduleOutgoingMessages) {
                    // ... add its own outgoing message to the buffer
                	variableNode.awaitingIncomingMessages.put(this,
                            functionNode.outgoingMessages.get(this));
                } else {
                    variableNode.incomingMessages.put(this,
                          functionNode.outgoingMessages.get(this));
                }
            }
            
            // The state is chosen after this node's own function message has been delivered to its
            // variable node.
            if (variableNode.updateCurrentState(neighbouringSensorNodes)) {
                changedState = true;
                notifySensorNodeStateListeners();
            }

            // After processing remove itself
            neighbouringSensorNodes.remove(this);
            
            /** Sending message to the other neighbors */
            for (Iterator<SensorNode> i =
                    neighbouringSensorNodes.iterator(); i.hasNext(); ) {
                SensorNode node = i.next();
            	VariableToFunctionMessage variableMessage =
                    variableNode.outgoingMessages.get(node);
            	
                if (variableMessage != null) {
                	 // Scheduled sends are never lost and are not counted in messagesSent.
                	 if (scheduleOutgoingMessages) {
                         // ... add the outgoing message to the neighbour's buffer (next iteration)
                         node.functionNode.awaitingIncomingMessages.put(this,
                                 variableMessage);
                     } else {
                    	 
                    	 // Math.random() lies in [0,1), so the default threshold of -1 delivers
                    	 // every message. A threshold of 0.3 drops about 30%.
                    	 if (Math.random() > MESSAGE_LOSS_THRESHOLD) {
                    		 
                    		 node.functionNode.incomingMessages.put(this,
                                      variableMessage);
                             messagesSent++;
                    	 }
                    	 else if (!variableMessage.getProcessed())
                    		 messagesLoss++;
                     }
                }
                
                FunctionToVariableMessage functionMessage =
                    functionNode.outgoingMessages.get(node);
                
                if (functionMessage != null) {
                    if (scheduleOutgoingMessages) {
                       //  add the outgoing message to the neighbour's buffer.
                        node.variableNode.awaitingIncomingMessages.put(
                                this, functionMessage);
                    } else {
                    	
                    	if (Math.random() > MESSAGE_LOSS_THRESHOLD) {
                    		
                    		node.variableNode.incomingMessages.put(this,
                                    functionMessage);
                            messagesSent++;
                    	}
                    	else if (!functionMessage.getProcessed())
                    		messagesLoss++;
                    }
                }
            }

            return changedState;
        }
    }

    /**
     * Copies both buffers into the incoming tables. The buffers are not cleared, so the same
     * messages are copied again on the next call unless they have been overwritten.
     */
    public void updateIncomingMessages()
    {
    	 for (Iterator<SensorNode> i =
                 functionNode.awaitingIncomingMessages.keySet().iterator(); i.hasNext(); ) {
             SensorNode node = i.next();
                 functionNode.incomingMessages.put(node,
                		 functionNode.awaitingIncomingMessages.get(node));
         }
    	 
    	 for (Iterator<SensorNode> i =
            variableNode.awaitingIncomingMessages.keySet().iterator(); i.hasNext(); ) {
             SensorNode node = i.next();
                 variableNode.incomingMessages.put(node,
                    variableNode.awaitingIncomingMessages.get(node));
         }
    }
    /**
     * Performs one step of the best response policy.
     * 
     * @param stateMap   A map of states usable as an auxiliary structure.
     * @param scheduleOutgoingMessages   Whether the outgoing messages will be
     *     scheduled synchronously.
     */
    public boolean performBestResponse(SensorNodeStateMap stateMap,
            boolean scheduleOutgoingMessages) {
        messagesSent=0;
        messagesLoss=0;
    	// Here messagesSent counts every attempt, lost ones included.
    	for (Iterator<SensorNode> i =
                neighbouringSensorNodes.iterator(); i.hasNext(); ) {
            SensorNode node = i.next();
            
            if (node != this) {
            	if (Math.random() > MESSAGE_LOSS_THRESHOLD) {
            		if (scheduleOutgoingMessages) {
            			node.setNeighbouringSensorNodeStateIncoming(this.index, this.getCurrentState());
            		} else {
            			node.setNeighbouringSensorNodeStateEstimation(this.index, this.getCurrentState());
            		}
            	}
            	else
            	{
            		messagesLoss++;
            	}
                messagesSent ++;
            }
        }        
                
        for (Iterator<SensorNode> neighbourIterator =
            neighbouringSensorNodes.iterator(); neighbourIterator.hasNext(); )
        {
            SensorNode node = neighbourIterator.next();
            if (node != this) {
                stateMap.setState(node,
                    neighbouringSensorNodeStateEstimation.get(node.getIndex()));
            }
        }
  
        double maximumUtility = -Double.MAX_VALUE;
        // The strict ">" keeps the lowest state among equal utilities. The value -1 remains only
        // when numberOfStates is 0.
        int index = -1;
        for (int state = 0; state < numberOfStates; state++) {
        	stateMap.setState(this, state);
        	
            double utility = stateMap.getUtility(this);
            
            if (utility > maximumUtility) {
                maximumUtility = utility;
                index = state;
            }
        }
        // Listeners are notified only when the state actually changes.
        if (index != getCurrentState()) {
            variableNode.setCurrentState(index);
            notifySensorNodeStateListeners();
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Performs one step of the DSA algorithm.
     * 
     * @param stateMap   A map of states usable as an auxiliary structure.
     * @param scheduleOutgoingMessages   Whether the outgoing messages will be
     *     scheduled synchronously.
     */

    public boolean performDSA(SensorNodeStateMap stateMap,
            boolean scheduleOutgoingMessages) {
    	messagesLoss=0;
        messagesSent=0;
        for (Iterator<SensorNode> i =
                neighbouringSensorNodes.iterator(); i.hasNext(); ) {
            SensorNode node = i.next();
            if (node != this) {
                stateMap.setState(node,
                    neighbouringSensorNodeStateEstimation.get(node.getIndex()));
            }
        }
        stateMap.setState(this, getCurrentState());
        // The search starts from the utility of the current state, so the node moves only to a
        // state that is at least as good.
        double maximumUtility = stateMap.getUtility(this);
        
        if (Math.random() < ACTIVATION_THRESHOLD) { // this a parameter p

            int index = getCurrentState();
            
            //random iteration of states
            List<Integer> states = new ArrayList<Integer>();
            for (int state = 0; state < numberOfStates; state++) {
                states.add(state);
            }
            
            Collections.shuffle(states);
            
            for (int stateIndex = 0; stateIndex < states.size(); stateIndex++) {
            	
            	int cs = states.get(stateIndex);
                stateMap.setState(this, cs);
                double utility = stateMap.getUtility(this);
                // Because of ">=", the last equal-utility state in the shuffled order wins. This
                // breaks ties at random and can move the node to an equally good state.
                if (utility >= maximumUtility ) {
                    maximumUtility = utility;
                    index = cs;
                }
            }
            if (index != getCurrentState()) {
                variableNode.setCurrentState(index);
                for (Iterator<SensorNode> neighbourIterator =
                        neighbouringSensorNodes.iterator();
                        neighbourIterator.hasNext(); ) {
                    SensorNode node = neighbourIterator.next();
                    if (node != this) {
                    	// Here messagesSent counts only delivered updates.
                    	if (Math.random() > MESSAGE_LOSS_THRESHOLD) {
                    		if (scheduleOutgoingMessages) {
                    			node.setNeighbouringSensorNodeStateIncoming(
                    					this.index,
                    					this.getCurrentState());
                    			// Printed once for every scheduled update sent to a neighbour.
                    			System.out.println("Synchronous");
                    		} else {
                    			node.setNeighbouringSensorNodeStateEstimation(
                    					this.index, this.getCurrentState());
                    		}
                            messagesSent++;
                    	}
            	        else
            	        {
            	        	messagesLoss++;
            	        }
                    }
                }
                notifySensorNodeStateListeners();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Performs one step of the DSA algorithm, building its own auxiliary
     * state map.
     */
    public boolean performDSA() {
        messagesSent=0;messagesLoss=0;
        if (Math.random() < ACTIVATION_THRESHOLD) {
        	
        	SensorNodeStateMap stateMap =
                new SensorNodeStateMap(neighbouringSensorNodes);
          
            for (Iterator<SensorNode> i =
                    neighbouringSensorNodes.iterator(); i.hasNext(); ) {
                SensorNode node = i.next();
                if (node != this) {
                	stateMap.setState(
                        node, neighbouringSensorNodeStateEstimation.get(node.getIndex()));
                }
            }
            double maximumUtility = -Double.MAX_VALUE;
            int index = -1;
            
            ArrayList<Integer> sameColors = new ArrayList<Integer>();

            for (int state = 0; state < numberOfStates; state++) {
            	stateMap.setState(this, state);
                // Utility is the negative clash count only; preferences are ignored.
                double utility = 0 - stateMap.numberOfClashes(this);
                 
                 if (utility > maximumUtility ) {
                		maximumUtility = utility;
                		index = state;
                 }

            }
            
            for (int state = 0; state < numberOfStates; state++) {
            	stateMap.setState(this, state);
            	double utility = 0 - stateMap.numberOfClashes(this);  
            	// Only ties with at least one clash are collected. If a clash-free state exists,
            	// the list stays empty and the lowest clash-free state is kept.
            	if (utility == maximumUtility && utility < 0) {
            		sameColors.add(state);
            	}
            }
            // For example, with 3 tied states the floor of random * 3 picks position 0, 1 or 2.
            double randomPosition = Math.random() * sameColors.size();

            int indexPosition = (int) Math.floor(randomPosition);
            if (sameColors.size()>0) index = sameColors.get(indexPosition);
         
            
            if (index != getCurrentState()) {
                variableNode.setCurrentState(index);
                for (Iterator<SensorNode> neighbourIterator =
                        neighbouringSensorNodes.iterator();
                        neighbourIterator.hasNext(); ) {
                    SensorNode node = neighbourIterator.next();
                    if (node != this) {
                    	if (Math.random() > MESSAGE_LOSS_THRESHOLD) {
	                    	// Both maps are written, so the update takes effect at once and also
	                    	// survives a later updateNeighbouringSensorNodeStateEstimation().
	                    	node.setNeighbouringSensorNodeStateIncoming(
	                                this.index, this.getCurrentState());
	                    	node.setNeighbouringSensorNodeStateEstimation(
	                                this.index, this.getCurrentState());
                    	}
                    	else
             	        {
             	        	messagesLoss++;
             	        }
                         // Counted whether or not the update was lost.
                         messagesSent++;
                    }
                }
                notifySensorNodeStateListeners();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Returns the current state of this instance.
     * 
     * @return The current state of this instance.
     */
    public int getCurrentState() {
        return variableNode.getCurrentState();
    }

    /**
     * Sets the current state of this node.
     * 
     * @param state   The state index of this node.
     */
    public void setCurrentState(int state) {
        variableNode.setCurrentState(state);
    }
    
    /**
     * Return the sensor node name
     * @return The sensor node name.
     */
    public String getName(){
    	return name;
    }
    
    /**
     * Return the sensor node index
     * @return The sensor node index.
     */
    public int getIndex(){
    	return index;
    }
    
    /**
     * Returns a string representation of the index of the sensor node.
     * 
     * @return A string representation of the index of the sensor node.
     */
    public String toString() {
        // Returns the index, not the name.
        return new Integer(index).toString();
    }
    
    /**
     * Returns the sensor nodes that are neighbours to this instance.
     * 
     * @return The sensor nodes that are neighbours to this instance.
     */
    public ArrayList<SensorNode> getNeighbours() {
        return neighbouringSensorNodes;
    }
    
    /**
     * Clears only the message tables; the current state and the neighbour estimates are kept.
     */
    public void clearStructures(){
    	variableNode.clearStructures();
    	functionNode.clearStructures();
    }
}
