package MaxSum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

/**
 * This class is internal to the MaxSum solver
 */
public class SensorNodeStateMap{
	
	// the hashmap of sensor states
	protected HashMap<SensorNode, Integer> sensorNodeStates;
	
	// the list of all sensor nodes
	private ArrayList<SensorNode> nodeList;
	
	
	public SensorNodeStateMap(ArrayList<SensorNode> nodes){
		// Copied so the order used by incrementStateByOne stays fixed even if the caller later
		// changes its own list.
		nodeList = new ArrayList<SensorNode>(nodes);
		sensorNodeStates = new HashMap<SensorNode, Integer>();
		
		// every node starts in state 0
		Iterator<? extends SensorNode> i = nodeList.iterator();
		while(i.hasNext()){
			SensorNode node = i.next();
			sensorNodeStates.put(node, 0);
		}
	}
	
	// set all starting states to 0
	public void reset(){

		Iterator<SensorNode> i = nodeList.iterator();
		while(i.hasNext()){
			SensorNode node = i.next();
			sensorNodeStates.put(node, 0);
		}
	}
	
	// set the state of a sensor node
	public void setState(SensorNode sensorNode, int state){
		sensorNodeStates.put(sensorNode, state);
	}
	
	// get the state of a sensor node
	public int getState(SensorNode sensorNode){
		// A node that is not in the map makes get return null, and unboxing that throws
		// NullPointerException.
		return sensorNodeStates.get(sensorNode);
	}
	
	// get all sensor node states
	public HashMap<SensorNode, Integer> getStates(){
		// Returns the live map, so changes made by the caller change this object's states.
		return sensorNodeStates;
	}
	
	/**
	 * Advances the joint state of all nodes by one step.
	 * Returns false once every combination has been visited.
	 */
	public boolean incrementStateByOne(){

		boolean done = false;
		
		// start from the beginning
		Iterator<SensorNode> i = nodeList.iterator();
		// Needs at least one node, because next() on an empty list throws NoSuchElementException.
		SensorNode sensorNode = i.next();
		
		/*
		 * Implemented as an 'odometer'
		 */		
		
		while(!done){
		
			// The first node in the list is the fastest-turning digit. For two nodes with 2 states
			// each, the steps are (0,0), (1,0), (0,1), (1,1), then false.
			int nextState = sensorNodeStates.get(sensorNode) +1;
			
			if(nextState < sensorNode.getNumberOfStates()){
				sensorNodeStates.put(sensorNode, nextState);
				done = true;
				return true;
			}else{
				// Wrap this digit to 0 and carry to the next node. When the last node wraps, every
				// state is 0 again, so false leaves the map back at the start.
				sensorNodeStates.put(sensorNode, 0);
				// get next sensor node
				if (i.hasNext()){
					sensorNode = i.next();
				//else, we've run out, quitting
				}else
					return false;
				
			
			}
		}
		return true;
	}
	
	
	/**
	 * The method to find the number of clashes when in a given state
	 */
	protected int numberOfClashes(SensorNode node){
		int clashes = 0;
		
		Iterator<SensorNode> i = sensorNodeStates.keySet().iterator();
		while(i.hasNext()){
			SensorNode anotherNode = i.next();
			if (node==anotherNode)
				continue; // same node
			// Counts every other node in the same state, neighbour or not. Objects.equals compares
			// the Integer values, not the references.
			if (Objects.equals(sensorNodeStates.get(node), sensorNodeStates.get(anotherNode)))
				clashes++;
		}
				
		return clashes;
	}
	
	/**
	 * The method to find the number of clashes between neighbouring nodes
	 */
	public int numberOfClashes(){
		int clashes = 0;
		
		Iterator<SensorNode> i = sensorNodeStates.keySet().iterator();
		
		while(i.hasNext()){
			SensorNode node = i.next();

			Iterator<SensorNode> j = sensorNodeStates.keySet().iterator();
			while(j.hasNext()){
				SensorNode anotherNode = j.next();	
				
				// process each individual node only once !! 
				if(anotherNode.index<node.index){
					
					// check symmetry
					if(node.getNeighbours().contains(anotherNode)!=anotherNode.getNeighbours().contains(node)){
						// Only prints a message. Counting then follows node's own neighbour list.
						System.out.println("Graph is not symmetric ??? Something is really wrong here");
					}
					
					if(node.getNeighbours().contains(anotherNode)){
						if (Objects.equals(sensorNodeStates.get(node), sensorNodeStates.get(anotherNode)))
							clashes++;
					}
				}
			}
		}
		return clashes;
	}
	
	/**
	 * The method to get the utility of a given node.
	 */
	public double getUtility(SensorNode node){
		// Zero clashes gives the best utility of 0. For example, 3 clashes gives -3.0.
		return (0-numberOfClashes(node));
	}
	

}
