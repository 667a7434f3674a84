/*
 * Scores a node by its straight-line distance to the target, truncated to int. setTarget must come
 * first.
 */
package ixreria.pathplanner;

import ixreria.Node;

public class EuclideanDistanceHeuristic implements Heuristic {

	//Target to be reached
	private Node target;
	
	
	public EuclideanDistanceHeuristic(){
		
	}
	
	public void setTarget(Node target){
		this.target=target;
	}
	
	
	public int score(Node node){
		
		if(node==target)
			return 0;
		
		long x1 = target.getX(),y1=target.getY();
		long x2= node.getX(), y2=node.getY();
		
		// Converting to double before multiplying keeps large long differences from overflowing.
		return (int)Math.sqrt((double)(x1-x2)*(x1-x2)+(double)(y1-y2)*(y1-y2));
	}
	
	
}
