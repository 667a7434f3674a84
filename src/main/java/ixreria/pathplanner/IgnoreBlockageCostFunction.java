/*
 * Costs a step as the truncated straight-line distance between two nodes, using only their
 * coordinates.
 */
package ixreria.pathplanner;

import ixreria.Node;

public class IgnoreBlockageCostFunction implements CostFunction{

	
	public int cost(Node n1, Node n2){
		
		if(n1==n2)
			return 0;
		
		long x1 = n1.getX(),y1=n1.getY();
		long x2= n2.getX(), y2=n2.getY();
		
		return (int)Math.sqrt((double)(x1-x2)*(x1-x2)+(double)(y1-y2)*(y1-y2));
		
	}
}
