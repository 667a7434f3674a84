package MaxSum;

import java.util.ArrayList;
import java.util.Collections;

import junit.framework.TestCase;

/**
 * Max-sum and best response agents, updated in a random order each cycle as the simulations do,
 * colouring a ring of six nodes with three colours, all starting in colour 0.
 */
public class SensorNodeTest extends TestCase {

	private ArrayList<SensorNode> ring() {
		ArrayList<SensorNode> nodes = new ArrayList<SensorNode>();
		for (int i = 0; i < 6; i++) {
			SensorNode node = new SensorNode(3, i);
			node.setCurrentState(0);
			nodes.add(node);
		}
		for (int i = 0; i < 6; i++) {
			ArrayList<SensorNode> neighbours = new ArrayList<SensorNode>();
			neighbours.add(nodes.get((i + 5) % 6));
			neighbours.add(nodes.get((i + 1) % 6));
			nodes.get(i).setNeighbouringSensorNodes(neighbours);
			nodes.get(i).setNeighbouringSensorNodeStateEstimation(neighbours);
		}
		return nodes;
	}

	private int conflicts(ArrayList<SensorNode> nodes) {
		int count = 0;
		for (SensorNode node : nodes) {
			for (SensorNode neighbour : node.getNeighbours()) {
				count += node.getCurrentState() == neighbour.getCurrentState() ? 1 : 0;
			}
		}
		return count / 2;
	}

	public void testSumProductReducesConflicts() {
		// Ties are broken at random, so one ring may settle with a few conflicts left; ten rings
		// together keep at most a third of the 60 they start with.
		int remaining = 0;
		for (int run = 0; run < 10; run++) {
			ArrayList<SensorNode> nodes = ring();
			assertEquals(6, conflicts(nodes));
			for (int cycle = 0; cycle < 50; cycle++) {
				Collections.shuffle(nodes);
				for (SensorNode node : nodes) {
					node.performSumProduct(false);
				}
			}
			remaining += conflicts(nodes);
		}
		assertTrue(remaining <= 20);
	}

	public void testSequentialBestResponseRemovesConflicts() {
		ArrayList<SensorNode> nodes = ring();
		for (int cycle = 0; cycle < 50; cycle++) {
			Collections.shuffle(nodes);
			for (SensorNode node : nodes) {
				node.performBestResponse(new SensorNodeStateMap(node.getNeighbours()), false);
			}
		}
		assertEquals(0, conflicts(nodes));
	}
}
