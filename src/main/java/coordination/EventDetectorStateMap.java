package coordination;

import MaxSum.SensorNode;
import MaxSum.SensorNodeStateMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Container class for a set of SensorNode states. The utlity value
 * for the joint state given by the map is specified by the event detector value
 * for the states.
 */
public class EventDetectorStateMap extends SensorNodeStateMap {

	/** Schedule values keyed by sensor node and its joint neighbour states */
	public static HashMap<HashMap<SensorNode,HashMap<SensorNode,Integer>>,Double> jointStatesScheduleValuesMap ;
	// used to evaluate the schedule value for the current states
	protected MaxSumEvaluator ev;
	
	/** 
	 * Constructs the state map from a list of sensor nodes
	 * @param nodes	A list of sensor nodes to be included in the map. 
	 */
	public EventDetectorStateMap(ArrayList<SensorNode> nodes,Evaluator eval){
		super(nodes);
		// Each map wraps the given evaluator in its own MaxSumEvaluator, whose schedules are
		// overwritten on every evaluation.
		ev = new MaxSumEvaluator(eval);
	}
	
	/* 
	 * Evaluates the local schedules of the given sensor under the current states.
	 */	
	public double getSchedulesValue(int id) {
		// Schedules are rebuilt from the current states on every call, so the value follows the
		// map's latest joint state.
		ev.sensorSchedules = generateSchedules();
		return ev.evaluateLocalSchedules(id);
	}
	
	/**
	 * generates the sensor schedules according to the current states.
	 */
	private boolean[][] generateSchedules(){
		// One row per sensor in the manager. Sensors not in this map keep all-false rows, and
		// every node index must be below the sensor count.
		boolean[][] schedules = new boolean[ev.sm.getSensorNumber()][ev.scheduleLength];
		HashMap<SensorNode, Integer> sensorNodeStates = getStates();
		Iterator i = sensorNodeStates.keySet().iterator();
		while (i.hasNext()){
			SensorNode sn = (SensorNode)i.next(); 
			// A negative state selects the off schedule; zero or above selects a generated
			// schedule.
			if (sensorNodeStates.get(sn)>=0)
				schedules[sn.getIndex()] = Utilities.generateSchedule(sensorNodeStates.get(sn), ev.scheduleLength); 
			else schedules[sn.getIndex()] = Utilities.generateOffSchedule(ev.scheduleLength);
		}
		return schedules;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public double getUtility(SensorNode node) {
		// Utility is the local schedule value at the node's index.
		return getSchedulesValue(node.getIndex());
	}
	
}
