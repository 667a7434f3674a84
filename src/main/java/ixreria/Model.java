/*
 * Simulates a sensor network on a map of buildings and roads. Sensors are placed in random
 * clusters on buildings, and each road is linked to every sensor whose range reaches its head or
 * tail. Learning passes walk planned routes between buildings, or the segments those routes are on
 * at a given time, and count how often each distinct set of covering sensors is met; each set is
 * keyed as a two-long bitmask, with forward and reverse maps between roads, sensor sets and
 * sensors. coordinate passes those counts and maps, with sensors as integer IDs, to a SingleRunner
 * max-sum run and stores the returned schedules on the sensors. The evaluation methods score each
 * of the NUMBER_OF_ALGORITHMS schedule indices by whether a path's sensors are on at segment start
 * or end times.
 */
package ixreria;

import Runner.SingleRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import belmeTia.OverlappingArea;

import ixreria.pathplanner.AtDestinationGoal;
import ixreria.pathplanner.EuclideanDistanceHeuristic;
import ixreria.pathplanner.IgnoreBlockageCostFunction;
import ixreria.pathplanner.PathPlanner;

public class Model {


	/**
	 * Upper bound for learnCounter: learningComplete divides by it, and learn(double) reports
	 * completion once the counter reaches it.
	 */
	private static final int LEARNING_REPETITION = 1000;
	/**
	 * Number of concurrent random paths that initialisePaths creates; updatePaths keeps the count
	 * by replacing each finished path with a new one.
	 */
	private static final int PATH_NUMBER = 30;
	/**
	 * Added to random_seed on every initialise, so each re-initialisation uses a different but
	 * repeatable seed: the first call seeds with 100, the next with 105.
	 */
	private static final int RANDOM_SEED_STEP = 5;
	
	private Map map;

	
	protected ArrayList<Sensor> sensors;
	private ArrayList<Node> pathNodes;
	private ArrayList<Node> pathStartEndNodes;
	/**
	 * Keys are sensor-set bitmasks from makeKey. Values are counts: road traversals in learn,
	 * learn(double) and learnPath, and steps in which the set was hit in learnEvents. coordinate
	 * hands this map to SingleRunner as the area values.
	 */
	private HashMap<OverlappingArea, Integer> overlappingAreasToActualAreaMap;
	/**
	 * The stored list is the same ArrayList held in roadToSensorsMap for the road that first
	 * produced the key, not a copy.
	 */
	private HashMap<OverlappingArea, ArrayList<Sensor>> overlappingAreaToSensorsMap;
	private HashMap<Sensor, ArrayList<OverlappingArea>> sensorsToOverlappingAreasMap;
	/**
	 * Holds only roads that a learning pass has crossed and that have covering sensors, so the
	 * evaluation methods skip roads that were never learned.
	 */
	private HashMap<Road, OverlappingArea> roadToOverlappingAreaMap;
	/**
	 * Filled once in initialiseSensors. Roads with no sensor in range have no entry, which is why
	 * lookups here are null-checked.
	 */
	private HashMap<Road, ArrayList<Sensor>> roadToSensorsMap;
	private HashMap<Sensor, ArrayList<Road>> sensorToRoadsMap;
	
	//different experiments parameters
	protected int NUMBER_OF_SENSORS = 30;
	/**
	 * Size of each placement cluster in initialiseSensors and the slot count given to the
	 * SingleRunner evaluator. fillSensorSchedules(String) overwrites it from the file.
	 */
	protected int NUMBER_OF_TIMESLOTS = 3;
	protected int PATH_PLANNING_REPETITIONS = 500;
	protected int PATH_TESTING_REPETITIONS = 500;
	/**
	 * Each index from 0 up to this value is passed to Sensor.getState as the schedule to test, and
	 * it sizes every per-algorithm result array.
	 */
	protected int NUMBER_OF_ALGORITHMS = 4;
	protected Random random;
	protected  long random_seed = 95;

	protected ArrayList<Path> listOfPaths;
	private PathPlanner pathPlanner;
	private Building[] allBuilding;
	
	private String filename = "sensorAreas.txt";
	private String scheduleFileName = "schedulesMS.txt";
	private int[] totals;
	/**
	 * Sized from NUMBER_OF_ALGORITHMS when the field initialisers run, and accumulated by
	 * evaluateSchedules across calls; reset does not clear it.
	 */
	private int[] scheduleValues = new int[NUMBER_OF_ALGORITHMS];
	private int learnCounter = 0;
	/**
	 * Null until coordinate runs; coordinateComplete relies on that to report 0.
	 */
	private SingleRunner singleRun;
	/**
	 * For each tracked path, maps an algorithm index to that path's detection delay, or to null
	 * when the path is never detected under that schedule.
	 */
	private HashMap<Path, HashMap<Integer, Double>> detectedPaths;

	/**
	 * Passed unchanged to SingleRunner.createEvaluator in coordinate.
	 */
	private double lambdaA = 1;
	private double lambdaD = 1;


	

	/**
	 * The collections, allBuilding and random must exist before initialise runs, because
	 * initialise clears the maps and then places sensors and plans paths from random building
	 * picks.
	 */
	public Model(Map map) {
		this.map = map;
		sensors = new ArrayList<Sensor>();
		pathNodes = new ArrayList<Node>();
		pathStartEndNodes = new ArrayList<Node>();
		overlappingAreasToActualAreaMap = new HashMap<OverlappingArea, Integer>();
		overlappingAreaToSensorsMap = new HashMap<OverlappingArea, ArrayList<Sensor>>();
		sensorsToOverlappingAreasMap = new HashMap<Sensor, ArrayList<OverlappingArea>>();
		roadToOverlappingAreaMap = new HashMap<Road, OverlappingArea>();
		roadToSensorsMap = new HashMap<Road, ArrayList<Sensor>>();
		sensorToRoadsMap = new HashMap<Sensor, ArrayList<Road>>();
		detectedPaths = new HashMap<Path, HashMap<Integer, Double>>();
		
		// Plans routes with a Euclidean distance heuristic, a cost function that ignores
		// blockages, and a goal of reaching the destination.
		pathPlanner = new PathPlanner(new EuclideanDistanceHeuristic(), new IgnoreBlockageCostFunction(), new AtDestinationGoal());
		allBuilding = map.getBuildings().toArray(new Building[0]);
		// Left unseeded here; initialise sets the seed before any value is drawn.
		random = new Random(); 
		
		initialise();
	}

	/**
	 * Clears learning progress, per-sensor state and detection records, but keeps sensor
	 * placement, the learned area maps and listOfPaths. Existing paths lose their detectedPaths
	 * entries, so only paths created afterwards count in the detection averages.
	 */
	public void reset() {
		learnCounter = 0;
		for (Sensor sensor : sensors) {
			sensor.reset();
		}

		detectedPaths.clear();
	}

	/**
	 * Rebuilds the whole scenario: it empties every map, frees the buildings, reseeds, then places
	 * sensors and creates paths.
	 */
	public void initialise() {
		learnCounter = 0;
		Sensor.sensorCounter = 0;
		sensors.clear();
		pathNodes.clear();
		pathStartEndNodes.clear();
		overlappingAreasToActualAreaMap.clear();
		overlappingAreaToSensorsMap.clear();
		sensorsToOverlappingAreasMap.clear();
		roadToOverlappingAreaMap.clear();
		roadToSensorsMap.clear();
		sensorToRoadsMap.clear();


		detectedPaths.clear();
		// initialiseSensors only picks buildings whose sensor is null, so placements from an
		// earlier run must be removed first.
		for (Building building : map.getBuildings()) {
			building.setSensor(null);
		}
		
		
		random_seed += RANDOM_SEED_STEP;
		random.setSeed(random_seed);

		// Sensors and road links must exist before paths are created, because createRandomPath
		// computes detection times from roadToSensorsMap.
		initialiseSensors();
		initialisePaths();


	}

	/**
	 * Each path starts at a random time in [0, 1), plus up to 0.1 added in createRandomPath, and
	 * is registered in detectedPaths as it is created.
	 */
	public void initialisePaths() {
		
		listOfPaths = new ArrayList<Path>();
		for (int i = 0; i < PATH_NUMBER; i++) {
			
			Path p = createRandomPath(random.nextDouble());
			listOfPaths.add(p);			
		}
		
	}

	/**
	 * First prints the learned counts summed by sensor-set size; for example, two 2-sensor areas
	 * with counts 3 and 5 print "2 : 8". Then it runs max-sum over the learned areas and copies
	 * the resulting schedules onto the sensors.
	 */
	public void coordinate(int neighboursNumber, int coordinationTimeHorizon) {
		HashMap<Integer, Integer> sum = new HashMap<Integer, Integer>();
		for(OverlappingArea overlappingArea : this.overlappingAreasToActualAreaMap.keySet()) {
			// Every key of the count map also has a sensor list, because every learning method
			// inserts into both maps together when an area is first seen.
			if(sum.keySet().contains(this.overlappingAreaToSensorsMap.get(overlappingArea).size())) {
				sum.put(this.overlappingAreaToSensorsMap.get(overlappingArea).size(), sum.get(this.overlappingAreaToSensorsMap.get(overlappingArea).size()) + overlappingAreasToActualAreaMap.get(overlappingArea));
				
			} else {
				sum.put(this.overlappingAreaToSensorsMap.get(overlappingArea).size(), overlappingAreasToActualAreaMap.get(overlappingArea));
			}
		}
		System.out.println();
		for(Integer number : sum.keySet()) {
			System.out.println(number+" : "+sum.get(number));
		}
		
		singleRun = new SingleRunner();
		singleRun.createSensorManager(1.0);
		singleRun.setSensors(NUMBER_OF_SENSORS);
		singleRun.createEvaluator(lambdaA, lambdaD, NUMBER_OF_TIMESLOTS);
		singleRun.setAreasMap(overlappingAreasToActualAreaMap);
		// SingleRunner is given sensor IDs instead of Sensor objects, so each area's sensor list
		// is translated into an ID list.
		HashMap<OverlappingArea, List<Integer>> overlappingAreasToSensorIdsMap = new HashMap<OverlappingArea, List<Integer>>();
		for(OverlappingArea ovlArea : overlappingAreaToSensorsMap.keySet()) {
			ArrayList<Sensor> sensorList = overlappingAreaToSensorsMap.get(ovlArea);
			ArrayList<Integer> sensorIdList = new ArrayList<Integer>();
			for(Sensor sensor : sensorList) {
				sensorIdList.add(sensor.getID());
			}
			overlappingAreasToSensorIdsMap.put(ovlArea, sensorIdList);
		}
		singleRun.setAreasToSensorsMap(overlappingAreasToSensorIdsMap);
		
		// Sensors that appear in no learned area get no entry in this ID map.
		HashMap<Integer, List<OverlappingArea>> sensorIdsToOverlappingAreasMap = new HashMap<Integer, List<OverlappingArea>>();
		for(Sensor sensor : sensorsToOverlappingAreasMap.keySet()) {
			sensorIdsToOverlappingAreasMap.put(sensor.getID(), sensorsToOverlappingAreasMap.get(sensor));
		}
		singleRun.setSensorsToAreasMap(sensorIdsToOverlappingAreasMap);
		
		
		singleRun.runMaxSum(neighboursNumber, coordinationTimeHorizon);

		fillSensorSchedules(singleRun.getSchedules());
		
	}
	
	

	/**
	 * Row index is the sensor ID. Each row is stored as the MAX_SUM schedule of the sensor with
	 * that ID. Rows with no matching sensor are ignored, and sensors whose ID is not below
	 * schedules.length keep their previous schedule.
	 */
	private void fillSensorSchedules(boolean[][] schedules) {
		for(int id = 0; id < schedules.length; id++) {
			for(Sensor sensor : sensors) {
				if(sensor.getID() == id) {
					sensor.setSchedule(Sensor.MAX_SUM, schedules[id]);
				}
			}
		}
		
	}

	/**
	 * For each current path and each algorithm, it counts the distinct learned areas on the path
	 * that have at least one sensor on at a segment's start or end time, and adds that count to
	 * scheduleValues.
	 */
	public void evaluateSchedules(double time) {
		
		
		for(Path testPath : listOfPaths) {
		
			
			for (int j = 0; j < this.NUMBER_OF_ALGORITHMS; j++) {
				
				ArrayList<OverlappingArea> overlappingAreas = new ArrayList<OverlappingArea>();
				for (PathSegment pathSegment : testPath.getPathSegments()) {
					
					// Only roads recorded during learning map to an area. Such roads always have a
					// sensor list, so the lookup below is never null.
					OverlappingArea overlappingArea = this.roadToOverlappingAreaMap.get(pathSegment.getRoad());
					if (overlappingArea != null) {
						System.out.println("ovl found");
						for (Sensor sensor : this.roadToSensorsMap.get(pathSegment.getRoad())) {
							if ((sensor.getState(j, pathSegment.getStartTime()))
									|| (sensor.getState(j, pathSegment.getEndTime()))) {
								
								
								// Several roads can share one sensor set. Counting each area once
								// means two such roads on one path add 1, not 2.
								if (!overlappingAreas.contains(overlappingArea)) {
									overlappingAreas.add(overlappingArea);
								}
								
							}
						}
					}

				}
				scheduleValues[j] += overlappingAreas.size();
			}
		}
		
		
	}
	
	/**
	 * Builds PATH_TESTING_REPETITIONS fresh random paths and scores each algorithm per path in the
	 * same way as evaluateSchedules. Each test path is also registered in detectedPaths by
	 * createRandomPath.
	 */
	private int[][] evaluteSchedules() {
		int[][] results = new int[PATH_TESTING_REPETITIONS][NUMBER_OF_ALGORITHMS];
		
		for(int i = 0; i < PATH_TESTING_REPETITIONS; i++) {
			Path testPath = createRandomPath(random.nextDouble());
			for(int j = 0; j < NUMBER_OF_ALGORITHMS; j++) {
				ArrayList<OverlappingArea> overlappingAreas = new ArrayList<OverlappingArea>();
				for (PathSegment pathSegment : testPath.getPathSegments()) {
					
					OverlappingArea overlappingArea = this.roadToOverlappingAreaMap.get(pathSegment.getRoad());
					if (overlappingArea != null) {
						for (Sensor sensor : this.roadToSensorsMap.get(pathSegment.getRoad())) {
							if ((sensor.getState(j, pathSegment.getStartTime()))
									|| (sensor.getState(j, pathSegment.getEndTime()))) {

								if (!overlappingAreas.contains(overlappingArea)) {
									overlappingAreas.add(overlappingArea);
								}
								
							}
						}
					}

				}
				results[i][j] = overlappingAreas.size();
				
			}
			
			// Prints progress every 100 paths.
			if((i % 100) == 0) {
				System.out.println(i);
			}
		}
		return results;
		
	}

	/**
	 * Expects a first line "timeslots,sensors" and then one "id,slot" line per sensor. The two
	 * counts overwrite the fields before the rows are read. Any error, such as a missing file, a
	 * bad number or too few lines, is caught and printed, and schedules set before the error stay
	 * in place.
	 */
	private void fillSensorSchedules(String filename) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(filename)));
			String line = reader.readLine();
			StringTokenizer tokenizer = new StringTokenizer(line, ",");
			NUMBER_OF_TIMESLOTS = Integer.parseInt(tokenizer.nextToken());
			NUMBER_OF_SENSORS = Integer.parseInt(tokenizer.nextToken());
				
			for (int i = 0; i < NUMBER_OF_SENSORS; i++) {
				line = reader.readLine();
				tokenizer = new StringTokenizer(line, ",");
				int id = Integer.parseInt(tokenizer.nextToken());
				int slot = Integer.parseInt(tokenizer.nextToken());
				for (Sensor sensor : this.sensors) {
					if (sensor.getID() == id) {
						sensor.setSchedule(Sensor.MAX_SUM, slot);
					}
				}
				
			}
		} catch (Exception e) {
			System.out.println("Problem reading schedule file.");
		}
		
		
	}

	/**
	 * Writes three sections: a header "timeslots,sensors,areaCount"; one "l1,l2,value" line per
	 * area with the count scaled by 100000 and truncated to int; one "l1,l2,id,..." line listing
	 * each area's sensor IDs; then one "id,l1,l2,l1,l2,..." line listing each sensor's areas.
	 */
	private void writeAreasToFile() {
		try {

			PrintWriter out = new PrintWriter(new File(filename));
			out.println(NUMBER_OF_TIMESLOTS + "," + NUMBER_OF_SENSORS + ","
					+ this.overlappingAreasToActualAreaMap.size());
			for (OverlappingArea overlappingArea : this.overlappingAreasToActualAreaMap
					.keySet()) {
				out.println(overlappingArea.getL1() + ","
						+ overlappingArea.getL2() + ","
						+ (int) (100000.0 * this.overlappingAreasToActualAreaMap
								.get(overlappingArea)));
			}

			for (OverlappingArea overlappingArea : this.overlappingAreasToActualAreaMap
					.keySet()) {
				out.print(overlappingArea.getL1() + ","
						+ overlappingArea.getL2() + ",");
				// count tracks the position in the list so a comma goes between items and a
				// newline goes after the last one.
				int count = 1;
				for (Sensor sensor : this.overlappingAreaToSensorsMap
						.get(overlappingArea)) {
					out.print(sensor.getID());
					if (count < this.overlappingAreaToSensorsMap.get(
							overlappingArea).size()) {
						out.print(",");
					} else {
						out.println();
					}
					count++;
				}
			}

			for (Sensor sensor : this.sensorsToOverlappingAreasMap.keySet()) {
				out.print(sensor.getID() + ",");
				int count = 1;
				for (OverlappingArea overlappingArea : this.sensorsToOverlappingAreasMap
						.get(sensor)) {
					out.print(overlappingArea.getL1() + ","
							+ overlappingArea.getL2());
					if (count < this.sensorsToOverlappingAreasMap.get(sensor)
							.size()) {
						out.print(",");
					} else {
						out.println();
					}
					count++;
				}
			}

			out.close();

		} catch (Exception e) {
			System.out.println("Problem writing file.");
			System.out.println(e);
			System.out.println(e.getStackTrace());
		}

	}

	

	/**
	 * Offline training on planned routes, each starting at time 0. It runs at least
	 * PATH_PLANNING_REPETITIONS times and keeps going while any sensor still belongs to no learned
	 * area, so it ends only once every sensor has been reached. It does not change learnCounter.
	 */
	public void learn() {
		
		int repetitions = 0;
		while (repetitions < PATH_PLANNING_REPETITIONS
				|| this.sensorsToOverlappingAreasMap.keySet().size() < sensors.size()) {

			// Start and end buildings must differ, which needs at least two buildings for the
			// inner loop to finish.
			int start = random.nextInt(this.allBuilding.length);
			int end = random.nextInt(this.allBuilding.length);
			while (end == start) {
				end = random.nextInt(this.allBuilding.length);
			}
			
			Building startBuilding = this.allBuilding[start];
			Building endBuilding = this.allBuilding[end];

	

			ArrayList<Node> path = pathPlanner.plan(startBuilding,
					endBuilding, new ArrayList<Node>(), this.map);
			Path trainingPath = new Path(0, path, map);
			for (Road road : trainingPath.getRoads()) {
				ArrayList<Sensor> sensorList = this.roadToSensorsMap.get(road);
				if (sensorList != null) {
					OverlappingArea overlappingArea = makeKey(sensorList);
					Integer area = this.overlappingAreasToActualAreaMap
							.get(overlappingArea);
					// The first visit of a sensor set records the sensor list and each sensor's
					// back-link. Later visits add 1, so the value counts the road traversals seen
					// for that set. Every road crossed is entered in roadToOverlappingAreaMap.
					if (area == null) {
						this.overlappingAreasToActualAreaMap.put(
								overlappingArea, 1);
						this.roadToOverlappingAreaMap.put(road,
								overlappingArea);
						this.overlappingAreaToSensorsMap.put(overlappingArea,
								this.roadToSensorsMap.get(road));
						for (Sensor sensor : this.roadToSensorsMap.get(road)) {
							ArrayList<OverlappingArea> overlappingAreas = this.sensorsToOverlappingAreasMap
									.get(sensor);
							if (overlappingAreas == null) {
								overlappingAreas = new ArrayList<OverlappingArea>();
								this.sensorsToOverlappingAreasMap.put(sensor,
										overlappingAreas);
							}
							
							overlappingAreas.add(overlappingArea);
						}
					} else {
						this.overlappingAreasToActualAreaMap.put(
								overlappingArea, area + 1);
						this.roadToOverlappingAreaMap.put(road, overlappingArea);
					}
				}
			}
				// Prints progress every 100 planned routes.
				if((repetitions % 100) == 0) {
					System.out.println(repetitions);
				}
			 repetitions++;
		}
	}

	
	
	/**
	 * Places NUMBER_OF_SENSORS / NUMBER_OF_TIMESLOTS clusters, using integer division, with
	 * NUMBER_OF_TIMESLOTS sensors each: 30/3 gives 10 clusters of 3. Cluster centres lie in the
	 * middle 80% of the map bounds. For example, with an x range of 1000, a centre lies 100 to 900
	 * from minX and a sensor lies within 100 of its centre.
	 */
	protected void initialiseSensors() {
		double x_range = this.map.getMaxX() - this.map.getMinX();
		double y_range = this.map.getMaxY() - this.map.getMinY();
		 for (int i = 0; i < this.NUMBER_OF_SENSORS / this.NUMBER_OF_TIMESLOTS; i++) {
			 //Randomly select center of sensor coverage
			 double xc = this.map.getMinX() + (0.1 + (0.8 * this.random.nextDouble())) * x_range;
			 double yc = this.map.getMinY() + (0.1 + (0.8 * this.random.nextDouble())) * y_range;
			 for (int j = 0; j < this.NUMBER_OF_TIMESLOTS; j++) {
				 double x = xc - (x_range / 10) + (this.random.nextDouble() * x_range / 5);
				 double y = yc - (y_range / 10) + (this.random.nextDouble() * y_range / 5);   
				 // Range is 5% to 15% of the x extent, so 50 to 150 for an extent of 1000. The
				 // constructor call below truncates it to a long.
				 double range = x_range * ((0.05 + 0.1 * this.random.nextDouble()));
				
				 Building closestBuilding = null;
				double minimumDistance = Double.MAX_VALUE;
				 // Snaps the sensor to the nearest building that has no sensor yet. This needs at
				 // least as many buildings as sensors, otherwise closestBuilding stays null.
				 for (Building building : this.map.getBuildings()) {
					 if (building.getSensor() == null) {
						 double distance = this.map.getDistance(x, y, building);
						 if (distance < minimumDistance) {
							 minimumDistance = distance;
							 closestBuilding = building;
						 }
					 }
				 }
				 Sensor sensor = new Sensor(closestBuilding, (long)range);
				 closestBuilding.setSensor(sensor);
				 sensor.initialiseState(this.random, this.NUMBER_OF_TIMESLOTS);
				 this.sensors.add(sensor);								
			 }
	     }
		
		 // A road counts as covered by a sensor when its head or its tail is in that sensor's
		 // range. Both directions of the link are recorded, and each road-sensor pair is visited
		 // once, so lists hold no duplicates.
		 for (Road road : this.map.getRoads()) {
			 for (Sensor sensor : this.sensors) {	
				if (sensor.insideRange(road.getHead(), map)
						|| sensor.insideRange(road.getTail(), map)) {
					ArrayList<Road> roadList = this.sensorToRoadsMap.get(sensor);
					if (roadList == null) {
						roadList = new ArrayList<Road>();
						this.sensorToRoadsMap.put(sensor, roadList);
					}
					roadList.add(road);
					ArrayList<Sensor> sensorList = this.roadToSensorsMap.get(road);
					if (sensorList == null) {
						sensorList = new ArrayList<Sensor>();
						this.roadToSensorsMap.put(road, sensorList);
					}
					sensorList.add(sensor);					
				
				}
			}
		 }
		 
		 
		 
	}
	

		
		

	/**
	 * Encodes a sensor set as two 64-bit masks: IDs 0 to 63 set bits in l1 and IDs 64 to 127 in
	 * l2. Sensors 3 and 70 give l1 = 8 and l2 = 64. List order does not affect the result, and
	 * keys are distinct only for IDs below 128.
	 */
	private OverlappingArea makeKey(ArrayList<Sensor> sensorList) {
		long l1 = 0, l2 = 0;
		for (Sensor sensor : sensorList) {
			// Long.lowestOneBit(1) is 1, so this is the single bit that the shift below moves into
			// place.
			long curentLong = Long.lowestOneBit(1);
			if (sensor.getID() < 64) {
				l1 += curentLong << sensor.getID();
			} else {
				l2 += curentLong << (sensor.getID() - 64);
			}
		}
		return new OverlappingArea(l1, l2);
	}	

	 /**
	  * Returns the live list held by the model, not a copy.
	  */
	 public ArrayList<Node> getPathNodes() {
		return this.pathNodes;
	 }

	public ArrayList<Node> getPathStartEndNodes() {
		return this.pathStartEndNodes;
	}
	
	public ArrayList<Sensor> getSensors() {
		return sensors;
	}

	/**
	 * Looks for the name as a classpath resource first and falls back to opening it as a file
	 * path.
	 */
	private BufferedReader getReader(String fileName) throws Exception {
		InputStream inputStream = getClass().getClassLoader().getResourceAsStream(fileName);
		if (inputStream == null) {
			return new BufferedReader(new FileReader(fileName));
		} else {
			return new BufferedReader(new InputStreamReader(inputStream));
		}
	}

	public int[] getTotals() {
		return totals;
	}

	public void update(double time) {
		
		updatePaths(time);

		
	}
	
	/**
	 * Finished paths are collected first and swapped out after the loop, because changing
	 * listOfPaths while iterating over it would fail. Each finished path loses its detection
	 * record and is replaced by a new one starting near the given time, so the number of paths
	 * stays the same.
	 */
	private void updatePaths(double time) {
		ArrayList<Path> pathsToRemove = new ArrayList<Path>();
		ArrayList<Path> pathsToadd = new ArrayList<Path>();

			for (Path path : this.listOfPaths) {

				if (path.getPathStatus(time).isAfterEnd()) {
					pathsToRemove.add(path);
					pathsToadd.add(createRandomPath(time));

					this.detectedPaths.remove(path);
				}
			}
			this.listOfPaths.removeAll(pathsToRemove);
			this.listOfPaths.addAll(pathsToadd);
	}
	
	/**
	 * Picks two distinct random buildings and plans a route between them. The result can be an
	 * empty list, which callers handle.
	 */
	public ArrayList<Node> createRandomNodeList(){

	

		int start = random.nextInt(this.allBuilding.length);
		int end = random.nextInt(this.allBuilding.length);
		while (end == start) {
			end = random.nextInt(this.allBuilding.length);
		}

		Building startBuilding = this.allBuilding[start];
		Building endBuilding = this.allBuilding[end];	

		ArrayList<Node> path = pathPlanner.plan(startBuilding,
				endBuilding, new ArrayList<Node>(), this.map);
		return path;
	}
	
	/**
	 * Retries until the planner returns a non-empty route. The start time is the given time plus
	 * up to 0.1. Detection times are fixed now, from the current schedules, so a later coordinate
	 * does not change them for this path.
	 */
	public Path createRandomPath(double time){
	

		//Generating path
		ArrayList<Node> nodeList = createRandomNodeList();
		while(nodeList.isEmpty()) {
			nodeList = createRandomNodeList();
		}
		//Generating new Path with start time 
		Path path = new Path(time + 0.1 * this.random.nextDouble(), nodeList, this.map);
		
		HashMap<Integer, Double> timeList = new HashMap<Integer, Double>();
		this.detectedPaths.put(path, timeList);
		setDetectionTime(path);

		
		return path;
		
	}
	
	/**
	 * Stores one entry per algorithm, with null where the path is never detected.
	 */
	private void setDetectionTime(Path path) {
		for (int alg = 0; alg < NUMBER_OF_ALGORITHMS; alg++) {
			this.detectedPaths.get(path).put(alg, computeDetectiontime(alg, path));
			
		}
		
	}

	/**
	 * Walks the segments in order and stops at the first one with a covering sensor that is on at
	 * the segment's start or end time. It returns that segment's end time minus the path start: a
	 * path starting at 2.0 first hit on a segment ending at 3.5 gives 1.5.
	 */
	private Double computeDetectiontime(int alg, Path path) {
	
		for (PathSegment pathSegment : path.getPathSegments()) {
			ArrayList<Sensor> sensorList = this.roadToSensorsMap
					.get(pathSegment.getRoad());

			if (sensorList != null) {
				for (Sensor sensor : sensorList) {
					if ((sensor.getState(alg, pathSegment.getStartTime()))
							|| (sensor.getState(alg,
									pathSegment.getEndTime()))) {

						return pathSegment.getEndTime() - path.getStartTime();

					}

				}

			}

		}
		return null;

	}

	/**
	 * One learning step over all current paths, using the same update rule as learn(). Because
	 * incrementLearnCounter stops at the cap, every call after the counter reaches
	 * LEARNING_REPETITION also returns true.
	 */
	public boolean learn(double time) {
		
		for (Path trainingPath : listOfPaths) {
			for (Road road : trainingPath.getRoads()) {
				ArrayList<Sensor> sensorList = this.roadToSensorsMap.get(road);
				if (sensorList != null) {
					OverlappingArea overlappingArea = makeKey(sensorList);
					Integer area = this.overlappingAreasToActualAreaMap
							.get(overlappingArea);
					if (area == null) {
						this.overlappingAreasToActualAreaMap.put(
								overlappingArea, 1);
						this.roadToOverlappingAreaMap.put(road, overlappingArea);
						this.overlappingAreaToSensorsMap.put(overlappingArea,
								this.roadToSensorsMap.get(road));
						for (Sensor sensor : this.roadToSensorsMap.get(road)) {
							ArrayList<OverlappingArea> overlappingAreas = this.sensorsToOverlappingAreasMap
									.get(sensor);
							if (overlappingAreas == null) {
								overlappingAreas = new ArrayList<OverlappingArea>();
								this.sensorsToOverlappingAreasMap.put(sensor,
										overlappingAreas);
							}
							
							overlappingAreas.add(overlappingArea);
						}
					} else {
						this.overlappingAreasToActualAreaMap.put(
								overlappingArea, area + 1);
						this.roadToOverlappingAreaMap.put(road, overlappingArea);
					}
				}
			}
		}

		incrementLearnCounter();
		if(learnCounter == LEARNING_REPETITION) {
			return true;
		}
		
		return false;

	}
	
	/**
	 * Applies the learn() update rule to a single path and advances the learning counter by one
	 * step.
	 */
	public void learnPath(Path trainingPath) {
		for (Road road : trainingPath.getRoads()) {
			ArrayList<Sensor> sensorList = this.roadToSensorsMap.get(road);
			if (sensorList != null) {
				OverlappingArea overlappingArea = makeKey(sensorList);
				Integer area = this.overlappingAreasToActualAreaMap
						.get(overlappingArea);
				if (area == null) {
					this.overlappingAreasToActualAreaMap.put(
							overlappingArea, 1);
					this.roadToOverlappingAreaMap.put(road, overlappingArea);
					this.overlappingAreaToSensorsMap.put(overlappingArea,
							this.roadToSensorsMap.get(road));
					for (Sensor sensor : this.roadToSensorsMap.get(road)) {
						ArrayList<OverlappingArea> overlappingAreas = this.sensorsToOverlappingAreasMap
								.get(sensor);
						if (overlappingAreas == null) {
							overlappingAreas = new ArrayList<OverlappingArea>();
							this.sensorsToOverlappingAreasMap.put(sensor,
									overlappingAreas);
						}
						
						overlappingAreas.add(overlappingArea);
					}
				} else {
					this.overlappingAreasToActualAreaMap.put(
							overlappingArea, area + 1);
					this.roadToOverlappingAreaMap.put(road, overlappingArea);
				}
			}
		}
		
		incrementLearnCounter();
	}

	/**
	 * Caps the counter so learningComplete never goes above 1.0.
	 */
	private void incrementLearnCounter() {
		if (this.learnCounter < LEARNING_REPETITION) {
			this.learnCounter++;
		}
		
	}

	/**
	 * Returns the live accumulator array, so later evaluateSchedules calls change what the caller
	 * holds.
	 */
	public int[] getCurrentScheduleValues() {
		
		return this.scheduleValues;
		
		
	}

	/**
	 * Fraction of the learning steps done: a counter of 250 gives 0.25.
	 */
	public double learningComplete() {
		return this.learnCounter / (double) LEARNING_REPETITION;
		
	}

	public double coordinateComplete() {
		if(this.singleRun == null) {
			return 0;
		}
		return this.singleRun.getMaxSumComplete();
		
	}

	public HashMap<OverlappingArea, ArrayList<Sensor>> getOverlappingAreaToSensorsMap() {
		return overlappingAreaToSensorsMap;
	}

	/**
	 * Learns from detection events at one instant. Each path's current segment counts only when
	 * every sensor covering its road is on. Each area hit this step gains exactly 1, however many
	 * paths or roads hit it: three paths on two roads covered by sensors {1, 4} add 1 and map both
	 * roads.
	 */
	public void learnEvents(double time, int algorithm) {

		HashMap<OverlappingArea, HashSet<Road>> hitArea = new HashMap<OverlappingArea, HashSet<Road>>();
		
		for (Path testPath : listOfPaths) {
		
			PathSegment pathSegment = testPath.getPathSegment(time);

			if (pathSegment != null) {
				Road road = pathSegment.getRoad();
				ArrayList<Sensor> sensorList = this.roadToSensorsMap
						.get(road);

				
				
				if (sensorList != null) {

					int onSensors = 0;
					for (Sensor sensor : sensorList) {
						if ((sensor.getState(algorithm,
								pathSegment.getStartTime()))
								|| (sensor.getState(algorithm,
										pathSegment.getEndTime()))) {
							
							onSensors++;
						}
					}
					
					// Requires all covering sensors to be on, unlike the evaluation methods, which
					// accept any one.
					if (onSensors == sensorList.size()) {

						OverlappingArea overlappingArea = makeKey(sensorList);
						
						HashSet<Road> roadSet = null;
						if (!hitArea.containsKey(overlappingArea)) {
							roadSet = new HashSet<Road>();
							roadSet.add(road);
							hitArea.put(overlappingArea, roadSet);

						} else {
							roadSet = hitArea.get(overlappingArea);
							roadSet.add(road);
						}
					}

				}

			}

		}

		for(OverlappingArea ovla : hitArea.keySet()) {
			if(!this.overlappingAreasToActualAreaMap.containsKey(ovla)) {
				this.overlappingAreasToActualAreaMap.put(ovla, 1);
				

				
				
				for(Road road : hitArea.get(ovla)) {
					this.roadToOverlappingAreaMap.put(road, ovla);
					// Repeated for each hit road; those roads share the same sensor set, so the
					// stored list has the same members each time.
					this.overlappingAreaToSensorsMap.put(ovla,
							this.roadToSensorsMap.get(road));
					for (Sensor sensor : this.roadToSensorsMap.get(road)) {
						ArrayList<OverlappingArea> overlappingAreas = this.sensorsToOverlappingAreasMap
								.get(sensor);
						if (overlappingAreas == null) {
							overlappingAreas = new ArrayList<OverlappingArea>();
							this.sensorsToOverlappingAreasMap.put(sensor,
									overlappingAreas);
						}

						// A sensor can be reached through several roads of one area in the same
						// step, so this check keeps its area list free of duplicates.
						if (!overlappingAreas.contains(ovla))
							overlappingAreas.add(ovla);
					}
				}
			} else {
				int previousValue = this.overlappingAreasToActualAreaMap.get(ovla);
				this.overlappingAreasToActualAreaMap.put(ovla, previousValue + 1);
				for (Road road : hitArea.get(ovla))
					this.roadToOverlappingAreaMap.put(road, ovla);
			}
		}

		this.incrementLearnCounter();
		
	}

	public double[] evaluateEvents(double time) {
		// average share of the current paths that are detected at the given time, per algorithm
		
		double[] values = new double[NUMBER_OF_ALGORITHMS];
		for (int j = 0; j < this.NUMBER_OF_ALGORITHMS; j++) {
		
			for (Path testPath : listOfPaths) {
				// A path is on at most one segment at a time, so this set holds 0 or 1 road and
				// each path adds 0 or 1.
				HashSet<Road> detectedRoads = new HashSet<Road>();
				PathSegment pathSegment = testPath.getPathSegment(time);

				if (pathSegment != null) {
					Road road = pathSegment.getRoad();
					ArrayList<Sensor> sensorList = this.roadToSensorsMap
							.get(pathSegment.getRoad());

					if (sensorList != null) {
						for (Sensor sensor : sensorList) {
							if ((sensor.getState(j, pathSegment.getStartTime()))
									|| (sensor.getState(j,
											pathSegment.getEndTime()))) {


								detectedRoads.add(road);
							}
						}
					}
				}
				values[j] += detectedRoads.size();
			}
			// Paths with no segment at this time stay in the denominator as undetected. An empty
			// path list gives NaN.
			values[j] /= listOfPaths.size();

			
		}
		
		return values;
	}
	
	/**
	 * Average detection delay per algorithm over the paths in detectedPaths.
	 */
	public double[] computeEventDetectionTime() {
		
		double[] values = new double[NUMBER_OF_ALGORITHMS];
		for (int j = 0; j < this.NUMBER_OF_ALGORITHMS; j++) {
		
			values[j] = computeAvgPathDetectionTime(j);

			
		}
		
		return values;
	}

	/**
	 * Share of tracked paths detected, per algorithm.
	 */
	public double[] computeDetectedEventsNumber() {

		double[] values = new double[NUMBER_OF_ALGORITHMS];
		for (int j = 0; j < this.NUMBER_OF_ALGORITHMS; j++) {
		
			values[j] = computeAvgDetectedPaths(j);

			
		}
		
		return values;
	}


	/**
	 * Counts the paths with a non-null delay for this algorithm. With no tracked paths, 0/0 in
	 * double arithmetic gives NaN.
	 */
	private double computeAvgDetectedPaths(int algorithm) {
		
		int count = 0;
		for (Path path : this.detectedPaths.keySet()) {
			Double detectedTime = this.detectedPaths.get(path).get(algorithm);
			if (detectedTime!= null) {
				count++;
			}
		}
		
		return (double) count / this.detectedPaths.size();
	}

	/**
	 * Averages only over detected paths. If none are detected, the result is 0.0/0, which is NaN.
	 */
	private double computeAvgPathDetectionTime(int algorithm) {
		double value = 0;
		int count = 0;
		for(Path path: this.detectedPaths.keySet()) {
			
			Double detectedTime = this.detectedPaths.get(path).get(algorithm);
			if(detectedTime != null) {
				value += detectedTime;
				count++;
			}
		}
		return value / count;
	}

}
