/*
 * Contract for the integer cost of moving between two nodes.
 */
package ixreria.pathplanner;

import ixreria.Node;

public interface CostFunction {

	public int cost(Node node1, Node node2);
}
