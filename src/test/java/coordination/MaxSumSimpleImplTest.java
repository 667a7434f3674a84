package coordination;

import junit.framework.TestCase;

/**
 * Max-sum moves two sensors that share an area out of the slot they both started in.
 */
public class MaxSumSimpleImplTest extends TestCase {

	public void testMaxSumSeparatesConflictingSensors() {
		MaxSumEvaluator ev = new MaxSumEvaluator(new Evaluator(EvaluatorTest.twoSensors(), 3, 1, 1));
		ev.setSchedule(0, Utilities.generateSchedule(0, 3));
		ev.setSchedule(1, Utilities.generateSchedule(0, 3));
		MaxSumSimpleImpl msc = new MaxSumSimpleImpl(ev.sm, ev);
		msc.setTimeHorizon(20);
		msc.generateGraph();
		assertEquals(1, msc.calculateConflicts());

		msc.runMaxSumCoordination();

		assertEquals(0, msc.calculateConflicts());
		assertFalse(Utilities.generateState(ev.sensorSchedules[0]) == Utilities.generateState(ev.sensorSchedules[1]));
	}
}
