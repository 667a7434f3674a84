/*
 * Builds a graph-colouring problem of sensor agents, shows it in a Swing graph viewer and runs
 * message-passing cycles on a background thread. Each graph, whether generated, a lattice or
 * loaded from a file, comes from GraphManager as integer colour and edge maps. It is turned into
 * SensorNode agents, one GraphNode view per agent and neighbour lists, and each agent is then
 * handed its list. The Runner thread holds cycleLock for each cycle, while the button handler
 * takes the same lock for every control but Stop. The lists, maps and static counters are
 * therefore only rebuilt between cycles.
 */
package simulation;

import MaxSum.SensorNode;
import MaxSum.SensorNodeStateMap;
import MaxSum.Utilities;

import graphManager.GraphLink;
import graphManager.GraphManager;
import graphManager.GraphNode;
import graphManager.GraphViewer;
import graphManager.GraphViewerStateListener;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

/**
 * The frame is its own button listener, and the constructor registers it with the viewer as the
 * listener for viewer state changes.
 */
public class Simulation extends JFrame implements ActionListener, GraphViewerStateListener {

	/**
	 * The Runner clears running once cycles exceeds this value, so the default of 100 gives 101
	 * cycles; Start re-reads it from its text field.
	 */
	private int timeHorizon = 100;
	/**
	 * The constructor turns this off if the log file cannot be opened, and every write to log is
	 * guarded by it.
	 */
	private boolean logging = true;
	private JButton start,stop,save,load,newGraph;
	/**
	 * Only two groups make buttons exclusive: Sum Product/Best Response, and
	 * Colourable/Random/Lattice. The other radio buttons toggle on and off on their own.
	 */
	private JRadioButton sumProductButton, bestResponseButton, colourableButton, randomButton, latticeButton, uniformInitialColourButton, dynamicButton, wirelessGraphButton, recordButton, playButton, sequentialButton;
	private JTextField noAgents, noColours, noConnections,saveFilename,turningAmountText, timeHorizonText,msgLossProbText;
	private Runner runner;
	private Thread thread;
	private GraphViewer graphViewer;
	/**
	 * Each agent's view node, which is also registered as that agent's state listener. Several
	 * passes walk its key set, so their order follows HashMap iteration.
	 */
	private HashMap<SensorNode,GraphNode> sensorNodeGraphNodeMap;
	/**
	 * The colour each agent had when the graph was built or loaded; it is read only by toString.
	 */
	private HashMap<SensorNode,Integer> initialColourMap;
	/**
	 * Adjacency lists keyed by agent. Each list is passed to its SensorNode through
	 * setNeighbouringSensorNodes, and the rewiring methods edit these lists in place.
	 */
	private HashMap<SensorNode,ArrayList<SensorNode>> neighbourMap;
	/**
	 * The Runner shuffles this list each cycle, so its order is not stable; lookups by index go
	 * through Utilities.getSensorByIndex.
	 */
	private ArrayList<SensorNode> sensorNodes;
	/**
	 * New clamps agents to 2..100 and colours to 2..4.
	 */
	private int numberOfAgents = 3, numberOfColours = 2;
	/**
	 * New clamps this to 0.5..10.
	 */
	private double averageConnectionsPerAgent = 3;
	/**
	 * messages and messagesLoss are zeroed at the start of each cycle, so they hold totals for one
	 * cycle, not for the run.
	 */
	public static int messages = 0;
	public static int messagesLoss = 0;
	public static int cycles = 0;
	public static int conflicts = 0;
	/**
	 * False when Sequential is selected at Start. It is passed to each node's update and decides
	 * whether a delivery pass runs after every node has acted.
	 */
	private boolean scheduleOutgoingMessages =true;
	/**
	 * Not assigned anywhere else in this class, so sensorNodes is shuffled in every cycle.
	 */
	private boolean randomUpdateOrder = true;
	/**
	 * Passed to closeEnough when rewiring by distance; the lattice spacing is derived from 0.2 so
	 * that it sits just under this value.
	 */
	public final double distanceThreshold = 0.2;
	/**
	 * Probability per cycle that a node moves: a node moves when Math.random() is below 0.8, so
	 * about 8 of 10 nodes move.
	 */
	public final double dynamismThreshold = 0.8;
	/**
	 * Passed to GraphNode.move; Start re-reads it from its text field.
	 */
	public double turningAmount = 0.05;
	/**
	 * Prefix for the Record and Play files. It is joined by plain string concatenation, so it
	 * needs a trailing separator, and main replaces it with the first command-line argument.
	 */
	public String dirName = "/home/jdoe/dataGraphs/outSym/";

	/**
	 * Reused for every build, load and save, so the node and colour counts are set on it before
	 * each use.
	 */
	private GraphManager graphManager;
	/**
	 * Held by the Runner for each cycle and by every control but Stop. It is fair, so a control
	 * waits for one cycle at most.
	 */
	private final ReentrantLock cycleLock = new ReentrantLock(true);
	/**
	 * Relative to the working directory; FileWriter opens it without append, so each launch
	 * overwrites it.
	 */
	private String logFile = "logFile.log";
	/**
	 * Stays null when the file could not be opened.
	 */
	private PrintWriter log;

	/**
	 * The log is opened before makeGraph, because makeGraph hands it to each agent and writes the
	 * preferences to it. The Runner thread starts last, idle, so no cycle can run before a graph
	 * exists.
	 */
	public Simulation(){
		addWindowListener(
				new WindowAdapter() {
					// Closing the writer before System.exit flushes any buffered log output.
					public void windowClosing(WindowEvent e) {
						dispose();
						if(log!=null) log.close();
						System.exit(0);
					}
				}
				);
		sensorNodeGraphNodeMap = new HashMap<SensorNode,GraphNode>();
		initialColourMap = new HashMap<SensorNode,Integer>();
		neighbourMap = new HashMap<SensorNode,ArrayList<SensorNode>>();
		sensorNodes = new ArrayList<SensorNode>();
		JPanel buttonPanel,numberPanel,left;
		graphViewer = new GraphViewer();
		graphViewer.simListener= this;

		start = new JButton("Start");
		start.setEnabled(true);
		start.addActionListener(this);
		stop = new JButton("Stop");
		// Stop stays disabled until a run starts.
		stop.setEnabled(false);
		stop.addActionListener(this);
		newGraph = new JButton("New");
		newGraph.setEnabled(true);
		newGraph.addActionListener(this);
		save = new JButton("Save");
		save.setEnabled(true);
		save.addActionListener(this);
		load = new JButton("Load");
		load.setEnabled(true);
		load.addActionListener(this);


		sumProductButton = new JRadioButton("Sum Product");
		sumProductButton.setSelected(true);
		bestResponseButton = new JRadioButton("Best Response");
		bestResponseButton.setSelected(false);		
		ButtonGroup buttonGroup1 = new ButtonGroup();
		buttonGroup1.add(sumProductButton);
		buttonGroup1.add(bestResponseButton);

		colourableButton = new JRadioButton("Colourable Graph");
		colourableButton.setSelected(true);
		randomButton = new JRadioButton("Random Graph");
		randomButton.setSelected(false);
		latticeButton = new JRadioButton("Lattice Graph");
		latticeButton.setSelected(false);
		uniformInitialColourButton= new JRadioButton("Uniform Colour");
		uniformInitialColourButton.setSelected(false);
		dynamicButton = new JRadioButton("dynamic graph");
		dynamicButton.setSelected(false);
		wirelessGraphButton = new JRadioButton("Wireless Graph");
		wirelessGraphButton.setSelected(false);
		recordButton = new JRadioButton("Record");
		recordButton.setSelected(false);
		playButton = new JRadioButton("Play");
		playButton.setSelected(false);
		sequentialButton = new JRadioButton("Sequential");
		sequentialButton.setSelected(false);

		ButtonGroup buttonGroup2 = new ButtonGroup();
		buttonGroup2.add(colourableButton);
		buttonGroup2.add(randomButton);
		buttonGroup2.add(latticeButton);

		saveFilename = new JTextField("outGraph.dat"); 
		turningAmountText = new JTextField(""+turningAmount); 
		timeHorizonText = new JTextField(""+timeHorizon); 
		// MESSAGE_LOSS_THRESHOLD is static, so when Start writes this field back the new value is
		// shared by every SensorNode.
		msgLossProbText = new JTextField(""+SensorNode.MESSAGE_LOSS_THRESHOLD); 

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(26,1));
		buttonPanel.setBorder(new EtchedBorder());
		buttonPanel.add(start);
		buttonPanel.add(stop);
		buttonPanel.add(timeHorizonText);
		buttonPanel.add(msgLossProbText);
		buttonPanel.add(new JSeparator());
		buttonPanel.add(save);
		buttonPanel.add(load);
		buttonPanel.add(saveFilename);
		buttonPanel.add(new JSeparator());
		buttonPanel.add(sumProductButton);
		buttonPanel.add(bestResponseButton);
		buttonPanel.add(sequentialButton);
		buttonPanel.add(new JSeparator());
		buttonPanel.add(randomButton);
		buttonPanel.add(colourableButton);
		buttonPanel.add(latticeButton);
		buttonPanel.add(new JSeparator());
		buttonPanel.add(uniformInitialColourButton);
		buttonPanel.add(new JSeparator());
		buttonPanel.add(dynamicButton);
		buttonPanel.add(turningAmountText);
		buttonPanel.add(new JSeparator());
		buttonPanel.add(wirelessGraphButton);
		buttonPanel.add(new JSeparator());
		buttonPanel.add(recordButton);
		buttonPanel.add(playButton);


		noColours = new JTextField(""+numberOfColours);
		noAgents = new JTextField(""+numberOfAgents);
		noConnections = new JTextField(""+averageConnectionsPerAgent);

		numberPanel = new JPanel();
		numberPanel.setLayout(new BoxLayout(numberPanel,BoxLayout.X_AXIS));
		numberPanel.setBorder(new EtchedBorder());
		numberPanel.add(newGraph);
		numberPanel.add(new JLabel("   "));
		numberPanel.add(new JLabel("Number of Agents : "));
		numberPanel.add(noAgents);
		numberPanel.add(new JLabel("Number of Colours : "));
		numberPanel.add(noColours);
		numberPanel.add(new JLabel("Average Connections per Agent : "));
		numberPanel.add(noConnections);

		buttonPanel.setBorder(new EtchedBorder());
		left = new JPanel();
		left.setLayout(new BorderLayout());
		left.add("Center",graphViewer);
		left.add("South",numberPanel);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add("East",buttonPanel);
		getContentPane().add("Center",left);

		graphManager = new GraphManager(numberOfAgents, numberOfColours);

		// If opening fails, logging becomes false and log stays null; agents then receive false
		// with a null writer.
		if(logging){
			try{
				log = new PrintWriter(new FileWriter(logFile));
			}catch(IOException ex){
				ex.printStackTrace();
				logging = false;
			}
		
		}
		makeGraph();

		runner = new Runner();
		thread = new Thread(runner);
		// One step below the creating thread's priority, so the interface thread is favoured over
		// the cycle loop.
		thread.setPriority(thread.getPriority()-1);
		thread.start();
	}

	public String toString(){
		// The colour entries follow HashMap iteration, so node order in the output can differ
		// between runs.
		String res ="";
		res +="NumberOfNodes = "+numberOfAgents+"\nNumberOfColors "+numberOfColours+" \nNodesColorMap{ ";
		Iterator<SensorNode> colourIterator = initialColourMap.keySet().iterator();
		while(colourIterator.hasNext()){
			SensorNode sn = colourIterator.next();
			res +="( "+sn.getName()+","+initialColourMap.get(sn)+" ) ";
		}
		res +=" }\n";

		//For each node, list the edges to its neighbouring sensors, one line per node
		//(symmetric neighbourhoods make every edge appear in both directions)
		res +="Edges {";
		Iterator<SensorNode> nodeIterator = neighbourMap.keySet().iterator();
		while(nodeIterator.hasNext()){
			SensorNode sn = nodeIterator.next();
			ArrayList<SensorNode> neighbours = neighbourMap.get(sn);
			Iterator<SensorNode> j = neighbours.iterator();
			while(j.hasNext()){
				SensorNode neighbour = j.next();
				res += "< "+sn.getName()+","+neighbour.getName()+" > ";
			}
			res +="\n";
		}
		res +="}";
		return res;
	}



	/**
	 * Records each agent's current colour, not its initial one, so a save during a run captures
	 * the colours reached so far. Edges come from neighbourMap as indices, and the HashSet drops
	 * any duplicate neighbour.
	 */
	public void saveGraph(String filename){
		graphManager.setNumberOfNodes(numberOfAgents);
		graphManager.setNumberOfColours(numberOfColours);
		HashMap<Integer,Integer> cm = new HashMap<Integer,Integer>();
		HashMap<Integer,HashSet<Integer>> em = new HashMap<Integer,HashSet<Integer>>();
		//we collect colours and edges
		Iterator<SensorNode> i = sensorNodes.iterator();
		while(i.hasNext()){
			SensorNode asn = i.next();
			cm.put(asn.getIndex(),asn.getCurrentState());
			ArrayList<SensorNode> neighbourSensors = neighbourMap.get(asn);
			HashSet<Integer> neighbourNodes = new HashSet<Integer>();
			// The set is registered before it is filled; the add below reaches the same set
			// through em.get.
			em.put(asn.getIndex(),neighbourNodes);
			Iterator<SensorNode> j = neighbourSensors.iterator();
			while(j.hasNext()){
				SensorNode bsn = j.next();
				em.get(asn.getIndex()).add(bsn.getIndex());
			}
		}
		graphManager.setColourMap(cm);
		graphManager.setEdgeMap(em);
		graphManager.writeGraph(filename);
	}
	
	/**
	 * Writes one line, "NodePositions = { < index , x , y > ... }", to filename plus "-posn",
	 * which is the format loadGraphNodePositions parses. On an IOException it prints the error and
	 * returns normally.
	 */
	public void writeGraphNodesPositions(String filename){
		try{
			BufferedWriter out = new BufferedWriter(new FileWriter(filename+"-posn"));
			String nodePosn = "NodePositions = { ";
			Iterator<SensorNode> i = sensorNodeGraphNodeMap.keySet().iterator();
			while(i.hasNext()){
				SensorNode sn = i.next();
				double xpos = sensorNodeGraphNodeMap.get(sn).getX();
				double ypos = sensorNodeGraphNodeMap.get(sn).getY();
				nodePosn += "< "+sn.getIndex()+" , "+xpos+" , "+ypos+" > ";
			}
			nodePosn +=" }\n";
			out.write(nodePosn);
			out.close();
		}catch (IOException e){
			System.out.println("Exception in file writing"+e);
		}
	}

	/**
	 * All five collections are cleared first because they are keyed by agent objects and old
	 * agents would otherwise remain. It then makes three passes: agents, edges, and the neighbour
	 * setup. The setup pass has to come last, since each agent is given its complete list.
	 */
	private void makeGraph(){
		graphViewer.clear();
		sensorNodeGraphNodeMap.clear();
		neighbourMap.clear();
		sensorNodes.clear();
		initialColourMap.clear();
		SensorNode agent;
		GraphNode graphNode;

		//Attach graph manager to the graph generation
		graphManager.setNumberOfNodes(numberOfAgents);
		graphManager.setNumberOfColours(numberOfColours);
		// The third argument is 1 when Uniform Colour is selected, otherwise 0.
		graphManager.genGraph(colourableButton.isSelected(), averageConnectionsPerAgent, (uniformInitialColourButton.isSelected()? 1:0));
		HashMap<Integer,Integer> colourMap = graphManager.getColourMap();
		HashMap<Integer,HashSet<Integer>> edgeMap = graphManager.getEdgeMap();


		Iterator colourIterator = colourMap.keySet().iterator();
		//here we make basic agents and graph nodes, one per node of the colour map.
		while(colourIterator.hasNext()){
			Integer node = (Integer)colourIterator.next();
			// The index given here is the key that getIndex and getSensorByIndex use later.
			agent = new SensorNode(numberOfColours,node.intValue());
			agent.setLogging(logging,log);
			graphNode = new GraphNode();
			sensorNodes.add(agent);
			sensorNodeGraphNodeMap.put(agent,graphNode);
			agent.addSensorNodeStateListener(graphNode);
			graphViewer.addNode(graphNode);
			neighbourMap.put(agent, new ArrayList<SensorNode>());
			initialColourMap.put(agent, colourMap.get(node));
			agent.setCurrentState(colourMap.get(node).intValue());
			// Pushes the initial colour to the view now, rather than waiting for a state change.
			graphNode.sensorNodeStateChanged(agent);
		}

		//Here we read the edge map and put it in the associated arrayLists.
		//It uses the neighbourMap to note these edges, and the graphViewer to draw them.
		Iterator<SensorNode> sensorIterator = sensorNodeGraphNodeMap.keySet().iterator();
		while (sensorIterator.hasNext()){
			SensorNode sensor = sensorIterator.next();
			// Expects the generator to give every node an edge set, even an empty one; loadGraph
			// tolerates a missing set.
			Iterator j = edgeMap.get(sensor.getIndex()).iterator();
			while (j.hasNext()){
				Integer neighbourNode = (Integer) j.next();
				SensorNode neighbourSensor = Utilities.getSensorByIndex(neighbourNode,sensorNodes);
				System.out.println("Found neighbour "+neighbourSensor.getIndex()+ " for node "+sensor.getIndex());
				neighbourMap.get(sensor).add(neighbourSensor);
				System.out.println("adding link between "+sensor.getIndex()+ " and "+ neighbourSensor.getIndex());
				// One link is drawn per directed entry, so an edge stored from both ends gives two
				// links.
				graphViewer.addLink(new GraphLink(sensorNodeGraphNodeMap.get(sensor),sensorNodeGraphNodeMap.get(neighbourSensor)));
			}
		}
	
		
		//This one allows to set the nodes initially up for communication within the algorithm
		Iterator<SensorNode> stateIterator = sensorNodeGraphNodeMap.keySet().iterator();
		while (stateIterator.hasNext()){
			SensorNode sensor = stateIterator.next();
			sensor.setNeighbouringSensorNodes(neighbourMap.get(sensor));
			sensor.setNeighbouringSensorNodeStateEstimation(neighbourMap.get(sensor));
		}
		// Conflicts are counted on the initial colours so the figure is current before Start.
		calculateConflicts();
		// In wireless mode the generated edges are reconciled with node distances: close pairs are
		// linked and far pairs unlinked.
		if (wirelessGraphButton.isSelected()){
			checkConnections();
		}
		graphViewer.repaint();
		// Logs the graph and then one line per agent, "index,p0,p1,...,", with six decimals.
		if(logging){
			log.println("graph manager \n"+graphManager.toString());
			DecimalFormat dc = new DecimalFormat("0.000000");
			log.println("Preferences");
			for(SensorNode sn:sensorNodes){
				log.print(sn.getIndex()+",");
				for(int prefIndex =0;prefIndex<sn.getPreferences().length;prefIndex++){
					log.print(dc.format(sn.getPreferences()[prefIndex])+",");
				}
				log.println();
			}
		}

	}

	/**
	 * Rewires by distance only while Start is enabled, that is while idle; during a run the
	 * Runner's own cycle does this under the lock.
	 */
	public void graphViewerStateChanged(){
		if(start.isEnabled()){
			if (wirelessGraphButton.isSelected()){
				checkConnections();
			}
		}
	}

	/**
	 * Places the nodes in rows of floor(sqrt(n)), links every pair, and then lets checkConnections
	 * drop the pairs that are too far apart. Every node starts at colour 0.
	 */
	private void makeLatticeGraph(){
		graphViewer.clear();
		sensorNodeGraphNodeMap.clear();
		neighbourMap.clear();
		sensorNodes.clear();
		initialColourMap.clear();
		SensorNode agent;
		GraphNode graphNode;
		double currX = 0.1, currY = 0;

		for(int i=0;i<numberOfAgents;i++){
			agent = new SensorNode(numberOfColours,i);
			agent.setLogging(logging,log);
			graphNode = new GraphNode();
			// lay the nodes out in rows of sqrt(numberOfAgents), just inside the connection distance
			if ((i % ((int)(Math.sqrt(numberOfAgents)))) != 0){
				currX += (0.2 - 0.001)/(Math.sqrt(2));
				graphNode.setX(currX);
				graphNode.setY(currY);
			}
			else{
				currX = 0.1;
				currY += (0.2 - 0.001)/(Math.sqrt(2));
				graphNode.setX(currX);
				graphNode.setY(currY);
			}
	
			sensorNodes.add(agent);
			sensorNodeGraphNodeMap.put(agent,graphNode);
			agent.addSensorNodeStateListener(graphNode);
			graphViewer.addNode(graphNode);
			neighbourMap.put(agent, new ArrayList<SensorNode>());
			// With every colour at 0, each link counts as a conflict until the algorithm runs.
			initialColourMap.put(agent, 0);
			agent.setCurrentState(0);
			graphNode.sensorNodeStateChanged(agent);
		}

		Iterator<SensorNode> i = sensorNodes.iterator();
		while(i.hasNext()){
			SensorNode asn = i.next();
			GraphNode agn = sensorNodeGraphNodeMap.get(asn);
			Iterator<SensorNode> j = sensorNodes.iterator();
			while(j.hasNext()){
				SensorNode bsn = j.next();
				GraphNode bgn = sensorNodeGraphNodeMap.get(bsn);
				// Builds the full mesh in both directions; checkConnections below then removes the
				// far pairs.
				if(asn.getIndex()!=bsn.getIndex()){
					neighbourMap.get(asn).add(bsn);
					graphViewer.addLink(new GraphLink(agn,bgn));
				}
			}
		}
	
		Iterator<SensorNode> sensorIterator = sensorNodes.iterator();
		while (sensorIterator.hasNext()){
			SensorNode sensor = sensorIterator.next();
			sensor.setNeighbouringSensorNodes(neighbourMap.get(sensor));
			// Unlike makeGraph and loadGraph, the lattice also calls
			// initNeighbouringSensorNodeStateEstimation before setting the estimation.
			sensor.initNeighbouringSensorNodeStateEstimation(neighbourMap.get(sensor));
			sensor.setNeighbouringSensorNodeStateEstimation(neighbourMap.get(sensor));
		
		}
		// Pruning comes before the conflict count, so conflicts reflect the pruned graph.
		checkConnections();
		calculateConflicts();
		graphViewer.repaint();
	}
	
	
	/**
	 * A file whose name starts with "Problem-GraphColor" is read with readADOPTGraph, any other
	 * with readGraph. The file's agent and colour counts replace the current ones. The text fields
	 * were already rewritten at the top of actionPerformed, so they show the loaded counts only
	 * after the next control action.
	 */
	private void loadGraph(String filename){
		graphViewer.clear();
		sensorNodeGraphNodeMap.clear();
		neighbourMap.clear();
		sensorNodes.clear();
		initialColourMap.clear();
		SensorNode agent;
		GraphNode graphNode;
		System.out.println("reading file "+filename);
		if(new File(filename).getName().startsWith("Problem-GraphColor")){
			graphManager.readADOPTGraph(filename);
		}
		else{
			graphManager.readGraph(filename);
		}
		HashMap<Integer,Integer> colourMap = graphManager.getColourMap();
		HashMap<Integer,HashSet<Integer>> edgeMap = graphManager.getEdgeMap();
		numberOfAgents = graphManager.getNumberOfNodes();
		numberOfColours = graphManager.getNumberOfColurs();
		
		
		Iterator colourIterator = colourMap.keySet().iterator();
		//here we make basic agents and graph nodes, one per node of the colour map.
		while(colourIterator.hasNext()){
			Integer node = (Integer)colourIterator.next();
			agent = new SensorNode(numberOfColours,node.intValue());
			agent.setLogging(logging,log);
			graphNode = new GraphNode();
			sensorNodes.add(agent);
			sensorNodeGraphNodeMap.put(agent,graphNode);
			agent.addSensorNodeStateListener(graphNode);
			graphViewer.addNode(graphNode);
			neighbourMap.put(agent, new ArrayList<SensorNode>());
			initialColourMap.put(agent, colourMap.get(node));
			agent.setCurrentState(colourMap.get(node).intValue());
			graphNode.sensorNodeStateChanged(agent);
		}
		
		//Here we read the edge map and put it in the associated arrayLists.
		//It uses the neighbourMap to note these edges, and the graphViewer to draw them.
		Iterator<SensorNode> sensorIterator = sensorNodeGraphNodeMap.keySet().iterator();
		while (sensorIterator.hasNext()){
			SensorNode sensor = sensorIterator.next();
			HashSet<Integer> edgeList = edgeMap.get(sensor.getIndex());
			// A node with no edge entry simply gets no neighbours.
			if (edgeList!=null){
				Iterator j = edgeList.iterator();
				while (j.hasNext()){
					Integer neighbourNode = (Integer) j.next();
					SensorNode neighbourSensor = Utilities.getSensorByIndex(neighbourNode,sensorNodes);
					neighbourMap.get(sensor).add(neighbourSensor);
					graphViewer.addLink(new GraphLink(sensorNodeGraphNodeMap.get(sensor),sensorNodeGraphNodeMap.get(neighbourSensor)));
				}
			}
		}
		
	
		
		//This one allows to set the nodes initially up for communication within the algorithm
		Iterator<SensorNode> stateIterator = sensorNodeGraphNodeMap.keySet().iterator();
		while (stateIterator.hasNext()){
			SensorNode sensor = stateIterator.next();
			sensor.setNeighbouringSensorNodes(neighbourMap.get(sensor));
			sensor.setNeighbouringSensorNodeStateEstimation(neighbourMap.get(sensor));
		}
		calculateConflicts();
		// Positions are read after the agents exist, because each lookup goes through sensorNodes.
		// A missing "-posn" file prints the error and keeps default positions.
		loadGraphNodePositions(filename);
		graphViewer.repaint();
		if(logging){
			log.println("graph manager \n"+graphManager.toString());
			DecimalFormat dc = new DecimalFormat("0.000000");
			log.println("Preferences");
			for(SensorNode sn:sensorNodes){
				log.print(sn.getIndex()+",");
				for(int prefIndex =0;prefIndex<sn.getPreferences().length;prefIndex++){
					log.print(dc.format(sn.getPreferences()[prefIndex])+",");
				}
				log.println();
			}
		}

	}
	/**
	 * Parses the line written by writeGraphNodesPositions by switching StringTokenizer delimiters.
	 * For "< 3 , 0.5 , 0.25 >": "<" returns the text before the first entry, "," returns "< 3 "
	 * (second word 3), "," returns " 0.5 ", ">" returns ", 0.25 " (second word 0.25), and "<"
	 * skips past the closing "> ".
	 */
	public void loadGraphNodePositions(String filename){
		try{
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename+"-posn")));
			String line = in.readLine();
			StringTokenizer t;
			while (line != null) {
				t = new StringTokenizer(line);
				// An empty line stops reading at that point; positions set on earlier lines
				// remain.
				if (!t.hasMoreTokens()) {
					System.out.println("WRONG FILE FORMAT");
					in.close();
					return;
				}
				String tok = t.nextToken();
				// Lines that do not start with NodePositions are skipped.
				if (line.startsWith("NodePositions")) {
					tok= t.nextToken("<");
					while (t.hasMoreTokens()) {
						// The "<" is not a delimiter under ",", so it stays in the token, hence
						// the two reads from t2.
						tok = t.nextToken(",");
						StringTokenizer t2 = new StringTokenizer(tok);
						tok = t2.nextToken();
						tok = t2.nextToken();
						int nodeId = Integer.parseInt(tok);
						SensorNode sn = Utilities.getSensorByIndex(nodeId,sensorNodes);
						// An unknown index stops the parse; nodes placed earlier keep their new
						// positions.
						if(sn==null){
							System.out.println("sensor node "+nodeId+"not found!!!");
							in.close();
							return;
						}
						tok = t.nextToken(",");
						double xpos = Double.parseDouble(tok);
						// The preceding comma is not a delimiter under ">", so the token begins
						// with it, hence the two reads from t3.
						tok = t.nextToken(">");
						StringTokenizer t3 = new StringTokenizer(tok);
						tok=t3.nextToken();
						tok = t3.nextToken();
						double ypos = Double.parseDouble(tok);
						sensorNodeGraphNodeMap.get(sn).setX(xpos);
						sensorNodeGraphNodeMap.get(sn).setY(ypos);
						// Consumes the closing ">" up to the next "<"; after the last entry this
						// takes "> }" and the loop ends.
						tok= t.nextToken("<");
					}
				}
				line = in.readLine();
			}
			in.close();
		}catch (IOException e){
			System.out.println("Exception in file reading"+e);
		}
	}

	public void actionPerformed(ActionEvent e){
		// Every control but Stop waits for the Runner's current cycle to end, so no cycle sees the
		// graph change under it.
		if(e.getSource()!=stop) cycleLock.lock();
		try{
		if(e.getSource()==newGraph){
			try{
				// If one field fails to parse, it and any fields after it keep their previous
				// values. The clamps then apply, so 150 agents with 1 colour becomes 100 and 2.
				numberOfAgents = Integer.parseInt(noAgents.getText());
				numberOfColours = Integer.parseInt(noColours.getText());
				averageConnectionsPerAgent = Double.parseDouble(noConnections.getText());
			}catch(Exception exception){
				System.out.println("Number exception");
			}
			numberOfAgents = Math.min(Math.max(2,numberOfAgents),100);
			numberOfColours = Math.min(Math.max(2,numberOfColours),4);
			averageConnectionsPerAgent = Math.min(Math.max(0.5,averageConnectionsPerAgent),10);
		}
		// Runs for every control, so the fields always show the current, clamped values.
		noAgents.setText(""+numberOfAgents);
		noColours.setText(""+numberOfColours);
		noConnections.setText(""+averageConnectionsPerAgent);
		if(e.getSource()==start){
			System.out.println("SensorNode state");
			Iterator<SensorNode> nodeIterator = sensorNodes.iterator();
			while(nodeIterator.hasNext()){
				SensorNode sn = nodeIterator.next();
				System.out.println(sn.getIndex()+" "+sn.getCurrentState());
			}
			// Counters restart for the run. Non-numeric text in the next three fields throws out
			// of the handler, and the finally block still releases the lock.
			messages = 0;
			messagesLoss = 0;
			cycles = 0;
			//amount by which nodes turn when moving on a dynamic graph
			turningAmount = Double.parseDouble(turningAmountText.getText());
			timeHorizon = Integer.parseInt(timeHorizonText.getText());
			SensorNode.MESSAGE_LOSS_THRESHOLD = Double.parseDouble(msgLossProbText.getText());
			// At Start, Record saves the starting graph under dirName, and Play replaces the
			// current graph with the one loaded from dirName.
			if(recordButton.isSelected()){
				String filename = saveFilename.getText();
				saveFilename.setText(""+filename);
				saveGraph(dirName+filename);
			}
			if(playButton.isSelected()){
				String filename = saveFilename.getText();
				saveFilename.setText(""+filename);
				loadGraph(dirName+filename);
			}
			if(bestResponseButton.isSelected()){
				//We init the .setStateEstimation several times!
				Iterator<SensorNode> sensorIterator = sensorNodeGraphNodeMap.keySet().iterator();
				while (sensorIterator.hasNext()){
					SensorNode sensor = sensorIterator.next();
					sensor.setNeighbouringSensorNodes(neighbourMap.get(sensor));
					sensor.setNeighbouringSensorNodeStateEstimation(neighbourMap.get(sensor));
				}
			}
			// Sequential mode makes nodes send without a separate delivery pass.
			scheduleOutgoingMessages = !sequentialButton.isSelected();
			start.setEnabled(false);
			stop.setEnabled(true);
			newGraph.setEnabled(false);
			// The Runner sees the flag on its next pass, but cannot start a cycle until this
			// handler releases the lock in finally.
			runner.setRunning(true);
		}
		// Stop only clears the volatile flag, so a cycle in progress still completes.
		if(e.getSource()==stop){
			runner.setRunning(false);
			start.setEnabled(true);
			stop.setEnabled(false);
			newGraph.setEnabled(true);
		}
		if(e.getSource()==newGraph){
			messages = 0;
			messagesLoss = 0;
			cycles = 0;
			if(latticeButton.isSelected()){
				makeLatticeGraph();
			}
			else{
				makeGraph();
			}
		}
		// Save and Load use the name as typed, without dirName. Save writes no "-posn" file, so
		// Load only finds positions written earlier by Record.
		if(e.getSource()==save){
			String filename = saveFilename.getText();
			saveFilename.setText(""+filename);
			saveGraph(filename);
		}
		if(e.getSource()==load){
			String filename = saveFilename.getText();
			saveFilename.setText(""+filename);
			loadGraph(filename);
		}
		}finally{
			// The check is needed because Stop never took the lock.
			if(cycleLock.isHeldByCurrentThread()) cycleLock.unlock();
		}
	}

	//the calculation of the conflicts iterates the neighbourhood relation, counting
	//every neighbour that has the same colour as the node
	private void calculateConflicts(){
		SensorNode node,anotherNode;
		int count = 0;
		ArrayList<SensorNode> neighbours ;
		Iterator<SensorNode> i = neighbourMap.keySet().iterator();
		while(i.hasNext()){
			node = i.next();
			neighbours = neighbourMap.get(node);
			Iterator<SensorNode> j = neighbours.iterator();
			while(j.hasNext()){
				anotherNode = j.next();
				if(node.getCurrentState()==anotherNode.getCurrentState()){
					count++;
				}
			}
		}
		conflicts = count;
	}

	//runs the simulation cycles in the background and keeps the graph view up to date
	private class Runner implements Runnable{
		/**
		 * volatile so that writes made on the interface thread are seen by the loop.
		 */
		private volatile boolean running;
		/**
		 * Time of the last repaint. It starts at 0, so the first cycle always repaints.
		 */
		private long time;

		public void setRunning(boolean state){
			running = state;
		}

		public void run(){
			// The loop never ends; while idle it repeats the button reset with no pause between
			// passes.
			while(true){
				// This is how a run stopped by timeHorizon gets Start, New, Save and Load enabled
				// again.
				if(!running){
					start.setEnabled(true);
					stop.setEnabled(false);
					newGraph.setEnabled(true);
					save.setEnabled(true);
					load.setEnabled(true);
				}
				else{
					cycleLock.lock();
					try{

					// cycles keeps counting across Stop and Start until Start or New resets it,
					// while messages and messagesLoss start again from zero each cycle.
					cycles ++;
					messages = 0;
					messagesLoss=0;
					if(logging){
						log.println("************************************");
						log.println("Starting Cycle = "+cycles);
						log.println("************************************");
					}
					SensorNode node;
					if(randomUpdateOrder){
						// The shuffle happens under the lock, so no control iterates sensorNodes
						// while it is being reordered.
						Collections.shuffle(sensorNodes);
					}

					Iterator<SensorNode> nodeIterator = sensorNodes.iterator();
					while(nodeIterator.hasNext()){
						node = nodeIterator.next();
						if(sumProductButton.isSelected()){
							node.performSumProduct(scheduleOutgoingMessages);
						}else if(bestResponseButton.isSelected()){
							// A new state map is built from the node's neighbours at each step.
							SensorNodeStateMap stateMap = new SensorNodeStateMap(node.getNeighbours());
							node.performBestResponse(stateMap, scheduleOutgoingMessages);
						}
						messages += node.getMessagesSent();
						messagesLoss += node.getMessagesLoss();
					}
					//when messages are scheduled, deliver them once every node has acted
					if(scheduleOutgoingMessages){
						// Best response delivers neighbour state estimates; sum product delivers
						// the queued incoming messages.
						if(bestResponseButton.isSelected()){
							Iterator<SensorNode> q = sensorNodes.iterator();
							while (q.hasNext()){
								q.next().updateNeighbouringSensorNodeStateEstimation();
							}
						}else{
							Iterator<SensorNode> q = sensorNodes.iterator();
							while(q.hasNext()){
								q.next().updateIncomingMessages();
							}
						}
					}
					calculateConflicts();
					// Prints a tab-separated line of cycle, conflicts, messages and losses, for
					// example "5\t3\t12\t1".
					System.out.println(cycles+"\t"+conflicts+"\t"+messages+"\t"+messagesLoss);

					// Clearing the flag ends the run after this cycle; the moves, rewiring and
					// recording below still happen.
					if(cycles>timeHorizon){
						running=false;
					}

					long timeNow = System.currentTimeMillis();


					// Nodes move before rewiring so that the links match the new positions. A
					// Record file for cycle N therefore holds the graph after that cycle's moves,
					// and Play reads the file with the same cycle number.
					if(dynamicButton.isSelected()){
						moveGraphNodes();
					}
					if(wirelessGraphButton.isSelected()){
						checkConnections();
					}
					if(recordButton.isSelected()){
						saveGraph(dirName+"outGraph-"+cycles+".dat");
						//We also save the positions of the node in the graph
						writeGraphNodesPositions(dirName+"outGraph-"+cycles+".dat");
					}
					// Reads the per-cycle files that Record wrote under dirName.
					if(playButton.isSelected()){
						updateGraphStructure(dirName+"outGraph-"+cycles+".dat");
					}
					// Repaints at most once every 50 ms.
					if(timeNow-time>50){
						graphViewer.repaint();
						time = timeNow;
					}
					stop.setEnabled(true);

					}finally{
						cycleLock.unlock();
					}
				}
			}
		}

	}

	/**
	 * Each unordered pair is visited once, when A's index is greater than B's. Close pairs are
	 * linked in both directions and far pairs unlinked in both. Every agent is then given its
	 * updated list. It is synchronized on the frame and is called from both the interface thread
	 * and the Runner.
	 */
	public synchronized void checkConnections(){
		Iterator<SensorNode> i = sensorNodes.iterator();
		while(i.hasNext()){
			SensorNode agentA = i.next();
			GraphNode gnodeA = sensorNodeGraphNodeMap.get(agentA);
			Iterator<SensorNode> j = sensorNodes.iterator();
			while(j.hasNext()){
				SensorNode agentB = j.next();
				GraphNode gnodeB = sensorNodeGraphNodeMap.get(agentB);
				if(agentA.getIndex()>agentB.getIndex()){
					if(gnodeB.closeEnough(gnodeA,distanceThreshold)){
						GraphLink currLink = new GraphLink(gnodeA,gnodeB);
						GraphLink currLinkReverse = new GraphLink(gnodeB,gnodeA);
						// Adding only when at least one direction is not yet drawn stops each pass
						// from appending the same neighbour again.
						if (!(graphViewer.links.contains(currLink) && graphViewer.links.contains(currLinkReverse))){
							neighbourMap.get(agentA).add(agentB);
							neighbourMap.get(agentB).add(agentA);
							graphViewer.addLink(currLink);
							graphViewer.addLink(currLinkReverse);
						}
					}else{
						graphViewer.removeLink(gnodeA,gnodeB);
						graphViewer.removeLink(gnodeB,gnodeA);
						neighbourMap.get(agentA).remove(agentB);
						neighbourMap.get(agentB).remove(agentA);
					}
				}
			}
		}
		Iterator<SensorNode> sensorIterator = sensorNodeGraphNodeMap.keySet().iterator();
		while (sensorIterator.hasNext()){
			SensorNode sensor = sensorIterator.next();
			sensor.setNeighbouringSensorNodes(neighbourMap.get(sensor));	
			sensor.setNeighbouringSensorNodeStateEstimation(neighbourMap.get(sensor));
		}
	}

	/**
	 * Same pair walk as checkConnections, but a pair is linked only if the larger index's edge set
	 * contains the smaller: em {5:{2}} links 5 and 2, while em {2:{5}} alone removes that link.
	 */
	public void updateConnections(HashMap<Integer,HashSet<Integer>> em){
		Iterator<SensorNode> i = sensorNodes.iterator();
		while(i.hasNext()){
			SensorNode agentA = i.next();
			GraphNode gnodeA = sensorNodeGraphNodeMap.get(agentA);
			Iterator<SensorNode> j = sensorNodes.iterator();
			while(j.hasNext()){
				SensorNode agentB = j.next();
				GraphNode gnodeB = sensorNodeGraphNodeMap.get(agentB);
				if(agentA.getIndex()>agentB.getIndex()){
					if(em.get(agentA.getIndex())!=null && em.get(agentA.getIndex()).contains(agentB.getIndex())){
						GraphLink currLink = new GraphLink(gnodeA,gnodeB);
						GraphLink currLinkReverse = new GraphLink(gnodeB,gnodeA);
						if (!(graphViewer.links.contains(currLink) && graphViewer.links.contains(currLinkReverse))){
							neighbourMap.get(agentA).add(agentB);
							neighbourMap.get(agentB).add(agentA);
							graphViewer.addLink(currLink);
							graphViewer.addLink(currLinkReverse);
						}
					}else{
						graphViewer.removeLink(gnodeA,gnodeB);
						graphViewer.removeLink(gnodeB,gnodeA);
						neighbourMap.get(agentA).remove(agentB);
						neighbourMap.get(agentB).remove(agentA);
					}
				}
			}
		}
	}
	
	/**
	 * Redraws every link from neighbourMap, one per directed entry.
	 */
	public void buildGraphViewer(){
		graphViewer.removeAllLinks();
		Iterator<SensorNode> i = neighbourMap.keySet().iterator();
		while (i.hasNext()){
			SensorNode agentA = i.next();
			Iterator<SensorNode> j = neighbourMap.get(agentA).iterator();
			while (j.hasNext()){
				SensorNode agentB = j.next();
				graphViewer.addLink(new GraphLink(sensorNodeGraphNodeMap.get(agentA),sensorNodeGraphNodeMap.get(agentB)));
			}
		}
	}
	
	
	/**
	 * Moves the nodes to the positions from the "-posn" file first, then reads the graph file with
	 * the same name-based choice of reader. Only the edge map is applied; the file's colours are
	 * not.
	 */
	public void updateGraphStructure(String filename){
		loadGraphNodePositions(filename);
		if(new File(filename).getName().startsWith("Problem-GraphColor")){
			graphManager.readADOPTGraph(filename);
		}
		else{
			graphManager.readGraph(filename);
		}
		HashMap<Integer,HashSet<Integer>> edgeMap = graphManager.getEdgeMap();
		updateConnections(edgeMap);
	}

	/**
	 * Each node moves with probability dynamismThreshold, so about 8 of 10 nodes move per cycle.
	 */
	public void moveGraphNodes(){
		Iterator<SensorNode> i = sensorNodes.iterator();
		while(i.hasNext()){
			GraphNode gnode = sensorNodeGraphNodeMap.get(i.next());
			if(Math.random()<dynamismThreshold){
				gnode.move(turningAmount);
			}
		}
	}

	public static void main(String[] args){
		Simulation simulation = new Simulation();
		simulation.setSize(1024,768);
		simulation.setTitle("Graph Colouring");
		simulation.setResizable(true);
		simulation.setVisible(true);
		// dirName is set after the window opens, but the Runner stays idle until Start, so Record
		// and Play use the new directory.
		if(args.length>0){
			simulation.dirName =args[0];
		}
	}
}
