/*
 * Contract for an integer estimate of a node's distance to a target set beforehand.
 */
package ixreria.pathplanner;

import ixreria.Node;

public interface Heuristic {


	public void setTarget(Node existing);
	
	public int score(Node node);
}
