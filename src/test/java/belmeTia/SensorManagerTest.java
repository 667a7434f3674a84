/*
 * Lays sensors out as a chain, a circle and at random, then checks which sensors the sampled
 * overlapping areas join and where each layout puts its sensors.
 */
package belmeTia;

import java.util.List;

import junit.framework.TestCase;

/**
 * SensorManager's layouts and the overlapping areas it samples from them.
 */
public class SensorManagerTest extends TestCase {

	public void testChainOverlapsOnlyNeighbours() {
		// This is a static field, so the sample count set here stays for any later test in the
		// same JVM.
		SensorManager.areaSampleIterations = 20000;
		SensorManager sm = new SensorManager(3);
		sm.setSensorNumber(3);
		sm.distributeChain();
		sm.initialiseOvlSensorsMap();

		for (List<Integer> sensors : sm.getovlSensorsMap().values()) {
			assertFalse(sensors.contains(0) && sensors.contains(2));
		}
		assertTrue(sm.getovlSensorsMap().containsKey(new OverlappingArea(3, 0)));
		assertTrue(sm.getSensorsToAreasMap().get(1).contains(new OverlappingArea(6, 0)));
		double total = 0;
		for (double share : sm.getSensorDistribution()) {
			total += share;
		}
		assertEquals(1.0, total, 1e-9);
	}

	public void testCircleAndRandomLayoutsPlaceEverySensor() {
		SensorManager sm = new SensorManager(3);
		sm.setSensorNumber(6);
		sm.setOverlappingRatio(0.5);
		sm.distributeCircle();
		Sensor[] circle = sm.getSensors();
		for (Sensor sensor : circle) {
			// Every circle sensor lies 1/3 from the point (0.5, 0.5).
			assertEquals(1.0 / 3, sensor.distTo(0.5, 0.5), 1e-9);
		}
		assertTrue(circle[0].distTo(circle[1].getX(), circle[1].getY()) < 2 * circle[0].getRange());

		sm.distributeSensors();
		for (Sensor sensor : sm.getSensors()) {
			// distributeSensors replaces the circle layout, and the checks need only an x in [0,
			// 1) and a range of 0.2.
			assertTrue(sensor.getX() >= 0 && sensor.getX() < 1 && sensor.getRange() == 0.2);
		}
	}
}
