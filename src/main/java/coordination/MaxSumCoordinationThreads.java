package coordination;

import MaxSum.SensorNode;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import belmeTia.SensorManager;

import brineVik.SensorThread;

/**
 * Runs Max-Sum with one SensorThread per sensor agent.
 */
public class MaxSumCoordinationThreads extends MaxSumSimpleImpl{

	protected ArrayList<SensorThread> sensorThreads;

	public MaxSumCoordinationThreads(SensorManager sm, MaxSumEvaluator ev) {
		super(sm, ev);
		setTimeHorizon(100);
		sensorThreads = new ArrayList<SensorThread>();
	}
	
	/**
	 *  {@inheritDoc}
	 *  <br></br><br></br>
	 *  Extends the earlier functionality by creating Threads. Threads are started in initNodes(..).
	 */
	public void generateGraph() {
		// These threads are discarded when initNodes clears and rebuilds the list.
		super.generateGraph();
		Iterator<SensorNode> i = sensorAgents.iterator();
		while (i.hasNext()){
			SensorNode sn = i.next();
			SensorThread st = new SensorThread(sn);
			sensorThreads.add(st);
		}
	}
	
	public void runMaxSumCoordination(int policy,String filename,int commDelay) {	
		// Policy 1 selects the sum-product variant, where variable
		// nodes choose their preferred states based on the incoming messages
		// from the function nodes. Policy 2 selects the best response
		// procedure.
		killNodes();
		
		// Threads from a previous run were flagged killed just before the graph and its threads
		// are rebuilt.
		generateGraph();
		
		int loop = 0;
		int messages = 0;
		int messagesLoss = 0;
		BufferedWriter out = null;
		try {			
			// Output goes to "filename-commDelay". If opening fails, out stays null and the run
			// continues without writing.
			out = new BufferedWriter(new FileWriter(filename+"-"+commDelay));
			out.write(neighbourMap+"\n");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		int conflicts = calculateConflicts(); //collisions (mobility support)		
		
		// Slot 0 holds the value of the schedules before coordination starts.
		valueHistory[loop] = ev.evaluateSchedules();
		
		// is used to run in circles until the simulation ends
		int simCycle = 0;
		// Initialize possibly new sensor nodes, start Max-Sum threads
		initNodes(policy,commDelay);	
		System.out.println("simCycle = "+simCycle);
		long time = System.currentTimeMillis(),currTime=time;
	
		// Busy loop. simCycle is the minimum cycle count over all threads, refreshed every 500 ms,
		// so the run ends only once the slowest thread reaches the horizon.
		while (simCycle<this.getTimeHorizon()) { 
			currTime = System.currentTimeMillis();
			conflicts = calculateConflicts(); //collisions (mobility support)	
			
			// poll the slowest thread's cycle count every 500 ms
			if (currTime-time>500){
				simCycle = getSimCycle(sensorThreads);
				time = System.currentTimeMillis();
			}
		}
		
		// Threads are flagged killed before the final states are read.
		killNodes();
		conflicts = calculateConflicts(); //collisions (mobility support)		
		// Set the sensor schedules from the final node states.
		
		synchronized (sensorAgents) {
			Iterator i = sensorAgents.iterator();
			while (i.hasNext()){
				SensorNode sn = (SensorNode)i.next();
				// Each agent's current state becomes its schedule; sensorAgents is locked while
				// iterating.
				ev.sensorSchedules[sn.getIndex()] = Utilities.generateSchedule(sn.getCurrentState(), ev.scheduleLength);	
			}	
		}
		
		
		// Accessing sensor nodes array synchronized
		synchronized (sensorThreads) {
			simCycle = getSimCycle(sensorThreads);
			System.out.println("simCycle = "+simCycle+" tot Cycles = "+this.getTimeHorizon());
		}
			
		System.out.println("Final Confl : "+conflicts);
		
		String cycles = "";
		Iterator<SensorThread> i = sensorThreads.iterator();
		while (i.hasNext()){
			SensorThread node = i.next();
			cycles +=node.cycles+"\t";   
		}
		if (out != null) {
			try {
				out.write(cycles+"\n");				
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		System.out.println("Simulation ended");
		
	}
	
	private int getSimCycle(ArrayList<SensorThread> nodes){
		// An empty list yields Integer.MAX_VALUE, which ends the wait loop at the first poll.
		int minCycle = Integer.MAX_VALUE;
		Iterator i = nodes.iterator();
		while (i.hasNext()){
			SensorThread st = (SensorThread)i.next();
			if (st.cycles < minCycle) minCycle = st.cycles;
		}
		return minCycle;		
	}

	
	
	
	public void initNodes(int policy,int commDelay){
		sensorThreads.clear();
		// Recreates sensor threads. get sensor agents.
		Iterator<SensorNode> i = sensorAgents.iterator();
		while (i.hasNext()){
			SensorNode sn = i.next();
			SensorThread st = new SensorThread(sn);
			sensorThreads.add(st);
		}
		
		Iterator<SensorThread> i1 = sensorThreads.iterator();
		while (i1.hasNext()){
			SensorThread node = i1.next();
			synchronized (node) {
				// Threads not alive are configured and started. Policy 1 sets sum-product, policy
				// 2 best response, and any other value sets neither.
				if (!node.isAlive()){ // node has been killed or not started 
					if (policy==1) node.sumproduct = true;
					else if (policy==2) node.bestresponse = true;
					else System.out.println("Sorry, not impleented policy!!!!");
					node.stateMap = new EventDetectorStateMap(node.sn.getNeighbours(), ev);
					node.scheduleOutgoingMessages = false;
					node.clearStructures();
					node.running = true;			
					node.commmunicationDelay = commDelay;
					node.start();
					node.notifyAll();
				} else {
					// A live thread is only reset and set running, keeping its policy and state
					// map.
					node.clearStructures();
					node.running = true;
					node.notifyAll();
				}		
			}
		}
	}
	
	public void stopNodes(){
		Iterator<SensorThread> i1 = sensorThreads.iterator();
		while (i1.hasNext()){
			SensorThread node = i1.next();
			synchronized (node) {
				// Differs from killNodes only in setting stopped true instead of killed.
				node.running = false;
				node.stopped = true;				
			}
		}
		
	}
	
	public void killNodes(){
		Iterator<SensorThread> i1 = sensorThreads.iterator();
		while (i1.hasNext()){
			SensorThread node = i1.next();
			synchronized (node) {
				node.running = false;
				node.stopped = false;
				node.killed = true;
			}
		}
		
	}
}
