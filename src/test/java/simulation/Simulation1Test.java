package simulation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import junit.framework.TestCase;

import graphManager.GraphManager;

/**
 * The batch colouring of a saved graph writes its results file, one line per step, with fewer
 * conflicts at the end than at the start.
 */
public class Simulation1Test extends TestCase {

	public void testBatchRunWritesFallingConflicts() throws Exception {
		File dir = File.createTempFile("graphs", "");
		dir.delete();
		dir.mkdir();
		GraphManager gm = new GraphManager(10, 3);
		gm.genGraph(true, 1.5, 1);
		File graph = new File(dir, "sumMaxGraph-n-10-c-3-1.5-g-x-r0.dat");
		gm.writeGraph(graph.getPath());

		Simulation1.main(new String[] { graph.getPath(), dir.getPath() + "/", "0.0", "0" });

		File results = new File(dir, "results-smStabler0-sumMaxGraph-10-3-1.5-gr0-msgLoss-0.0.dat");
		BufferedReader in = new BufferedReader(new FileReader(results));
		String first = in.readLine(), line, last = first;
		while ((line = in.readLine()) != null) {
			last = line;
		}
		in.close();
		assertTrue(Double.parseDouble(last.split("\t")[1]) < Double.parseDouble(first.split("\t")[1]));
	}
}
