package ixreria.pathplanner;

import ixreria.Node;

/**
 * PathPlanner calls setTarget once per plan, before any reached check.
 */
public interface Goal {

	/**
	 * Method to set the target
	 * @param target
	 */
	public void setTarget(Node target);
	
	
	/**
	 * Method for checking if the goal has been reached
	 * @param n
	 * @return
	 */
	public boolean reached(Node n);
}
