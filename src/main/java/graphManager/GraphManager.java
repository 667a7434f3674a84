package graphManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds a graph-colouring problem: the colour of each node and its neighbours. Every node has an
 * entry in both maps and every edge is stored in both directions. Graphs are generated at random,
 * or read from and written to a plain text file of the shape toString gives:
 * "NumberOfNodes = 3\nNumberOfColors 2\nNodesColorMap {\n( 0,1 ) ( 1,0 ) ( 2,1 ) \n}\nEdges {\n< 0,1 > < 1,0 > \n}".
 */
public class GraphManager {

	private int numberOfNodes;
	private int numberOfColours;

	private HashMap<Integer, Integer> colourMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, HashSet<Integer>> edgeMap = new HashMap<Integer, HashSet<Integer>>();

	public GraphManager() {
	}

	public GraphManager(int numberOfNodes, int numberOfColours) {
		this.numberOfNodes = numberOfNodes;
		this.numberOfColours = numberOfColours;
	}

	public void setNumberOfNodes(int numberOfNodes) {
		this.numberOfNodes = numberOfNodes;
	}

	public void setNumberOfColours(int numberOfColours) {
		this.numberOfColours = numberOfColours;
	}

	public int getNumberOfNodes() {
		return numberOfNodes;
	}

	public int getNumberOfColurs() {
		return numberOfColours;
	}

	public HashMap<Integer, Integer> getColourMap() {
		return colourMap;
	}

	public void setColourMap(HashMap<Integer, Integer> colourMap) {
		this.colourMap = colourMap;
	}

	public HashMap<Integer, HashSet<Integer>> getEdgeMap() {
		return edgeMap;
	}

	public void setEdgeMap(HashMap<Integer, HashSet<Integer>> edgeMap) {
		this.edgeMap = edgeMap;
	}

	/**
	 * Makes nodes 0..numberOfNodes-1 and links each pair once with probability
	 * (2/(N-1))*averageConnectionsPerAgent. A colourable graph only links nodes of different colours
	 * of a hidden colouring, with that probability divided by 1-1/K, and the nodes start with the
	 * hidden colouring. A non-zero uniformInitialColour starts every node with colour 0.
	 */
	public void genGraph(boolean colourable, double averageConnectionsPerAgent, int uniformInitialColour) {
		clear();
		for (int i = 0; i < numberOfNodes; i++) {
			colourMap.put(i, (int) Math.floor(numberOfColours * Math.random()));
			edgeMap.put(i, new HashSet<Integer>());
		}
		double p = (2.0 / (numberOfNodes - 1.0)) * averageConnectionsPerAgent;
		for (int a = 0; a < numberOfNodes; a++) {
			for (int b = a + 1; b < numberOfNodes; b++) {
				boolean link;
				if (colourable) {
					link = !colourMap.get(a).equals(colourMap.get(b)) && Math.random() < p / (1.0 - 1.0 / numberOfColours);
				} else {
					link = Math.random() < p;
				}
				if (link) {
					addEdge(a, b);
				}
			}
		}
		if (uniformInitialColour != 0) {
			for (int i = 0; i < numberOfNodes; i++) {
				colourMap.put(i, 0);
			}
		}
	}

	public void writeGraph(String filename) {
		try {
			BufferedWriter out = new BufferedWriter(new FileWriter(filename));
			out.write(toString());
			out.close();
		} catch (IOException e) {
			System.out.println("Exception in file writing" + e);
		}
	}

	/**
	 * Reads a file written by writeGraph, replacing the graph held before.
	 */
	public void readGraph(String filename) {
		clear();
		try {
			String text = readFile(filename);
			numberOfNodes = Integer.parseInt(find("NumberOfNodes\\s*=\\s*(\\d+)", text).group(1));
			numberOfColours = Integer.parseInt(find("NumberOfColors\\s*(\\d+)", text).group(1));
			Matcher colours = Pattern.compile("\\(\\s*(\\d+)\\s*,\\s*(\\d+)\\s*\\)").matcher(text);
			while (colours.find()) {
				colourMap.put(Integer.parseInt(colours.group(1)), Integer.parseInt(colours.group(2)));
				edgeMap.put(Integer.parseInt(colours.group(1)), new HashSet<Integer>());
			}
			Matcher edges = Pattern.compile("<\\s*(\\d+)\\s*,\\s*(\\d+)\\s*>").matcher(text);
			while (edges.find()) {
				addEdge(Integer.parseInt(edges.group(1)), Integer.parseInt(edges.group(2)));
			}
		} catch (Exception e) {
			clear();
			System.out.println("Exception in reading graph file " + filename + " " + e);
		}
	}

	/**
	 * Reads a graph-colouring problem in the ADOPT input format: "VARIABLE id agent colours" lines
	 * give the nodes, "CONSTRAINT a b" lines the edges. Each node gets a random colour.
	 */
	public void readADOPTGraph(String filename) {
		clear();
		numberOfColours = 0;
		try {
			BufferedReader in = new BufferedReader(new FileReader(filename));
			String line;
			while ((line = in.readLine()) != null) {
				StringTokenizer t = new StringTokenizer(line);
				if (!t.hasMoreTokens()) {
					continue;
				}
				String kind = t.nextToken();
				if (kind.equals("VARIABLE")) {
					int node = Integer.parseInt(t.nextToken());
					t.nextToken();
					numberOfColours = Math.max(numberOfColours, Integer.parseInt(t.nextToken()));
					edgeMap.put(node, new HashSet<Integer>());
				} else if (kind.equals("CONSTRAINT")) {
					addEdge(Integer.parseInt(t.nextToken()), Integer.parseInt(t.nextToken()));
				}
			}
			in.close();
			numberOfNodes = edgeMap.size();
			for (Integer node : edgeMap.keySet()) {
				colourMap.put(node, (int) Math.floor(numberOfColours * Math.random()));
			}
		} catch (Exception e) {
			clear();
			System.out.println("Exception in reading ADOPT file " + filename + " " + e);
		}
	}

	public String toString() {
		String res = "NumberOfNodes = " + numberOfNodes + "\nNumberOfColors " + numberOfColours + "\nNodesColorMap {\n";
		Iterator<Integer> i = colourMap.keySet().iterator();
		while (i.hasNext()) {
			Integer node = i.next();
			res += "( " + node + "," + colourMap.get(node) + " ) ";
		}
		res += "\n}\nEdges {\n";
		i = edgeMap.keySet().iterator();
		while (i.hasNext()) {
			Integer node = i.next();
			for (Integer neighbour : edgeMap.get(node)) {
				res += "< " + node + "," + neighbour + " > ";
			}
			res += "\n";
		}
		res += "}\n";
		return res;
	}

	private void addEdge(int a, int b) {
		edgeMap.get(a).add(b);
		edgeMap.get(b).add(a);
	}

	private void clear() {
		colourMap = new HashMap<Integer, Integer>();
		edgeMap = new HashMap<Integer, HashSet<Integer>>();
	}

	private static Matcher find(String regex, String text) throws IOException {
		Matcher m = Pattern.compile(regex).matcher(text);
		if (!m.find()) {
			throw new IOException("no " + regex);
		}
		return m;
	}

	private static String readFile(String filename) throws IOException {
		BufferedReader in = new BufferedReader(new FileReader(filename));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = in.readLine()) != null) {
			text.append(line).append('\n');
		}
		in.close();
		return text.toString();
	}
}
