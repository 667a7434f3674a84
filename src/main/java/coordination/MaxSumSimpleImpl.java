/*
 * Runs one of three coordination policies over EventDetector agents built from the sensor manager.
 * generateGraph creates one agent per sensor, takes its state from the first active slot of the
 * evaluator's current schedule, and wires up neighbours. runMaxSumCoordination then loops up to
 * the time horizon: each agent acts in shuffled order, deferred messages are optionally delivered,
 * and the evaluator's schedules are rewritten from the agents' states. valueHistory keeps the
 * evaluator score for every round, and stateConvLoop and messageConvLoop record when state or
 * message activity stopped.
 */
package coordination;

import MaxSum.SensorNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belmeTia.Sensor;
import belmeTia.SensorManager;

public class MaxSumSimpleImpl extends MaxSumRunner<SensorNode> {

	// initial state of each agent, restored before every run

	protected HashMap<SensorNode, Integer> initialStateMap;

	protected int scheduleLength = 3;
	protected MaxSumEvaluator ev;

	/**
	 * Hides the parent's field of the same name; simulationStop here reads this one.
	 */
	protected int TIME_WINDOW = 60;

	/**
	 * The first round of the current quiet streak in which no agent changed state; stays at the
	 * horizon if no such round occurs or the streak breaks.
	 */
	public int stateConvLoop;
	/**
	 * Same as stateConvLoop, but counts agents that sent any message.
	 */
	public int messageConvLoop;

	public MaxSumSimpleImpl(SensorManager sm, MaxSumEvaluator ev) {
		this.sm = sm;
		this.ev = ev;
		sensorAgents = new ArrayList<SensorNode>();
		initialStateMap = new HashMap<SensorNode, Integer>();
		neighbourMap = new HashMap<SensorNode, List<SensorNode>>();
		// The length is fixed from the horizon in effect at construction; a run writes indices 0
		// through the horizon.
		valueHistory = new double[getTimeHorizon() + 1];

	}

	/**
	 * For each agent, steps through every joint state of the agent and its neighbours with
	 * EventDetectorStateMap. Each one is stored under a key that maps the agent to that joint
	 * assignment, with the agent's schedule value as the entry, giving one table entry per
	 * enumerated joint state.
	 */
	protected HashMap<HashMap<SensorNode, HashMap<SensorNode, Integer>>, Double> createJointStatesScheduleValuesMap() {

		HashMap<HashMap<SensorNode, HashMap<SensorNode, Integer>>, Double> res = new HashMap<HashMap<SensorNode, HashMap<SensorNode, Integer>>, Double>();

		System.out.println("initialising the big table");
		int count = 0;
		Iterator<SensorNode> sni = sensorAgents.iterator();

		while (sni.hasNext()) {
			SensorNode sn = sni.next();

			ArrayList<SensorNode> neighbourList = new ArrayList<SensorNode>();
			neighbourList.addAll(neighbourMap.get(sn));
			neighbourList.add(sn);
			EventDetectorStateMap currentSensorNodeStates = new EventDetectorStateMap(neighbourList, ev);

			do {
				double scheduleValue = currentSensorNodeStates.getSchedulesValue(sn.getIndex());
				// Copied into a fresh map so the stored key does not share the object returned by
				// getStates.
				HashMap<SensorNode, Integer> currentJointStates = new HashMap<SensorNode, Integer>();
				currentJointStates.putAll(currentSensorNodeStates.getStates());

				HashMap<SensorNode, HashMap<SensorNode, Integer>> currentKey = new HashMap<SensorNode, HashMap<SensorNode, Integer>>();
				currentKey.put(sn, currentJointStates);
				res.put(currentKey, scheduleValue);

			} while (currentSensorNodeStates.incrementStateByOne());

		}

		System.out.println("Done");
		return res;
	}

	/**
	 * The order matters: the graph is rebuilt, then optionally pruned, and only then is the shared
	 * joint-value table built for policy 1, so the table matches the final neighbour sets. After
	 * that, counters are reset and agents go back to their initial states.
	 */
	protected void runMaxSumCoordination(int policy, String filename, boolean scheduleOutgoingMessages,
			double msgLossProb) {

		generateGraph();

		// The field is static, so the threshold applies to every SensorNode in the process.
		SensorNode.MESSAGE_LOSS_THRESHOLD = msgLossProb;

		if (maxNeighbourNumber >= 0) {
			preprocessGraph(maxNeighbourNumber);
		}
		// Create the table of coverage values for each possible joint states of
		// a set of agents

		if (policy == 1) {
			System.out.println("computing joint state map");
			EventDetectorStateMap.jointStatesScheduleValuesMap = createJointStatesScheduleValuesMap();
		}

		loop = 0;
		messages = 0;
		messagesLoss = 0;

		int conflicts = calculateConflicts();
		// Index 0 holds the score before any round runs.
		valueHistory[loop] = ev.evaluateSchedules();

		stateConvLoop = getTimeHorizon();
		messageConvLoop = getTimeHorizon();

		boolean stateConverged = false;
		boolean messageConverged = false;

		// reset every agent to its initial state before iterating
		Iterator<SensorNode> asn = sensorAgents.iterator();
		while (asn.hasNext()) {
			EventDetector node = (EventDetector) asn.next();
			node.setCurrentState(initialStateMap.get(node));
		}

		while (loop < getTimeHorizon()) {

			// A fresh random order each round changes which neighbours' updates an agent sees
			// first.
			Collections.shuffle(sensorAgents);

			int stateChanged = 0;
			int messageChanged = 0;

			Iterator<SensorNode> q = sensorAgents.iterator();
			while (q.hasNext()) {
				EventDetector node = (EventDetector) q.next();

				if (policy == 1) {
					if (node.performSumProduct(scheduleOutgoingMessages)) {
						stateChanged++;
					}
				} else if (policy == 2) {
					// The result of best response is not counted, so under policy 2 stateChanged
					// stays 0 and state convergence is recorded in the first round.
					EventDetectorStateMap stateMap = new EventDetectorStateMap(node.getNeighbours(), ev);
					node.performBestResponse(stateMap, scheduleOutgoingMessages);
				} else if (policy == 3) {

					EventDetectorStateMap stateMap = new EventDetectorStateMap(node.getNeighbours(), ev);
					if (node.performDSA(stateMap, scheduleOutgoingMessages)) {
						stateChanged++;
					}

				} else {
					System.out.println("Not Implemented Policy!!!!");
				}

				if (node.getMessagesSent() != 0)
					messageChanged++;

				messages += node.getMessagesSent();
				messagesLoss += node.getMessagesLoss();

				// Checked after every agent using the counts so far in this round. E.g. if the
				// first agent changes nothing, stateConverged becomes true with stateConvLoop set
				// to this loop; as soon as a later agent changes state, it falls back to the
				// horizon. So the value marks the first round of an unbroken run of quiet rounds.
				if ((stateChanged == 0) && (!stateConverged)) {
					stateConvLoop = loop;
					stateConverged = true;
				}
				if ((stateChanged != 0) && (stateConverged)) {
					stateConverged = false;
					stateConvLoop = getTimeHorizon();
				}

				if ((messageChanged == 0) && (!messageConverged)) {
					messageConvLoop = loop;
					messageConverged = true;
				}
				if ((messageChanged != 0) && (messageConverged)) {
					messageConverged = false;
					messageConvLoop = getTimeHorizon();
				}

			}

			// Deliver the scheduled messages (sum product) or state estimations (best response, DSA)
			if (scheduleOutgoingMessages) {
				// Sum-product and any unrecognised policy flush queued messages; best response and
				// DSA flush queued state estimates instead.
				if ((policy != 3) && (policy != 2)) {
					Iterator<SensorNode> messageIt = sensorAgents.iterator();
					while (messageIt.hasNext()) {
						messageIt.next().updateIncomingMessages();
					}
				} else {
					Iterator<SensorNode> estimateIt = sensorAgents.iterator();
					while (estimateIt.hasNext()) {
						estimateIt.next().updateNeighbouringSensorNodeStateEstimation();
					}
				}
			}
			// update the current schedule of each sensor
			Iterator i = sensorAgents.iterator();
			while (i.hasNext()) {
				SensorNode sn = (SensorNode) i.next();
				// Turns each agent's state into a boolean schedule of the evaluator's length, so
				// the next evaluateSchedules call scores the new states.
				ev.sensorSchedules[sn.getIndex()] = Utilities.generateSchedule(sn.getCurrentState(),
						ev.scheduleLength);
			}

			loop++;
			// The loop counter is incremented first, so after the last round valueHistory[horizon]
			// holds the final score.
			valueHistory[loop] = ev.evaluateSchedules();

			conflicts = calculateConflicts();

		}

		System.out.println("Msg sent for " + policy + " " + messages);
		System.out.println("Msg loss for " + policy + " " + messagesLoss);

		Iterator i = sensorAgents.iterator();
		while (i.hasNext()) {
			SensorNode sn = (SensorNode) i.next();
			// Writes schedules from the final states, which also covers a horizon of 0 where the
			// loop never runs.
			ev.sensorSchedules[sn.getIndex()] = Utilities.generateSchedule(sn.getCurrentState(), ev.scheduleLength);
		}

	}

	/**
	 * Counts ordered neighbour pairs that share a state and halves the total. E.g. mutual
	 * neighbours A and B in the same state add 2, giving 1; a pair listed on one side only, as can
	 * happen after pruning, adds 1, which integer division rounds down to 0.
	 */
	public int calculateConflicts() {
		int count = 0;

		synchronized (sensorAgents) {
			Iterator<SensorNode> i = sensorAgents.iterator();
			while (i.hasNext()) {
				SensorNode node = i.next();
				synchronized (neighbourMap) {
					synchronized (neighbourMap.get(node)) {
						List<SensorNode> neighbours = neighbourMap.get(node);

						Iterator<SensorNode> j = neighbours.iterator();
						while (j.hasNext()) {
							SensorNode anotherNode = j.next();

							if (node.getCurrentState() == anotherNode.getCurrentState()) {
								count++;
							}
						}
					}
				}

			}
		}
		return count / 2;
	}

	/**
	 * True when every value from the current loop back through the last TIME_WINDOW entries equals
	 * the current one; e.g. with a window of 60 at loop 60, indices 60 down to 1 are compared.
	 */
	protected boolean simulationStop(int loop) {

		if (loop < TIME_WINDOW)
			return false;

		double currentValue = valueHistory[loop];
		for (int i = loop; i > loop - TIME_WINDOW; i--) {
			if (currentValue != valueHistory[i]) {
				return false;
			}
		}

		return true;

	}

	/**
	 * Rebuilds everything from scratch. All agents are created first, because the neighbour wiring
	 * looks them up with getSensorByIndex, and a neighbour index with no agent would be added as
	 * null. Each agent is then told its neighbours.
	 */
	public void generateGraph() {

		neighbourMap.clear();
		sensorAgents.clear();
		initialStateMap.clear();

		Map<Integer, Integer> stateMap = extractStateMap();
		Map<Integer, List<Integer>> edgeMap = extractEdgeMap();

		numberOfAgents = sm.getSensorNumber();

		// Copied from the evaluator so agents and the schedules written back use the same length.
		scheduleLength = ev.scheduleLength;

		Iterator i = stateMap.keySet().iterator();
		while (i.hasNext()) {
			Integer node = (Integer) i.next();
			EventDetector agent = new EventDetector(scheduleLength, node, ev);
			sensorAgents.add(agent);
			neighbourMap.put(agent, new ArrayList<SensorNode>());
			initialStateMap.put(agent, stateMap.get(node));
			agent.setCurrentState(stateMap.get(node));
		}

		Iterator<SensorNode> sensorIt = sensorAgents.iterator();
		while (sensorIt.hasNext()) {
			SensorNode sensor = sensorIt.next();
			List<Integer> edgeList = edgeMap.get(sensor.getIndex());
			if (edgeList != null) {
				i = edgeList.iterator();

				while (i.hasNext()) {
					Integer neighbourNode = (Integer) i.next();
					SensorNode neighbourSensor = getSensorByIndex(neighbourNode.intValue());
					neighbourMap.get(sensor).add(neighbourSensor);
				}
			}
		}

		Iterator<SensorNode> dependencyIt = sensorAgents.iterator();
		while (dependencyIt.hasNext()) {
			SensorNode sensor = dependencyIt.next();
			setNeighbouringDependencies(sensor, neighbourMap.get(sensor));
		}

	}

	// tell the agent who its neighbours are and set up its estimation of their states
	@Override
	protected void setNeighbouringDependencies(SensorNode sensor, List<SensorNode> neighbours) {

		// Copied so the agent's list is separate from the neighbourMap list, which preprocessGraph
		// may replace.
		ArrayList<SensorNode> sensorNeighbours = new ArrayList<SensorNode>();
		sensorNeighbours.addAll(neighbours);

		sensor.setNeighbouringSensorNodes(sensorNeighbours);
		sensor.setNeighbouringSensorNodeStateEstimation(sensorNeighbours);

	}

	/**
	 * Same linear scan as the parent's version, returning null for an unknown index.
	 */
	public SensorNode getSensorByIndex(int index) {
		SensorNode res = null;
		Iterator<SensorNode> i = sensorAgents.iterator();

		while (i.hasNext()) {
			res = i.next();
			if (res.getIndex() == index)
				return res;
		}

		return null;
	}

	public void runMaxSumCoordination() {
		runMaxSumCoordination(policy, filename, scheduleOutgoingMessages, msgLossProb);
	}
	
	/**
	 * Uses the first true slot of the sensor's current schedule as its state; e.g. {false, true,
	 * false} gives 1. Returns -1 for an out-of-range id or an all-false schedule.
	 */
	protected int getSensorState(int sid){
		if(sid<0 || sid >= ev.sensorSchedules.length) return -1;
		int res = 0;
		boolean schedule[] = ev.sensorSchedules[sid]; 
		while(res < schedule.length && schedule[res]==false) res++;
		if(res < schedule.length) return res;
		else return -1;
	}

	/**
	 * Keys are positions 0 to n-1 in sm.getSensors(), and they become the agent indices in
	 * generateGraph.
	 */
	protected Map<Integer, Integer> extractStateMap() {
		HashMap<Integer, Integer> res = new HashMap<Integer, Integer>();
		Sensor[] sensors = sm.getSensors();
		for(int i = 0; i < sensors.length;i++){
			int state = getSensorState(i);
			res.put(i, state);
		}
		return res;
	}

}
