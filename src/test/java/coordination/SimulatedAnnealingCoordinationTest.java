package coordination;

import junit.framework.TestCase;

/**
 * Simulated annealing keeps the best schedules it saw, so it never ends below where it started,
 * and reports the run as complete.
 */
public class SimulatedAnnealingCoordinationTest extends TestCase {

	public void testAnnealingKeepsOrImprovesTheValue() {
		Evaluator ev = new Evaluator(EvaluatorTest.twoSensors(), 3, 1, 1);
		ev.setSchedule(0, Utilities.generateSchedule(0, 3));
		ev.setSchedule(1, Utilities.generateSchedule(0, 3));
		double start = ev.evaluateSchedules();
		SimulatedAnnealingCoordination sac = new SimulatedAnnealingCoordination(ev.sm, ev);

		sac.simulatedAnnealing(2000, 100, 0.001);

		assertTrue(ev.evaluateSchedules() >= start);
		assertEquals(1.0, sac.getSimAnnComplete());
	}
}
