package brineVik;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;

import graphManager.GraphManager;

/**
 * One thread per agent colours a saved graph whose nodes all start in the same colour, lowering
 * the conflicts (none are left in most runs; a run that stalls ends after 50 seconds).
 */
public class BrineVikTest extends TestCase {

	public void testThreadsLowerTheConflicts() throws Exception {
		GraphManager gm = new GraphManager(10, 3);
		gm.genGraph(true, 1.5, 1);
		File graph = File.createTempFile("testGraph", ".dat");
		graph.deleteOnExit();
		gm.writeGraph(graph.getPath());
		int edges = 0;
		for (int node : gm.getEdgeMap().keySet()) {
			edges += gm.getEdgeMap().get(node).size();
		}

		PrintStream out = System.out;
		System.setOut(new PrintStream(OutputStream.nullOutputStream()));
		BrineVik brineVik;
		try {
			brineVik = new BrineVik(true, graph.getPath());
		} finally {
			System.setOut(out);
		}
		assertTrue(brineVik.conflicts < edges / 2);

		// the run ends with the threads paused, and killing them ends them
		for (int wait = 0; wait < 50 && !brineVik.nodesStopped(); wait++) {
			Thread.sleep(20);
		}
		assertTrue(brineVik.nodesStopped());
		brineVik.killNodes();
		for (SensorThread thread : brineVik.sensorThreads) {
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
	}
}
