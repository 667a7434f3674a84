package simulation;

import MaxSum.SensorNode;
import MaxSum.SensorNodeStateMap;
import MaxSum.Utilities;

import graphManager.GraphManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Runs a graph-colouring simulation for TIME_HORIZON steps. It records conflicts and message
 * counts for each step and writes them to a results file.
 */
public class Simulation1 {
	
	/**
	 * Selects both the graph reader and the results file name pattern.
	 */
	protected static boolean adoptProblem=false;
	protected static boolean parseFileName=true;
	/**
	 * The single run index. The constructor loop runs exactly once with i = run.
	 */
	protected static int run=0;
	
	/**
	 * When true, incoming messages or neighbour state estimates are applied in a separate pass
	 * after every node has acted.
	 */
	protected static boolean scheduleOutgoingMessages=false;
	
	protected static boolean randomUpdateOrder=true;
	

	protected Results results;
	protected static final int TIME_HORIZON=50;
	
	/**
	 * Static, so a non-null directory given to any instance replaces it for all.
	 */
	private static String resultsDir="/home/user/dataGraphs/SumMaxResultsNew/";
	
	/**
	 * The initial colour configuration
	 */
	private HashMap<SensorNode,Integer> initialColourMap;

	/**
	 * The neighbourhood relationship
	 */
	private HashMap<SensorNode,ArrayList<SensorNode>> neighbourMap;
	
	/**
	 * An array containing the agents (SensorNodes) of the network
	 */
	private ArrayList<SensorNode> sensorNodes;
	
	/**
	 * The number of agents (SensorNodes) in the network
	 */
	private int numberOfAgents = 0;
	
	/**
	 * The number of colours for the agents in the network
	 */
	private int numberOfColours = 3;

	
	/**
	 * Number of edges in conflict
	 */
	protected int conflicts = 0;
	
	/**
	 * Reads the graph from the file
	 */
	private GraphManager graphManager;
	

	
	
	/**
	 * Constructor
	 */
	public Simulation1(String filename, String newResultsDir,String msgLossProbName, int policy){
		
		
		if(newResultsDir!=null)
			resultsDir=newResultsDir;
		
		// Static threshold shared by every SensorNode. A non-numeric argument throws
		// NumberFormatException.
		SensorNode.MESSAGE_LOSS_THRESHOLD=Double.parseDouble(msgLossProbName);
		
		initialColourMap = new HashMap<SensorNode,Integer>();
		neighbourMap = new HashMap<SensorNode,ArrayList<SensorNode>>();
		sensorNodes = new ArrayList<SensorNode>();
		graphManager = new GraphManager();
		
			
		for(int i=run;i<run+1;i++){
			
			 
			loadGraph(filename);
			
			System.out.println("Executing onf file: "+filename);
			
			
			System.out.println("printing simulation "+toString());
			
			
			
			results=new Results(TIME_HORIZON);
			
			int messages=0;
			int messagesLoss=0;
			long timeInit=System.currentTimeMillis();   
			
			
			for(int loop=0;loop<TIME_HORIZON;loop++){
			
				
				/***************
					record results
				 ***************/
				calculateConflicts();
				System.out.println(loop+" "+conflicts);
				
				results.conflicts[loop]=conflicts;
				results.messages[loop]=messages;
				results.messagesLoss[loop]=messagesLoss;
				
				messages=0;
				messagesLoss=0;
				
				
				// Agents decide their co-ordination strategies
				if(randomUpdateOrder)
					Collections.shuffle(sensorNodes);
				
					
				
				Iterator<SensorNode> q=sensorNodes.iterator();
				while(q.hasNext()){
					SensorNode node=q.next();
					// Policy 1 is sum-product, 2 best response, 3 DSA. Any other value only prints
					// a message, but message counters are still read.
					if(policy==1)
						node.performSumProduct(scheduleOutgoingMessages);
					else if(policy==2){
						SensorNodeStateMap stateMap=new SensorNodeStateMap(node.getNeighbours());
						node.performBestResponse(stateMap,scheduleOutgoingMessages);
					
					}
					else if(policy==3)
						node.performDSA();
					else
						System.out.println("Not Implemented Policy!!!!");
					
					messages+=node.getMessagesSent();
					messagesLoss+=node.getMessagesLoss();
				
				}
				
				// Agents exchange the information with the neighbours
				if(scheduleOutgoingMessages){
					
					// Every policy except 2 and 3 applies incoming messages. Policies 2 and 3
					// update neighbour state estimates instead.
					if(policy!=3 && policy!=2){
						Iterator<SensorNode> q1=sensorNodes.iterator();
						
						while(q1.hasNext())
							q1.next().updateIncomingMessages();
					}
					else{
						Iterator<SensorNode> q1=sensorNodes.iterator();
						while(q1.hasNext()){
							SensorNode node=q1.next();
							node.updateNeighbouringSensorNodeStateEstimation();
						}
					}
				}
				
			}
			
			long timeFinished=System.currentTimeMillis(); 
			calculateConflicts();
			
		
			
			
			
			String resFile="output";
			// Without parsing, results go to the file "output" in the working directory.
			if(parseFileName){
				resFile=createFileName(filename, policy,i);
		
			}

			try{
			    BufferedWriter out = new BufferedWriter(new FileWriter(resFile));
			    out.write(results.toString());
			    out.close();
			}
			catch (IOException e)
			{
			    System.out.println("Exception in file writing"+e);
			 
			}
			
			
			System.out.println(results);
			
			
			// Print the final number of conflicts
			System.out.println("Final Conflicts = "+conflicts+" "+(timeFinished-timeInit));
		}

		
	}
	
	/**
	 * Fields are taken by position from the dash and underscore separated file name. A name with
	 * too few fields throws NoSuchElementException.
	 */
	public String createFileName(String filename, int policy,int i){
		String res=null,policyName="unknown";
		
		if(policy==1)
			policyName="smStable";
		else if(policy==2)
			policyName="br";
		else if(policy==3)
			policyName="dsaNV"+SensorNode.ACTIVATION_THRESHOLD;
		
		
		
		
		if(adoptProblem){
			StringTokenizer t=new StringTokenizer(filename);
			String token=t.nextToken("-");
			token=t.nextToken("-");
			token=t.nextToken("_");
			String agNum=token;
			token=t.nextToken("_");
			String colNum=token;
			token=t.nextToken("_");
			String avgConn=token;
			token=t.nextToken("r");
			token=t.nextToken("\n");
			String grNum=token;
			
	
			res=resultsDir+"results-"+policyName+"r"+i+"-"+"adoptGraph"+agNum+"-"+colNum+"-"+avgConn+"-g"+grNum+"-msgLoss-"+SensorNode.MESSAGE_LOSS_THRESHOLD+".dat";
		}
		else{
	
			StringTokenizer t=new StringTokenizer(filename);
			String token=t.nextToken("-");
			token=t.nextToken("-");
			token=t.nextToken("-");
			String agNum=token;
			token=t.nextToken("-");
			token=t.nextToken("-");
			String colNum=token;
			token=t.nextToken("-");
			String avgConn=token;
			token=t.nextToken("-");
			token=t.nextToken("-");
			token=t.nextToken("r");
			token=t.nextToken(".");
			String grNum=token;
			
	
			res=resultsDir+"results-"+policyName+"r"+i+"-"+"sumMaxGraph-"+agNum+"-"+colNum+"-"+avgConn+"-g"+grNum+"-msgLoss-"+SensorNode.MESSAGE_LOSS_THRESHOLD+".dat";
		
		
	}
		return res;
	}
	
	
	public String toString(){
		String res="NumberOfNodes "+numberOfAgents+"\n"+
		 "NumberOfColors "+numberOfColours+" \n"+
		 "NodesColorMap{ \n";
		
		// Prints each node's current state; HashMap iteration order is unspecified.
		for(Iterator<SensorNode> i=initialColourMap.keySet().iterator();i.hasNext();){
			SensorNode sn=i.next();
			res+="( "+sn.getIndex()+" , "+sn.getCurrentState()+" ) ";
	    }
		
		res+=" \n}\n";
		res+="Edges {\n";
		
		for(Iterator<SensorNode> i=neighbourMap.keySet().iterator();i.hasNext();){
			SensorNode sn=i.next();
			ArrayList<SensorNode> neighbours=neighbourMap.get(sn);
			for(Iterator<SensorNode> j=neighbours.iterator();j.hasNext();){
				SensorNode neighbour=j.next();
				res+="< "+sn.getIndex()+" , "+neighbour.getIndex()+" > ";
			}
			
			res+="\n";
		}
		
		
		res+="}\n";
		res+="InitialNodesColourMap{";
		
		for(Iterator<SensorNode> i=initialColourMap.keySet().iterator();i.hasNext();){
			SensorNode sn=i.next();
			res+="( "+sn.getIndex()+" , "+initialColourMap.get(sn)+" ) ";
	    }
		res+="}\n";
		
		
		return res;
		
	}
	
	
	public void saveGraph(String filename){
		try{
		    BufferedWriter out = new BufferedWriter(new FileWriter(filename));
		    out.write(toString());
		    out.close();
		}
		catch (IOException e)
		{
		    System.out.println("Exception in file writing"+e);
		 
		}
		
	}
	
	
	
	
	
	/**
	 * Loads the colour configuration and the neighbourhood relationships from a
	 * file
	 */
	
	private void loadGraph(String filename) {

		// First of all clear all the stuff!
		neighbourMap.clear();
		// Cleared so that loading again does not add to the previous graph.
		sensorNodes.clear();
		initialColourMap.clear();		

		if(adoptProblem)
			graphManager.readADOPTGraph(filename);
		else
			graphManager.readGraph(filename);
		
		
		
		// From the graphManager we get the colourMap
		HashMap<Integer,Integer> colourMap = graphManager.getColourMap();
		// and the edgeMap 
		HashMap<Integer,HashSet<Integer>> edgeMap = graphManager.getEdgeMap();
		// and the numbers of nodes and colours as read from the file
		numberOfAgents = graphManager.getNumberOfNodes();
		numberOfColours = graphManager.getNumberOfColurs();

		// First we create the sensorNodes and we initialize them with the
		// initial colour
		for (Iterator i = colourMap.keySet().iterator(); i.hasNext();) {
			Integer node = (Integer) i.next();
			SensorNode agent = new SensorNode(numberOfColours, node
					.intValue());
			// Initialize the neighbourhood
			sensorNodes.add(agent);
			neighbourMap.put(agent, new ArrayList<SensorNode>());
			initialColourMap.put(agent, colourMap.get(node));
			agent.setCurrentState(colourMap.get(node).intValue());

		}

		
		
		
		// Then we add the neighbours to each sensorNode
		for (Iterator<SensorNode> i = sensorNodes.iterator(); i.hasNext();) {
			SensorNode sensor = i.next();
			// Get the list of neighbours for this sensorNode as given in the
			// edgeMap
			HashSet<Integer> edgeList = edgeMap.get(sensor.getIndex());
			// OK, add it only if it is not null
			if (edgeList != null) {
				// For each one of the neighbours
				for (Iterator j = edgeList.iterator(); j.hasNext();) {
					// Get the sensorNode as represented by the Integer
					Integer neighbourNode = (Integer) j.next();
					// Neighbours follow edgeMap exactly as read, in whatever direction the file
					// lists them.
					SensorNode neighbourSensor = Utilities.getSensorByIndex(neighbourNode, sensorNodes);
					// Add it to the neighbourMap of this sensorNode
					neighbourMap.get(sensor).add(neighbourSensor);
				}

			}
		}

		// Set the link to the neighbouring nodes
		for(Iterator<SensorNode> i=sensorNodes.iterator();i.hasNext();){
			SensorNode sensor=i.next();
			sensor.setNeighbouringSensorNodes(neighbourMap.get(sensor));
			sensor.initNeighbouringSensorNodeStateEstimation(neighbourMap.get(sensor));			
			sensor.setNeighbouringSensorNodeStateEstimation(neighbourMap.get(sensor));
			
		}

		
		
		// Calculate the conflicts from the actual configuration
		calculateConflicts();	
		System.out.println("graph manager \n"+graphManager.toString());
		// Overwrites this fixed file in the working directory on every load.
		saveGraph("outGraphSimulation1.dat");
		
	
	}
	
	
	/**
	 * Counts the number of edges with the same colour on the two endpoints
	 */
	private void calculateConflicts(){
		conflicts=0;
		for(Iterator<SensorNode> i=sensorNodes.iterator();i.hasNext();){
			SensorNode node=i.next();
			ArrayList<SensorNode> neighbours= neighbourMap.get(node);
			
			// For all neighbours; each edge is counted twice
			for(Iterator<SensorNode> j=neighbours.iterator();j.hasNext();){
				SensorNode anotherNode=j.next();
				if(node.getCurrentState()==anotherNode.getCurrentState())
					conflicts++;
			}
		}
		// Halving assumes each edge appears in both endpoints' lists. Three same-colour edges
		// listed both ways give 6, halved to 3.
		conflicts/=2;
	}
	
	
	/**
	 * Main
	 */
	public static void main(String[] args){
		
		// Four arguments are needed: file, results directory, loss probability and run index. The
		// policy is always 1.
		if(args.length<4){
			System.out.println("Please specify the name of a file to load, the directory to store the output files and the messagge loss probability");
		}
		else{
		
			System.out.println("Executing on file "+args[0]+" putting results in "+args[1]+", using messagge loss probability "+args[2]);
			run=Integer.parseInt(args[3]);
			new Simulation1(args[0],args[1],args[2],1);
		}
		
		
	}
	
	/**
	 * Arrays of length TIME_HORIZON indexed by step. toString writes one tab-separated line per
	 * step: step, conflicts, messages, lost messages.
	 */
	private class Results{
		
		
		public double[] conflicts;
		public double[] messages;
		public double[] messagesLoss;
		
		public Results(int number){
			conflicts=new double[number];
			messages=new double[number];
			messagesLoss=new double[number];
			
			for(int i=0;i<number;i++)
				conflicts[i]=messages[i]=messagesLoss[i]=0;
			
			
		}
		
		public String toString(){
			String res="";
			
			for(int i=0;i<conflicts.length;i++)
				res+=i+"\t"+conflicts[i]+"\t"+messages[i]+"\t"+messagesLoss[i]+"\n";
			
			return res;
		}
		
	}
	
}
