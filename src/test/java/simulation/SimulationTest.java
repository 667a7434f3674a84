package simulation;

import java.io.File;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import junit.framework.TestCase;

import graphManager.GraphManager;

/**
 * The graph-colouring window, driven through its own controls: New builds a graph, Start runs
 * sum-product cycles that lower the conflicts, Save then Load gives the same graph, and New
 * pressed just after Stop leaves the cycles running on the next Start.
 */
public class SimulationTest extends TestCase {

	private Simulation simulation = new Simulation();

	private Object control(String name) throws Exception {
		Field field = Simulation.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(simulation);
	}

	private void click(String name) throws Exception {
		((AbstractButton) control(name)).doClick();
	}

	private void type(String name, String text) throws Exception {
		((JTextField) control(name)).setText(text);
	}

	protected void tearDown() throws Exception {
		simulation.dispose();
	}

	public void testStartLowersConflictsAndSaveLoadKeepsTheGraph() throws Exception {
		type("noAgents", "20");
		type("noColours", "3");
		type("noConnections", "2.0");
		click("uniformInitialColourButton");
		click("newGraph");
		int before = Simulation.conflicts;
		assertTrue(before > 0);

		click("start");
		for (int wait = 0; wait < 300 && Simulation.conflicts >= before; wait++) {
			Thread.sleep(100);
		}
		assertTrue(Simulation.conflicts < before);
		click("stop");
		Thread.sleep(500);

		File saved = File.createTempFile("saved", ".dat"), again = File.createTempFile("again", ".dat");
		saved.deleteOnExit();
		again.deleteOnExit();
		type("saveFilename", saved.getPath());
		click("save");
		click("load");
		type("saveFilename", again.getPath());
		click("save");
		GraphManager first = new GraphManager(), second = new GraphManager();
		first.readGraph(saved.getPath());
		second.readGraph(again.getPath());
		assertEquals(20, first.getNumberOfNodes());
		assertEquals(first.getColourMap(), second.getColourMap());
		assertEquals(first.getEdgeMap(), second.getEdgeMap());

		// New right after Stop, while the last cycle may still run, leaves the runner working
		for (int run = 0; run < 10; run++) {
			click("newGraph");
			click("start");
			Thread.sleep(100);
			click("stop");
		}
		click("newGraph");
		click("start");
		for (int wait = 0; wait < 50 && Simulation.cycles == 0; wait++) {
			Thread.sleep(100);
		}
		assertTrue(Simulation.cycles > 0);
	}
}
