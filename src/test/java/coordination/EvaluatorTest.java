package coordination;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import junit.framework.TestCase;

import belmeTia.OverlappingArea;
import belmeTia.Sensor;
import belmeTia.SensorManager;

/**
 * Evaluator's value of schedules: a covered slot is worth the arrival rate, an uncovered one is
 * discounted by the gap to the next covered slot, and each area counts by its size.
 */
public class EvaluatorTest extends TestCase {

	static final double E1 = Math.exp(1) - 1;

	/** Sensors 0 and 1 share area "both" of size 10; sensor 0 alone covers area "only0" of size 5. */
	static SensorManager twoSensors() {
		SensorManager sm = new SensorManager(1.0);
		sm.setSensorNumber(2);
		sm.setSensors(new Sensor[] { new Sensor(0), new Sensor(1) });
		OverlappingArea both = new OverlappingArea(3, 0), only0 = new OverlappingArea(1, 0);
		HashMap<OverlappingArea, Integer> areas = new HashMap<OverlappingArea, Integer>();
		areas.put(both, 10);
		areas.put(only0, 5);
		HashMap<OverlappingArea, List<Integer>> areaSensors = new HashMap<OverlappingArea, List<Integer>>();
		areaSensors.put(both, Arrays.asList(0, 1));
		areaSensors.put(only0, Arrays.asList(0));
		HashMap<Integer, List<OverlappingArea>> sensorAreas = new HashMap<Integer, List<OverlappingArea>>();
		sensorAreas.put(0, new ArrayList<OverlappingArea>(Arrays.asList(both, only0)));
		sensorAreas.put(1, new ArrayList<OverlappingArea>(Arrays.asList(both)));
		sm.setOvlAreasMap(areas);
		sm.setOvlSensorsMap(areaSensors);
		sm.setSensorsToAreaMap(sensorAreas);
		return sm;
	}

	public void testScheduleValueWeighsAreasByGaps() {
		Evaluator ev = new Evaluator(twoSensors(), 3, 1, 1);
		double oneSlot = 1 + Math.exp(-2) * E1 + Math.exp(-1) * E1;
		double twoSlots = 2 + Math.exp(-1) * E1;

		ev.setSchedule(0, new boolean[] { true, false, false });
		ev.setSchedule(1, new boolean[] { true, false, false });
		assertEquals(15 * oneSlot, ev.evaluateSchedules(), 1e-9);

		assertEquals(10 * twoSlots + 5 * oneSlot, ev.evaluateSchedules(1, new boolean[] { false, true, false }), 1e-9);
		assertEquals(10 * twoSlots, ev.evaluateLocalSchedules(1), 1e-9);

		ev.setSchedule(0, new boolean[3]);
		assertEquals(10 * oneSlot + 5 * 3 * Math.exp(-3) * E1, ev.evaluateSchedules(), 1e-9);
	}
}
