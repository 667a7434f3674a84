/*
 * Abstract base for coordinating sensor agents, holding the agent list, a neighbour map and
 * per-run counters. extractEdgeMap makes two sensors neighbours when they share an overlapping
 * area. preprocessGraph can then cut each agent's neighbours down to those sharing the most total
 * area weight, and passes the result to subclasses through setNeighbouringDependencies. Subclasses
 * fill sensorAgents and neighbourMap before preprocessGraph runs, because it reads both.
 */
package coordination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import belmeTia.OverlappingArea;
import belmeTia.Sensor;
import belmeTia.SensorManager;

public abstract class MaxSumRunner<T extends Agent> {

	protected SensorManager sm;
	public double[] valueHistory;
	protected List<T> sensorAgents;

	/**
	 * Puts the higher value first, so after sorting the strongest neighbours are at the front.
	 */
	public class ValuedSensorComparator implements Comparator<ValuedSensor> {
		public int compare(ValuedSensor o1, ValuedSensor o2) {
			return o2.value - o1.value;
		}
	}

	protected int numberOfAgents = 2;
	private int TIME_HORIZON = 300;
	protected Map<T, List<T>> neighbourMap;

	protected int TIME_WINDOW = 60;

	/**
	 * A negative value turns pruning off; MaxSumSimpleImpl calls preprocessGraph only when this is
	 * 0 or more.
	 */
	public int maxNeighbourNumber = -1;

	protected int loop = 0;
	public int messages;
	public int messagesLoss;

	/**
	 * Selects the behaviour in MaxSumSimpleImpl: 1 sum-product, 2 best response, 3 DSA.
	 */
	public int policy = 1;
	/**
	 * Copied into SensorNode.MESSAGE_LOSS_THRESHOLD at the start of each run.
	 */
	public double msgLossProb = -1;

	public String filename = "file";

	public boolean scheduleOutgoingMessages = false;

	/**
	 * Fraction of the horizon completed; e.g. loop 150 of 300 gives 0.5.
	 */
	public double getMaxSumComplete() {
		return (double) loop / TIME_HORIZON;
	}

	public int getMessageCount() {
		return messages;
	}

	public int getMessagesLoss() {
		return messagesLoss;
	}

	public abstract void runMaxSumCoordination();

	public void setTimeHorizon(int th) {
		TIME_HORIZON = th;
	}

	public Map<T, List<T>> getNeighbourMap() {
		return neighbourMap;
	}

	/**
	 * For each sensor, takes the union of the sensor lists of all its areas, so sensors that share
	 * several areas are listed once. Every sensor's area list and every area's sensor list must be
	 * non-null.
	 */
	protected Map<Integer, List<Integer>> extractEdgeMap() {
		Map<Integer, List<Integer>> res = new HashMap<Integer, List<Integer>>();
		Map<Integer, List<OverlappingArea>> sensorToAreas = sm.getSensorsToAreasMap();
		Map<OverlappingArea, List<Integer>> areaToSensors = sm.getovlSensorsMap();

		for (int sid : sensorToAreas.keySet()) {
			List<OverlappingArea> areaList = sensorToAreas.get(sid);
			Set<Integer> s = new HashSet<Integer>();

			Iterator<OverlappingArea> j = areaList.iterator();
			while (j.hasNext()) {
				OverlappingArea areaKey = j.next();
				s.addAll(areaToSensors.get(areaKey));
			}
			// Ensures a sensor is never listed as its own neighbour.
			s.remove(sid);
			ArrayList<Integer> nList = new ArrayList<Integer>(s);
			res.put(sid, nList);
		}

		return res;
	}

	/**
	 * Keeps at most neighboursNumber neighbours per agent, ranked by the summed weight of the
	 * areas they share. E.g. with a limit of 1, a neighbour sharing areas weighted 3 and 4 (total
	 * 7) beats one sharing a single area weighted 5. Agents with no area entry end up with an
	 * empty list.
	 */
	public void preprocessGraph(int neighboursNumber) {

		Map<T, List<T>> reduceNeighbourMap = new HashMap<T, List<T>>();
		Map<Integer, List<OverlappingArea>> sensorToAreas = sm.getSensorsToAreasMap();
		Map<OverlappingArea, Integer> areas = sm.getovlAreasMap();

		for (T sn : sensorAgents) {

			List<OverlappingArea> areaKeyList = sensorToAreas.get(sn.getIndex());
			List<T> neighbourList = new ArrayList<T>();

			if (areaKeyList != null) {
				Set<OverlappingArea> areaKeySet = new HashSet<OverlappingArea>(areaKeyList);

				ArrayList<ValuedSensor> vList = new ArrayList<ValuedSensor>();
				ValuedSensorComparator sc = new ValuedSensorComparator();

				Iterator<T> j = neighbourMap.get(sn).iterator();
				while (j.hasNext()) {
					T nsn = j.next();
					List<OverlappingArea> neighbourAreaKeyList = sensorToAreas.get(nsn.getIndex());
					Set<OverlappingArea> neighbourAreaKeySet = new HashSet<OverlappingArea>(neighbourAreaKeyList);

					Set<OverlappingArea> intersection = new HashSet<OverlappingArea>(areaKeySet);
					intersection.retainAll(neighbourAreaKeySet);

					int value = 0;
					Iterator<OverlappingArea> sit = intersection.iterator();
					while (sit.hasNext()) {
						OverlappingArea akey = sit.next();
						value += areas.get(akey);
					}

					vList.add(new ValuedSensor(nsn.getIndex(), value));

				}

				// Collections.sort is stable, so neighbours with equal value keep their original
				// order.
				Collections.sort(vList, sc);

				for (int index = 0; index < neighboursNumber && index < vList.size(); index++) {

					T nsn = getSensorByIndex(vList.get(index).getId());
					neighbourList.add(nsn);
				}
			}

			reduceNeighbourMap.put(sn, neighbourList);
		}

		// Replaced before the dependencies are re-sent, so each agent receives the pruned list.
		neighbourMap = reduceNeighbourMap;

		Iterator<T> i = sensorAgents.iterator();
		while (i.hasNext()) {
			T sensor = i.next();
			setNeighbouringDependencies(sensor, neighbourMap.get(sensor));
		}

	}

	protected abstract void setNeighbouringDependencies(T sensor, List<T> neighbours);

	/**
	 * Used only as an id/value pair for ranking neighbours.
	 */
	private class ValuedSensor extends Sensor {

		public int value;

		public ValuedSensor(int id, int val) {
			super(id);
			value = val;
		}

		@Override
		public String toString() {
			String res = super.toString();
			res += "V = " + value;
			return res;
		}
	}

	/**
	 * Linear scan; returns null when no agent has the index.
	 */
	public T getSensorByIndex(int index) {
		Iterator<T> i = sensorAgents.iterator();

		while (i.hasNext()) {
			T sensor = i.next();
			if (sensor.getIndex() == index) {
				return sensor;
			}
		}

		return null;
	}

	public int getTimeHorizon() {
		return TIME_HORIZON;
	}
}
