package ixreria.pathplanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import ixreria.Building;
import ixreria.Map;
import ixreria.Node;

/**
 * Best-first (A*-style) search between the entrances of two buildings.
 */
public class PathPlanner {

	
	private Heuristic heuristic;
	private CostFunction function;
	private Goal goal;

	
	public PathPlanner(Heuristic newHeuristic, CostFunction newFunction,Goal newGoal){
		heuristic=newHeuristic;
		function=newFunction;
		goal=newGoal;
		
	}
	
	
	
	
	
	/**
	 * Returns the nodes after the start entrance up to and including the end entrance. Returns an
	 * empty list when both entrances are the same node, and null when the goal is not reached.
	 */
	public ArrayList<Node> plan(Building startBuilding, Building endBuilding, ArrayList<Node> tabooList, Map map){
		
		
		heuristic.setTarget(endBuilding.getEntrance());
		goal.setTarget(endBuilding.getEntrance());
	
		//Check that the beginning and goal are not the same;
		if(goal.reached(startBuilding.getEntrance())){
			
			ArrayList<Node> returnPath = new ArrayList<Node>();
			
			return returnPath;
		}
		
		// This heap contains open (i.e. not yet expanded) nodes. The node with
		// minimum score is at the top of the heap
		PairHeap open = new PairHeap();
		// This is the hashmap containing ancestors for discovered nodes
		HashMap<Node, Node> ancestors = new HashMap<Node, Node>();
		HashMap<Node, Integer> costs = new HashMap<Node, Integer>();
		Node next = null;

		// Bootstrap the heap
		open.insert(startBuilding.getEntrance(), 0);
		// Start node is its own ancestor!!!
		ancestors.put(startBuilding.getEntrance(), startBuilding.getEntrance());
		costs.put(startBuilding.getEntrance(), new Integer(0));
		
		// Choose the head of the minheap open
		do {
			// Add the best node from open to closed
			next = (Node)open.deleteMin();
			
			// Find neighbours
			
			ArrayList<Node>  neighbours = map.getNeighbouringNodes(next);
			
			if(neighbours!=null){
				
				int cost=costs.get(next).intValue();

			for (Node neighbour : neighbours) {
			
				if(neighbour!=null){
				int nextCost=function.cost(next,neighbour);
				
				// Goal found
				if (goal.reached(neighbour)) {
					
					ancestors.put(neighbour, next);
					
					// Make the goal the current node in order to terminate
					// the external cycle
					next=neighbour;
					break;
				}
				// Check if the node is closed or open
				else if (ancestors.containsKey(neighbour) || tabooList.contains(neighbour))
					continue;
				else {
					
					int estimatedLength = cost+nextCost + heuristic.score(neighbour);
					
					
					open.insert(neighbour, estimatedLength);
					ancestors.put(neighbour, next);
					costs.put(neighbour,new Integer(cost+nextCost));
					
				}
			}
			}
			}
			
		} while (next!=null && !goal.reached(next) && !open.isEmpty());
		
		
		if(next == null)
			return null;
		
		if(!goal.reached(next))
			return null;
		// We found the solution through backtracking
		Node current = next;
		Stack<Node> path = new Stack<Node>();

		// Backtracking stops on reaching the start entrance, so the start is not pushed.
		do {
			path.push(current);
			current = ancestors.get(current);
		} while (current != startBuilding.getEntrance());

		// create path
		ArrayList<Node> returnPath = new ArrayList<Node>();
		int length = path.size();

		// Popping the stack reverses the chain into start-to-goal order.
		for (int i = 0; i < length; i++) {
			returnPath.add(path.pop());
		}
		
		return returnPath;
	}
	
	
	

}
