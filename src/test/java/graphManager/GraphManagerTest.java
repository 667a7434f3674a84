/*
 * Generates, writes, reads and parses graphs with GraphManager, and checks the edge and colour
 * maps each step leaves behind. tempFile gives each file its exact name inside a new temporary
 * directory.
 */
package graphManager;

import java.io.File;
import java.io.PrintWriter;
import java.util.HashSet;

import junit.framework.TestCase;

/**
 * GraphManager's rules: generated graphs are symmetric, colourable ones start from a proper
 * colouring, files read back as written, and ADOPT problems give their variables and constraints.
 */
public class GraphManagerTest extends TestCase {

	static File tempFile(String name, String text) throws Exception {
		File dir = File.createTempFile("graphs", "");
		// The temporary file is removed and a directory is made at its path, so the test file can
		// take any given name without clashes.
		dir.delete();
		dir.mkdir();
		// The directory is registered before the file, and deleteOnExit runs in reverse order, so
		// the file goes first and the directory is empty when it is deleted.
		dir.deleteOnExit();
		File file = new File(dir, name);
		file.deleteOnExit();
		PrintWriter out = new PrintWriter(file);
		out.print(text);
		out.close();
		return file;
	}

	public void testColourableGraphIsSymmetricAndProperlyColoured() {
		GraphManager gm = new GraphManager(40, 3);
		gm.genGraph(true, 3.0, 0);

		assertEquals(40, gm.getColourMap().size());
		int links = 0;
		for (int node : gm.getEdgeMap().keySet()) {
			for (int neighbour : gm.getEdgeMap().get(node)) {
				// Every edge appears from both ends, and its two nodes have different colours.
				assertTrue(gm.getEdgeMap().get(neighbour).contains(node));
				assertFalse(gm.getColourMap().get(node).equals(gm.getColourMap().get(neighbour)));
				links++;
			}
		}
		assertTrue(links > 0);

		gm.genGraph(false, 3.0, 1);
		// With the first argument false, every node starts in colour 0.
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0)), new HashSet<Integer>(gm.getColourMap().values()));
	}

	public void testWrittenGraphReadsBackTheSame() throws Exception {
		GraphManager gm = new GraphManager(12, 4);
		gm.genGraph(false, 2.0, 0);
		File file = tempFile("graph.dat", "");
		gm.writeGraph(file.getPath());

		GraphManager read = new GraphManager();
		read.readGraph(file.getPath());

		assertEquals(12, read.getNumberOfNodes());
		assertEquals(4, read.getNumberOfColurs());
		assertEquals(gm.getColourMap(), read.getColourMap());
		assertEquals(gm.getEdgeMap(), read.getEdgeMap());

		// Reading a missing file through the same instance leaves both maps empty, so earlier
		// contents are not kept.
		read.readGraph(file.getPath() + "-missing");
		assertTrue(read.getColourMap().isEmpty());
		assertTrue(read.getEdgeMap().isEmpty());
	}

	public void testAdoptProblemGivesVariablesAndConstraints() throws Exception {
		File file = tempFile("Problem-GraphColor-3", "AGENT 1\nVARIABLE 0 1 3\nVARIABLE 1 1 3\nVARIABLE 2 1 3\n"
				+ "CONSTRAINT 0 1\nNOGOOD 0 0\nNOGOOD 1 1\nNOGOOD 2 2\nCONSTRAINT 1 2\nNOGOOD 0 0\n");
		GraphManager gm = new GraphManager();
		gm.readADOPTGraph(file.getPath());

		assertEquals(3, gm.getNumberOfNodes());
		assertEquals(3, gm.getNumberOfColurs());
		// Node 1 neighbours both 0 and 2, as listed in the two constraints, and every starting
		// colour stays within the three colours.
		assertEquals(new HashSet<Integer>(java.util.Arrays.asList(0, 2)), gm.getEdgeMap().get(1));
		assertTrue(gm.getEdgeMap().get(0).contains(1));
		for (int colour : gm.getColourMap().values()) {
			assertTrue(colour >= 0 && colour < 3);
		}
	}
}
