package brineVik;

import MaxSum.SensorNode;
import MaxSum.SensorNodeStateMap;
import MaxSum.Utilities;

import graphManager.GraphManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class BrineVik {

	private int numberOfAgents = 3;
	/**
	 * Static, so one setting picks the graph reader for every instance.
	 */
	protected static boolean adoptProblem = false;
	private int numberOfColours = 4;
	
	private double averageConnectionsPerAgent = 3.0;
	
	private HashMap<SensorNode, Integer> initialColourMap;
	private HashMap<SensorNode, ArrayList<SensorNode> > neighbourMap;
	private ArrayList<SensorNode> sensorNodes;
	
	private boolean colourable = true;
	
	private boolean sumProduct = false;
	
	private boolean scheduleOutgoingMessages = false;
	
	private boolean randomUpdateOrder = true;
	
	private boolean optimize = false;
	
	//the sensor threads, started in parallel at the start of the algorithm
	protected ArrayList<SensorThread> sensorThreads;
	
	protected int conflicts = 0;
	
	private int links = 0;
	
	//this is where the graph can be stored
	private String filename = "testGraph.dat";
	
	/***The GraphManager*/
	private GraphManager graphManager;
	
	public BrineVik(boolean sumproduct, String filename)
	{
		super();
		
		
		this.sumProduct = sumproduct;
		
		this.filename = filename;
		
		initialColourMap = new HashMap<SensorNode, Integer>();
		neighbourMap = new HashMap<SensorNode, ArrayList<SensorNode> >();
		
		sensorNodes = new ArrayList<SensorNode>();
		sensorThreads = new ArrayList<SensorThread>();
		graphManager = new GraphManager();
		
		stopNodes();
		loadGraph(filename);
		
		System.out.println("printing simulation " + toString());
		Results results = new Results(20);
		
		long time = (System.currentTimeMillis());
		long currTime = time;
		initNodes();
		System.out.println("Init conflict " + conflicts);
		// Polls for up to 50 seconds of wall time without pausing and leaves early once conflicts
		// reach 0. The printed value comes from the previous check.
		while((currTime - time) < 50*1000)
		{
			currTime = (System.currentTimeMillis());
			
			System.out.println("Conf = " + conflicts);
			calculateConflicts();
			results.add(conflicts);
			
			if(conflicts == 0)
			{
				System.out.println("no conflicts ending simulation");
				break;
			}
				
		}
		calculateConflicts();
		System.out.println("Final Confl : " + conflicts);
		stopNodes();
		System.out.println("Simulation ended");
		
		
		
	}
	
	/*Loads the graph from given filename*/
	private void loadGraph(String filename)
	{
		neighbourMap.clear();
		sensorNodes.clear();
		initialColourMap.clear();
			
		/**There is need to translate the Graph data structure
		 * received from the graphManager to match also the
		 * SensorNode data structure*/	
			
		//read the graph
			
		if(adoptProblem)
		{
			graphManager.readADOPTGraph(filename);
		}
		else
		{
			graphManager.readGraph(filename);
		}
			
			
		HashMap<Integer, Integer> colourMap = graphManager.getColourMap();
		HashMap<Integer, HashSet<Integer>> edgeMap = graphManager.getEdgeMap();
		numberOfAgents = graphManager.getNumberOfNodes();
		numberOfColours = graphManager.getNumberOfColurs();
			
		//create the nodes
		SensorNode agent;
			
		/*add all nodes to the data structure*/
		for(Iterator<Integer> i=colourMap.keySet().iterator(); i.hasNext(); )
		{
			Integer node = i.next();
			
			//create a sensor node for each node of the graph
			agent = new SensorNode(numberOfColours , node.intValue());
			sensorNodes.add(agent);
			
			neighbourMap.put(agent, new ArrayList<SensorNode>());
			initialColourMap.put(agent, colourMap.get(node));
				
			//set the node state
			agent.setCurrentState(colourMap.get(node).intValue());
		}
		
		SensorNode sensor;
		//iterate over the agents again to add the neighbouring nodes
		for(Iterator<SensorNode> i=sensorNodes.iterator(); i.hasNext(); )
		{
			sensor = i.next();
				
			// A node with no entry in the edge map keeps an empty neighbour list.
			HashSet<Integer> edgeList = edgeMap.get(sensor.getIndex());
			if(edgeList != null)
				for(Iterator j=edgeList.iterator(); j.hasNext(); )
				{
					Integer neighbourNode = (Integer)j.next();
					
					// Edge map entries are node indices, so the neighbour's SensorNode is found by
					// index.
					SensorNode neighbourSensor = Utilities.getSensorByIndex(neighbourNode, sensorNodes);
					
					//add the neighbour node to the neighbour map
					neighbourMap.get(sensor).add(neighbourSensor );
					
				}
		}
		
		//set the previously collected node data of the graph to the SensorNodes
		for(Iterator<SensorNode> i=sensorNodes.iterator(); i.hasNext(); )
		{
			sensor = i.next();
			
			//tell the sensor node about its neighbours
			sensor.setNeighbouringSensorNodes(neighbourMap.get(sensor));
			// Both setters receive the same list object.
			sensor.setNeighbouringSensorNodeStateEstimation(neighbourMap.get(sensor));
			
		}
		calculateConflicts();
		System.out.println("graph manager \n" + graphManager.toString());
		// Overwrites the same file on every load. A write error is only printed.
		saveGraph("outGraphSimulation1.dat");
	}
	
	//init all the nodes
	public void initNodes()
	{
		sensorThreads.clear();
		Iterator<SensorNode> i = sensorNodes.iterator();
		while(i.hasNext())
		{
			SensorNode sn = i.next();
			SensorThread st = new SensorThread(sn);
			sensorThreads.add(st);
			
		}
		
		Iterator<SensorThread> i1 = sensorThreads.iterator();
		while(i1.hasNext())
		{
			SensorThread node = i1.next();
			synchronized(node)
			{
				// Only threads not yet alive are set up and started. A live thread is just cleared
				// and marked running, since a Java thread cannot be started twice.
				if(!node.isAlive())
				{
					if(sumProduct)
					{
						node.sumproduct = true;
					}
					else{
						node.bestresponse = true;
					}
					// Fields are set before start(), so the new thread sees them from its first
					// cycle.
					node.stateMap = new SensorNodeStateMap(node.sn.getNeighbours());
					node.scheduleOutgoingMessages = this.scheduleOutgoingMessages;
					
					//init all the structures
					node.clearStructures();
				
					node.running = true;
					node.start();
					node.notifyAll();
			
				}
				else
				{
					//make sure all structures are cleared
					node.clearStructures();
					node.running = true;
					node.notifyAll();
				
				}
			
			}
		}
	}
	
	/*stops all node threads*/
	public void stopNodes()
	{
		Iterator<SensorThread> i = sensorThreads.iterator();
		while(i.hasNext())
		{
			SensorThread node = i.next();
			synchronized(node)
			{
				node.running = false;
				
			}
			
		}
	}
	
	//kill the nodes to be able to get rid of too many threads resources
	public void killNodes()
	{
		Iterator<SensorThread> i = sensorThreads.iterator();
		while(i.hasNext())
		{
			SensorThread node = i.next();
			synchronized(node)
			{
				node.running = false;
				node.killed = true;
				node.notifyAll();
			}
			
		}
	}
	
	
	
	//check if the nodes are stopped
	public boolean nodesStopped()
	{
		Iterator<SensorThread> i = sensorThreads.iterator();
		while(i.hasNext())
		{
			SensorThread node = i.next();
			if(node.stopped == false)
			{
				return false;
			}
			
		}
		return true;
	}
	
	//this function wakes up all sleeping threads
	public void startNodes()
	{
		Iterator<SensorThread> i = sensorThreads.iterator();
		while(i.hasNext())
		{
			SensorThread node = i.next();
			synchronized(node)
			{
				node.running = true;
				node.notifyAll();
			}
			
		}
	}
	
	//override the toString method
	public String toString()
	{
		String res = "NumberOfNodes = " + numberOfAgents + "\nNumberOfColors " +numberOfColours + " \nNodesColorMap {\n ";
		Iterator<SensorNode> i  = initialColourMap.keySet().iterator();
		while( i.hasNext())
		{
			SensorNode sn = i.next();
			res +=  "( " + sn.getIndex() + "," + initialColourMap.get(sn) + " ) ";
		}
		res += " \n}\n";
		res += "Edges {\n";
		i  = neighbourMap.keySet().iterator();
		while( i.hasNext())
		{
			SensorNode sn = i.next();
			ArrayList<SensorNode> neighbours = neighbourMap.get(sn);
			Iterator<SensorNode> j = neighbours.iterator();
			while(j.hasNext())
			{
				SensorNode neighbour = j.next();
				
				res += "< " + sn.getIndex() + "," + neighbour.getIndex() + " > ";
			}
			res += "\n";
		}
		
		res += "}";
		return res;
	}
	
	//write the graph to file
	public void saveGraph(String filename)
	{
		BufferedWriter out;
		try
		{
			out = new BufferedWriter(new FileWriter(filename));
			out.write(toString());
			out.close();
		}
		catch(IOException e)
		{
			System.out.println("Exception in file writing" + e);
			
		}
		
	}
	
	
	//creates a random colourable graph
	private void makeGraph() 
	{
		neighbourMap.clear();
		sensorNodes.clear();
		initialColourMap.clear();
		
		SensorNode agent;
		//create the agents
		for(int i=0; i<numberOfAgents; i++)
		{
			agent = new SensorNode(numberOfColours);
			sensorNodes.add(agent);
			neighbourMap.put(agent , new ArrayList<SensorNode>());
			// Random initial colour in 0..numberOfColours-1.
			initialColourMap.put(agent , new Integer((int)Math.floor(numberOfColours*Math.random())));
			
			
			agent.performSumProduct(scheduleOutgoingMessages);
			
			
		}
		
		links = 0;
		int outerCounter = 0;	
		for(Iterator i=sensorNodes.iterator(); i.hasNext(); )
		{
			SensorNode agentA = (SensorNode)i.next();
			int innerCounter = 0;
			for(Iterator j=sensorNodes.iterator(); j.hasNext(); )
			{
				SensorNode agentB = (SensorNode)j.next();
				
				//determine if the two agents are to be linke or not
				boolean link = false;
				
				if(colourable)
				{
					int colourA = initialColourMap.get(agentA).intValue();
					int colourB = initialColourMap.get(agentB).intValue();
					
					// Only pairs with inner > outer are tried, so each unordered pair is drawn
					// once and no node links to itself.
					if(innerCounter > outerCounter)
					{
						if(colourA != colourB)
						{
							// Edges join only differently coloured nodes, so the initial colouring
							// is always conflict-free. Dividing by 1-1/k makes up for same-colour
							// pairs never linking, which keeps the expected edge count near n*c.
							// With n=11, c=3, k=4: p=0.2*3/0.75=0.8, and 55 pairs*0.75*0.8 gives
							// 33 edges. For small n, p exceeds 1; with n=3 every pair of different
							// colours links.
							if(Math.random() < (2.0/(numberOfAgents-1.0))*averageConnectionsPerAgent/(1.0-1.0/numberOfColours))
							{
								//there is an edge if the randfor this pair is < 2pn/((n-1)*1-1/cools) where cools is numberOfColors
								
									link = true;
							}
						
						}
					}
					
				}
				else
				{
					if(innerCounter > outerCounter)
					{
						if(Math.random() < (2.0/(numberOfAgents-1.0))*averageConnectionsPerAgent)
						{
							//there is an edge if the random for this pair is < 2pn/(n-1)
								
							link = true;
							
						}
					}
				}
					
				if(link)
				{
					neighbourMap.get(agentA).add(agentB);
					neighbourMap.get(agentB).add(agentA);
					links ++;
				}
				innerCounter ++;
					
			}
			outerCounter++;
		}
		
		for(Iterator i=sensorNodes.iterator(); i.hasNext(); )
		{
			SensorNode sensor = (SensorNode)i.next();
			sensor.setNeighbouringSensorNodes(neighbourMap.get(sensor));		
		}
		
		calculateConflicts();
		
	}
	
	//computes the number of conflicts
	//counts the number of neighbouring pairs sharing the same state
	private void calculateConflicts()
	{
		conflicts = 0;
		
		ArrayList<SensorNode> neighbours;
		// Locks are always taken in the order sensorNodes, neighbourMap, then the node's list.
		synchronized(sensorNodes)
		{
			for(Iterator i=sensorNodes.iterator(); i.hasNext();)
			{
				SensorNode node = (SensorNode)i.next();
				
				synchronized(neighbourMap)
				{
					synchronized(neighbourMap.get(node))
					{
						
					
						neighbours = neighbourMap.get(node);
						for(Iterator j=neighbours.iterator(); j.hasNext();)
						{
							SensorNode anotherNode = (SensorNode)j.next();
							if(node.getCurrentState()  == anotherNode.getCurrentState() ) 
							{
								conflicts ++;
							}
						
						}
					}
				}
				
			}
		}
			
		// Halving assumes each edge sits in both end nodes' lists, as makeGraph stores it. One
		// such edge with both ends in state 2 counts 2 and gives 1.
		conflicts /= 2;
	}
	
	public static void main(String[] args)
	{
		new BrineVik( true , "testGraph.dat");
		// Ends the JVM, since the node threads stay alive until killed and would otherwise keep it
		// running.
		System.exit(0);
	}
	
	
	//this class keeps track of simulation results
	private class Results{
		
		protected double[] values;
		protected int counter;
		/**
		 * Ring buffer of the last number values, with -1 marking unfilled slots. With 20 slots,
		 * the 21st value overwrites slot 0.
		 */
		public Results(int number)
		{
			values = new double[number];
			for(int i=0; i<values.length; i++)
			{
				values[i] = -1.0;
			}
		}
		
		public void add(double value)
		{
			values[counter] = value;
			counter = (counter + 1)%values.length;
		}
		
		public boolean done()
		{
			// Compares neighbouring slots, so it holds only when every slot is equal, including
			// unfilled -1 slots.
			for(int i=0; i<values.length-1; i++)
			{
				if(!(values[i] == values[i+1]))
				{
					return false;
				}
			}
			return true;
		}
		
		public void printResults()
		{
			for(int i=0; i<values.length; i++)
			{
				System.out.println( values[i]);
			}
		}
		
		
	}

}
