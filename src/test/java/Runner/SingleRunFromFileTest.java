/*
 * Writes a small scenario to a temporary file and loads it, then checks what the loader put into
 * the sensor manager and evaluator. It then compares each coordination method's result with the
 * best value found by trying every joint state of the three sensors.
 */
package Runner;

import java.io.File;
import java.io.PrintWriter;
import java.util.Arrays;

import junit.framework.TestCase;

import belmeTia.OverlappingArea;
import coordination.Utilities;

/**
 * SingleRunFromFile on a three-sensor chain: sensors 0 and 1 share area 3, sensors 1 and 2 share
 * area 6, and sensor 0 alone covers area 1.
 */
public class SingleRunFromFileTest extends TestCase {

	/**
	 * JUnit 3 builds a new test instance for each test method, so each test gets its own runner.
	 */
	private SingleRunFromFile run = new SingleRunFromFile();

	protected void setUp() throws Exception {
		File file = File.createTempFile("areas", ".txt");
		file.deleteOnExit();
		PrintWriter out = new PrintWriter(file);
		out.print("2,3,3\n3,0,10\n6,0,10\n1,0,5\n3,0,0,1\n6,0,1,2\n1,0,0\n0,3,0,1,0\n1,3,0,6,0\n2,6,0\n");
		out.close();
		run.setFilename(file.getPath());
	}

	public void testScenarioFileIsParsedIntoTheSensorManager() {
		run.loadScenario();

		assertEquals(3, run.sm.getSensorNumber());
		assertEquals(2, run.eval.scheduleLength);
		assertEquals(Integer.valueOf(5), run.sm.getovlAreasMap().get(new OverlappingArea(1, 0)));
		assertEquals(Arrays.asList(1, 2), run.sm.getovlSensorsMap().get(new OverlappingArea(6, 0)));
		assertEquals(Arrays.asList(new OverlappingArea(3, 0), new OverlappingArea(6, 0)), run.sm.getSensorsToAreasMap().get(1));
	}

	public void testCoordinationReachesTheBestSchedules() {
		run.loadScenario();
		double best = 0;
		// Bit sid of states is sensor sid's state, so 0 to 7 covers every joint state; states 5
		// (binary 101) puts sensors 0 and 2 in state 1 and sensor 1 in state 0.
		for (int states = 0; states < 8; states++) {
			for (int sid = 0; sid < 3; sid++) {
				run.eval.setSchedule(sid, Utilities.generateSchedule((states >> sid) & 1, 2));
			}
			best = Math.max(best, run.eval.evaluateSchedules());
		}

		assertEquals(best, run.runSimulatedAnnealing(), 1e-9);
		assertEquals(best, run.runBestResponse(3), 1e-9);
		assertTrue(run.runRandom() <= best);
		// max-sum on this loopy graph may end in any joint state, but always one slot per sensor
		assertTrue(run.runMaxSum(3) <= best + 1e-9);
		assertEquals(1.0, run.getMaxSumComplete());
		for (boolean[] schedule : run.eval.sensorSchedules) {
			assertTrue(schedule[0] != schedule[1]);
		}
	}
}
