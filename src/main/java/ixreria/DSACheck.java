/*
 * Runs repeated sensor-scheduling experiments on a map and records how often random journeys are
 * detected. For each DSA probability and repetition, the constructor calls runExperiment and then
 * appends the detection counts and average detection times for each schedule column to two result
 * files. runExperiment places sensors on buildings and links each road to the sensors whose range
 * covers one of its ends. It then plans random paths to find overlapping areas, which are groups
 * of sensors sharing roads, and writes them to areas.txt. Finally it runs both solvers, loads
 * their schedules through readSchedule, and tests timed paths against those schedules. All maps
 * are instance fields cleared at the start of each run, and the two result arrays are valid only
 * after runExperiment returns.
 */
package ixreria;

import Runner.SingleRunFromFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;
import java.util.StringTokenizer;

import belmeTia.OverlappingArea;

import ixreria.pathplanner.AtDestinationGoal;
import ixreria.pathplanner.EuclideanDistanceHeuristic;
import ixreria.pathplanner.IgnoreBlockageCostFunction;
import ixreria.pathplanner.PathPlanner;

public class DSACheck {
	
	private Map map;
	private ArrayList<Sensor> sensors;
	/**
	 * Number of training-path road crossings seen for each overlapping area.
	 */
	private HashMap<OverlappingArea, Integer> overlappingAreasToActualAreaMap;
	/**
	 * Sensor list of the first road that produced each key, shared with roadToSensorsMap rather
	 * than copied.
	 */
	private HashMap<OverlappingArea, ArrayList<Sensor>> overlappingAreaToSensorsMap;
	private HashMap<Sensor, ArrayList<OverlappingArea>> sensorsToOverlappingAreasMap;
	/**
	 * Filled only for roads crossed during training; testing skips any road missing here.
	 */
	private HashMap<Road, OverlappingArea> roadToOverlappingAreaMap;
	private HashMap<Road, ArrayList<Sensor>> roadToSensorsMap;
	private HashMap<Sensor, ArrayList<Road>> sensorToRoadsMap;
	
	private DecimalFormat dc = new DecimalFormat("0.0000");
	
	/**
	 * One experiment per entry per repetition, so with one entry each file gains one row per
	 * repetition.
	 */
	private int [] NUMBER_OF_SENSORS = new int [] {60};

	private int NUMBER_OF_TIMESLOTS = 2;
	private int PATH_PLANNING_REPETITIONS = 1000;
	private int PATH_TESTING_REPETITIONS = 1000;
	private int REPETITIONS = 50;


	/**
	 * Each threshold gets its own pair of result files, named after it and the timeslot count.
	 */
	private double [] DSA_PROBABILITIES = new double [] {0.0,0.3,0.6,1.0};

	/**
	 * The fixed seed makes the whole sequence of runs repeatable, but the generator is shared, so
	 * each run draws different values.
	 */
	private Random random = new Random (1000);
	private SingleRunFromFile singlerun = new SingleRunFromFile();

	private int [] detectionResults;
	private double [] averageDetectionTimeResults;

	public DSACheck() {

		this.map = new Map();

		this.sensors = new ArrayList<Sensor>();
		this.overlappingAreasToActualAreaMap = new HashMap<OverlappingArea, Integer>();
		this.overlappingAreaToSensorsMap = new  HashMap<OverlappingArea, ArrayList<Sensor>>();
		this.sensorsToOverlappingAreasMap = new HashMap<Sensor, ArrayList<OverlappingArea>>();
		this.roadToOverlappingAreaMap = new HashMap<Road, OverlappingArea>();
		this.roadToSensorsMap = new  HashMap<Road, ArrayList<Sensor>>();
		this.sensorToRoadsMap = new  HashMap<Sensor, ArrayList<Road>>();

		try {
			for (int z=0; z<DSA_PROBABILITIES.length;z++) {
				
			String filename1 = "results_detectionDSA"+DSA_PROBABILITIES[z]+"_"+NUMBER_OF_TIMESLOTS+".txt";
			String filename2 = "results_average_timeDSA"+DSA_PROBABILITIES[z]+"_"+NUMBER_OF_TIMESLOTS+".txt";
		
			for (int j=0; j<REPETITIONS;j++) {
				for (int i=0; i<NUMBER_OF_SENSORS.length;i++) {

					ExperimentParameters params = new ExperimentParameters(NUMBER_OF_SENSORS[i], NUMBER_OF_TIMESLOTS);
					// Passed on to the DSA solver as its threshold.
					params.DSA_THRESHOLD = DSA_PROBABILITIES[z];
					// Must not exceed 7, the size of the result arrays that runExperiment
					// allocates.
					params.cols = 7;


					runExperiment(params);

					//writing results to a file
					PrintWriter out1 = new PrintWriter(new FileWriter(filename1,true));
					// Both files are opened in append mode for every row, so rows from earlier
					// repetitions and earlier program runs are kept.
					PrintWriter out2 = new PrintWriter(new FileWriter(filename2,true));
					
					out1.print(NUMBER_OF_SENSORS[i]+",");
					out2.print(NUMBER_OF_SENSORS[i]+",");
					System.out.print(NUMBER_OF_SENSORS[i]+",");

					// Row layout is the sensor count followed by cols comma-separated values, with
					// a newline after the last value.
					for (int k=0;k<params.cols;k++) {
						out1.print(detectionResults[k]);
						System.out.print(detectionResults[k]);
						if (k<params.cols-1) {
							out1.print(",");
							System.out.print(",");
						}else {
							out1.println();
							System.out.println();
						}
					}
									
					for (int k=0;k<params.cols;k++) {
						out2.print(dc.format(averageDetectionTimeResults[k]));
						System.out.print(dc.format(averageDetectionTimeResults[k]));
						if (k<params.cols-1) {
							out2.print(",");
							System.out.print(",");
						}else {
							out2.println();
							System.out.println();
						}
					}
					
					out1.close();
					out2.close();
				}
			}
			
			}
		}catch (Exception e) {
			// The try wraps every loop, so one exception ends all remaining probabilities and
			// repetitions.
			System.out.println("Problem writing results file.");
			System.out.println(e);
		}
	
			
	}

	/**
	 * Rebuilds all the placement and area state from scratch, then fills detectionResults and
	 * averageDetectionTimeResults from PATH_TESTING_REPETITIONS test paths. Sensors are placed
	 * before roads are linked, roads before areas, and areas before the schedules they feed.
	 */
	public void runExperiment(ExperimentParameters params) {

		sensors.clear();
		overlappingAreasToActualAreaMap.clear();
		overlappingAreaToSensorsMap.clear();
		sensorsToOverlappingAreasMap.clear();
		roadToOverlappingAreaMap.clear();
		roadToSensorsMap.clear();
		sensorToRoadsMap.clear();

		for (Building building:map.getBuildings()) {
			// Clearing sensors lets the placement below hold each building to at most one sensor per
			// run.
			building.setSensor(null);
		}	
		Sensor.sensorCounter=0;
	
		double x_range = map.getMaxX()-map.getMinX();
		double y_range = map.getMaxY()-map.getMinY();
		
		//generating sensors
		for (int i=0; i<(params.number_of_sensors/params.number_of_timeslots); i++) {

			// Cluster centres fall between 10% and 90% of each extent. Integer division sets the
			// number of clusters: 60 sensors and 2 slots give 30 clusters of 2, while 61 sensors
			// would still give 60 sensors.
			double xc = map.getMinX()+(0.1+0.8*random.nextDouble())*x_range;
			double yc = map.getMinY()+(0.1+0.8*random.nextDouble())*y_range;

			for (int j=0; j<params.number_of_timeslots; j++) {

				// Each sensor lies within plus or minus 10% of the extent around its cluster
				// centre. For example, x_range 1000 gives x in [xc-100, xc+100).
				double x = xc-x_range/10+random.nextDouble()*x_range/5;
				double y = yc-y_range/10+random.nextDouble()*y_range/5;
				// Range is 5% to 15% of the x extent, truncated to long when the sensor is made.
				double range = x_range*(0.05+0.1*random.nextDouble());
				
				// Only buildings without a sensor are candidates, so the map needs at least as
				// many buildings as sensors; otherwise closestBuilding stays null.
				Building closestBuilding = null;
				double minimumDistance = Double.MAX_VALUE;
				
				for (Building building:map.getBuildings()) {
					
					if (building.getSensor() == null) {
						
						
						double distance = Math.sqrt(Math.pow(building.getX()-x,2)+Math.pow(building.getY()-y,2));
						if (distance < minimumDistance) {
							minimumDistance = distance;
							closestBuilding = building;
						}
					}			
				}
				
				Sensor sensor = new Sensor(closestBuilding, (long) range);
				closestBuilding.setSensor(sensor);
			
				sensor.initialiseState(random, params.number_of_timeslots);
				sensors.add(sensor);
			}
		}

		System.out.println("SENSORS = "+sensors.size());

		// A road counts as covered if either end node is in range. Both directions of the link are
		// recorded together.
		for (Road road:map.getRoads()) {

			for (Sensor sensor:sensors) {

				if (sensor.insideRange(road.getHead(),map)||sensor.insideRange(road.getTail(),map)) {

					ArrayList<Road> roadList = sensorToRoadsMap.get(sensor);
					if (roadList == null) {
						roadList = new ArrayList<Road>();
						sensorToRoadsMap.put(sensor, roadList);
					}
					roadList.add(road);

					ArrayList<Sensor> sensorList = roadToSensorsMap.get(road);
					if (sensorList == null) {
						sensorList = new ArrayList<Sensor>();
						roadToSensorsMap.put(road, sensorList);
					}
					sensorList.add(sensor);

				}
			}
		}

		PathPlanner pathPlanner = new PathPlanner(new EuclideanDistanceHeuristic(), new IgnoreBlockageCostFunction(), new AtDestinationGoal());
		Building[] allBuilding = map.getBuildings().toArray(new Building[0]);

		int repetitions = 0;
		// Runs at least PATH_PLANNING_REPETITIONS times, then keeps going until every sensor
		// belongs to some discovered area. It ends only once each sensor's roads have been
		// crossed.
		while ((repetitions<params.PATH_PLANNING_REPETITIONS) || (sensorsToOverlappingAreasMap.keySet().size()<sensors.size())) {

			int start = random.nextInt(allBuilding.length);
			int end = random.nextInt(allBuilding.length);
			// Needs at least two buildings, or this redraw loop cannot end.
			while (end == start) {
				end = random.nextInt(allBuilding.length);
			}

			Building startBuilding = allBuilding[start];
			Building endBuilding = allBuilding[end];

			ArrayList<Node> path = pathPlanner.plan(startBuilding, endBuilding, new ArrayList<Node>(), map);
			// Start time 0 is enough here, because training uses only the roads of the path.
			Path trainingPath = new Path (0,path,map);

			for (Road road:trainingPath.getRoads()) {

				ArrayList<Sensor> sensorList = roadToSensorsMap.get(road);

				if (sensorList!=null) {

					// Roads covered by exactly the same set of sensors map to one key, and so to
					// one area.
					OverlappingArea overlappingArea = makeKey(sensorList);
					Integer area = overlappingAreasToActualAreaMap.get(overlappingArea);

					// Only the first sighting links the area to its sensors, so each area appears
					// at most once in any sensor's list. Both branches record the road against the
					// area.
					if (area == null) {

						overlappingAreasToActualAreaMap.put(overlappingArea, 1);
						roadToOverlappingAreaMap.put(road, overlappingArea);
						overlappingAreaToSensorsMap.put(overlappingArea, roadToSensorsMap.get(road));

						for (Sensor sensor:roadToSensorsMap.get(road)) {
							ArrayList<OverlappingArea> overlappingAreas = sensorsToOverlappingAreasMap.get(sensor);
							if (overlappingAreas == null) {
								overlappingAreas = new ArrayList<OverlappingArea>();
								sensorsToOverlappingAreasMap.put(sensor, overlappingAreas);
							}
							overlappingAreas.add(overlappingArea);
						}
					}else {
						overlappingAreasToActualAreaMap.put(overlappingArea, area+1);
						roadToOverlappingAreaMap.put(road, overlappingArea);
					}
				}
			}
			if (repetitions%100==0) System.out.println(repetitions);
			repetitions++;
		}

		// Maps a group size to the total crossings of all areas with that many sensors. For
		// example, two pairs crossed 5 and 3 times give 2 : 8.
		HashMap<Integer,Integer> areaSummary = new  HashMap<Integer,Integer>();
		for(OverlappingArea overlappingArea:overlappingAreasToActualAreaMap.keySet()) {
			if (areaSummary.keySet().contains(overlappingAreaToSensorsMap.get(overlappingArea).size())) {
				areaSummary.put(overlappingAreaToSensorsMap.get(overlappingArea).size(), (areaSummary.get(overlappingAreaToSensorsMap.get(overlappingArea).size())+overlappingAreasToActualAreaMap.get(overlappingArea)));
			}else {
				areaSummary.put(overlappingAreaToSensorsMap.get(overlappingArea).size(), overlappingAreasToActualAreaMap.get(overlappingArea));
			}
		}
		System.out.println();
		for(Integer number:areaSummary.keySet()) {
			System.out.println(number+" : "+areaSummary.get(number));
		}

		//storing overlapping areas
		try {

			// Rewritten each run. The layout is a header (timeslots, sensors, area count), then
			// one line per area with its count, then each area's sensor IDs, then each sensor's
			// area keys.
			PrintWriter out = new PrintWriter(new File("areas.txt"));

			out.println(params.number_of_timeslots+","+params.number_of_sensors+","+overlappingAreasToActualAreaMap.size());
			for (OverlappingArea overlappingArea: overlappingAreasToActualAreaMap.keySet()) {
				// The count is scaled by 100000, so 3 crossings write 300000. Counts above 21474
				// saturate at Integer.MAX_VALUE when cast.
				out.println(overlappingArea.getL1()+","+overlappingArea.getL2()+","+(int)(100000.0*overlappingAreasToActualAreaMap.get(overlappingArea)));
			}

			for (OverlappingArea overlappingArea: overlappingAreasToActualAreaMap.keySet()) {

				out.print(overlappingArea.getL1()+","+overlappingArea.getL2()+",");
				int count=1;
				for (Sensor sensor:overlappingAreaToSensorsMap.get(overlappingArea)) {
					out.print(sensor.getID());
					if (count<overlappingAreaToSensorsMap.get(overlappingArea).size()) {
						out.print(",");
					} else {
						out.println();
					}
					count++;
				}
			}

			for (Sensor sensor: sensorsToOverlappingAreasMap.keySet()) {

				out.print(sensor.getID()+",");
				int count = 1;				
				for (OverlappingArea overlappingArea:sensorsToOverlappingAreasMap.get(sensor)) {
					out.print(overlappingArea.getL1()+","+overlappingArea.getL2());
					if (count<sensorsToOverlappingAreasMap.get(sensor).size()) {
						out.print(",");
					} else {
						out.println();
					}
					count++;
				}
			}

			out.close();
		}catch (Exception e) {
			System.out.println("Problem writing file.");
			System.out.println(e);
			System.out.println(e.getStackTrace());
		}

		//Now all data is set up and we start testing
		System.out.println("running Best Response");
		// Each solver run is followed by loading its schedule file into the matching schedule
		// index of every sensor.
		singlerun.runBestResponse(4);
		System.out.println("done");
		readSchedule("schedulesBR.txt",Sensor.BEST_REPSONSE);

		System.out.println("running DSA");
		singlerun.runDSA(4, params.DSA_THRESHOLD, false);
		System.out.println("done");
		readSchedule("schedulesDSA.txt",Sensor.DSA);


		// One row per test path and one column per schedule column j.
		int [][] detected = new int [PATH_TESTING_REPETITIONS][params.cols];
		double [][] time = new double[PATH_TESTING_REPETITIONS][params.cols];


		for (int i=0; i<PATH_TESTING_REPETITIONS;i++) {

			int start = random.nextInt(allBuilding.length);
			int end = random.nextInt(allBuilding.length);

			while (end == start) {
				end = random.nextInt(allBuilding.length);
			}

			Building startBuilding = allBuilding[start];
			Building endBuilding = allBuilding[end];

			ArrayList<Node> path = pathPlanner.plan(startBuilding, endBuilding, new ArrayList<Node>(), map);
			// Start time is uniform in [0,1), and detection times are measured from it.
			double startTime = random.nextDouble();
			Path testPath = new Path(startTime,path,map);

			for (int j=0; j<params.cols; j++) {

				boolean targetDetected = false;
				double targetDetectionTime = 0;
				ArrayList<PathSegment> segments = new  ArrayList<PathSegment>();

				for (PathSegment pathSegment: testPath.getPathSegments()) {
					
					// Roads never crossed during training have no area and are skipped, even if
					// sensors cover them.
					OverlappingArea overlappingArea = roadToOverlappingAreaMap.get(pathSegment.getRoad());
					if (overlappingArea == null) continue; 

					for (Sensor sensor: roadToSensorsMap.get(pathSegment.getRoad())) {

						// A sensor detects the target if it is active at the segment's start or
						// end time under column j. Only the first detecting segment sets the time,
						// measured from its start.
						if (sensor.getState(j,pathSegment.getStartTime())||sensor.getState(j,pathSegment.getEndTime())) {
							
							if (targetDetected == false) { 
								targetDetectionTime = pathSegment.getStartTime()-startTime;
							}
							targetDetected = true;
						}
					}
				}

				// Undetected paths keep time 0 and are left out of the average below.
				if (targetDetected) detected[i][j] = 1;
				time[i][j] = targetDetectionTime;
			}
			
			if (i%100==0) System.out.println(i);
		}


		// Fixed at 7 whatever params.cols is.
		detectionResults = new int [7];
		averageDetectionTimeResults = new double [7];

		for (int j=0; j<params.cols; j++)	{

			for (int i=0; i<PATH_TESTING_REPETITIONS;i++) {
				detectionResults[j] += detected[i][j];
				if (detected[i][j] == 1) {
					averageDetectionTimeResults[j] += time[i][j];
				}				
			}
			// Averages only over detected paths. A column with no detections divides 0.0 by 0 and
			// gives NaN.
			averageDetectionTimeResults[j] = averageDetectionTimeResults[j]/detectionResults[j];
		}


	}

	// builds a bit mask of the sensor IDs, IDs below 64 in l1 and the rest in l2
	private OverlappingArea makeKey (ArrayList<Sensor> sensorList) {

		long l1 = 0;
		long l2 = 0;

		for (Sensor sensor:sensorList) {

			// Long.lowestOneBit(1) is 1. Adding bits matches OR only while each ID appears once in
			// the list.
			long curentLong = Long.lowestOneBit(1);
			// Keys are distinct only for IDs 0 to 127, because Java masks long shift distances to
			// six bits: ID 130 would share bit 2 of l2 with ID 66.
			if (sensor.getID()<64) {
				l1 = l1 + (curentLong << sensor.getID());		
			} else  {
				l2 = l2 + (curentLong << (sensor.getID()-64));
			}
		}	
		return new OverlappingArea(l1,l2);
	}
	
	/**
	 * Expects a header line starting with a column count and an entry count, then that many lines
	 * of id,slot. Each entry sets the schedule at index for the sensor with that ID. An
	 * IOException is printed and the remaining lines are not read.
	 */
	private void readSchedule(String filename, int index)  {

		try {
			
			BufferedReader reader = new BufferedReader (new FileReader (new File (filename)));

			String line = reader.readLine();

			StringTokenizer tokenizer = new StringTokenizer(line, ",");

			int cols = Integer.parseInt(tokenizer.nextToken()); 
			int number = Integer.parseInt(tokenizer.nextToken());  

			for (int i=0; i<number;i++) {

				line = reader.readLine();
				tokenizer = new StringTokenizer(line,",");

				int id = Integer.parseInt(tokenizer.nextToken());
				int slot = Integer.parseInt(tokenizer.nextToken());

				for (Sensor sensor: sensors) {
					if (sensor.getID() == id) sensor.setSchedule(index,slot);
				}
			}
			reader.close();
		}
		catch (IOException e) {
			System.out.println("Problem reading schedule file."+e.getMessage());
		}
	}

	public static void main(String [] arg) {
		// All experiments run inside the constructor.
		new DSACheck();
	}
}
