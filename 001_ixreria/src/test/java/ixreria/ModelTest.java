package ixreria;

import java.util.HashSet;

import junit.framework.TestCase;

/**
 * The demonstrator's jobs through its Model: learning the overlapping areas, coordinating the
 * sensors with max-sum, and building new layouts.
 */
public class ModelTest extends TestCase {

	public void testLearnThenCoordinateGivesMaxSumSchedules() {
		Model model = new Model(new Map());
		model.learn();
		assertFalse(model.getOverlappingAreaToSensorsMap().isEmpty());

		model.coordinate(3, 50);

		assertEquals(1.0, model.coordinateComplete());
		for (Sensor sensor : model.getSensors()) {
			int active = 0;
			for (boolean on : sensor.state[Sensor.MAX_SUM]) {
				active += on ? 1 : 0;
			}
			assertEquals(1, active);
		}
	}

	public void testNewLayoutsKeepOneSensorPerBuilding() {
		Model model = new Model(new Map());
		for (int i = 0; i < 10; i++) {
			model.initialise();
			HashSet<Building> buildings = new HashSet<Building>();
			for (Sensor sensor : model.getSensors()) {
				assertSame(sensor, sensor.getBuilding().getSensor());
				buildings.add(sensor.getBuilding());
			}
			assertEquals(30, buildings.size());
		}
	}
}
