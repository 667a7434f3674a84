/*
 * Reached only by the exact Node object given as target, compared by identity.
 */
package ixreria.pathplanner;

import ixreria.Node;

public class AtDestinationGoal implements Goal{

	
	private Node target;
	
	public void setTarget(Node target){
		this.target=target;
	}
	
	
	public boolean reached(Node node){
		return (node==target);
	}
}
