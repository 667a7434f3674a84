package ixreria;

import Runner.SingleRunFromFile;

import MaxSum.SensorNode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import belmeTia.OverlappingArea;

import ixreria.pathplanner.AtDestinationGoal;
import ixreria.pathplanner.EuclideanDistanceHeuristic;
import ixreria.pathplanner.IgnoreBlockageCostFunction;
import ixreria.pathplanner.PathPlanner;

/**
 * This class runs the experiments
 */
public class Experiments
{
	private Map map;
	private ArrayList<Sensor> sensors;
	
	//overlap map stores number of times an actual overlap been traversed (computed by path planner)
	private HashMap<OverlappingArea,Integer> overlappingAreasToActualAreaMap;
	private HashMap<OverlappingArea,ArrayList<Sensor>> overlappingAreaToSensorsMap;              //based on road, computed by path planner
	private HashMap<Sensor,ArrayList<OverlappingArea>> sensorsToOverlappingAreasMap;             //based on road, computed by path planner
	
	private HashMap<Road,OverlappingArea> roadToOverlappingAreaMap;                              //used for simulating result - value can be null 
	private HashMap<Road,ArrayList<Sensor>> roadToSensorsMap;                                    //based on geographical position of sensors
	private HashMap<Sensor,ArrayList<Road>> sensorToRoadsMap;                                    //based on geographical position of sensors
	
	private DecimalFormat dc = new DecimalFormat("0.0000");
	private int[] NUMBER_OF_SENSORS = {40};
	private int[] NUMBER_OF_NEIGHBOURS = {4};
	private int NUMBER_OF_TIMESLOTS = 2;
	private int[] CALIBRATION_TIMES = { 1000};
	private int PATH_TESTING_REPETITIONS = 1000;
	
	private int REPETITIONS = 1;
	private boolean[]EXEC_MODEL_SIM = {true};
	/**
	 * A fixed seed makes sensor placement, training paths and test paths the same on every run.
	 */
	private Random random = new Random(1000);
	private SingleRunFromFile singlerun = new SingleRunFromFile();

	private int[] detectionResults;
	private double[] averageDetectionTimeResults;


	/**
	 * Runs every parametrisation from the constructor, so building an instance does the whole
	 * experiment and writes its result files.
	 */
	public Experiments()
	{
		map = new Map();
		this.sensors = new ArrayList<Sensor>();
		this.overlappingAreasToActualAreaMap = new HashMap<OverlappingArea,Integer>();
		this.overlappingAreaToSensorsMap = new HashMap<OverlappingArea,ArrayList<Sensor>>();
		this.sensorsToOverlappingAreasMap = new HashMap<Sensor, ArrayList<OverlappingArea>>();
		
		this.roadToOverlappingAreaMap = new HashMap<Road, OverlappingArea>();
		this.roadToSensorsMap = new HashMap<Road,ArrayList<Sensor>>();
		this.sensorToRoadsMap = new HashMap<Sensor, ArrayList<Road>>();

		//for each parametrisation
		//  repeat x times
		//    create sensors
		//    run models
		//  endfor
		//endfor

		try
		{
			
			for (int i = 0; i < NUMBER_OF_SENSORS.length; i++)
			{
				// for each number of sensors
				// create file for results
				String filename1 = "results_detection_" + NUMBER_OF_SENSORS[i] + "_" + NUMBER_OF_TIMESLOTS + ".txt";

				// Opening the file here empties any earlier results; each repetition below then
				// appends one line to it.
				PrintWriter out1 = new PrintWriter(new File(filename1));
				out1.close();

				for (int j = 0; j < REPETITIONS; j++)
				{
					// run the experiment for a set of parameters
					ExperimentParameters params = new ExperimentParameters(NUMBER_OF_SENSORS[i], NUMBER_OF_TIMESLOTS);

						params.RUN_DSA = true;
						params.RUN_SA = true;
						params.RUN_DSAF = true;
						params.RUN_MAX_SUM = true;

						ExperimentInfo info = new ExperimentInfo();

						params.PATH_PLANNING_REPETITIONS = CALIBRATION_TIMES[0];
						params.cols = 7;
						params.neighbours = NUMBER_OF_NEIGHBOURS[0];
						params.msgLossProb = -1.0;
						runExperiment(params, info);

					// Append mode keeps the lines of earlier repetitions for the same sensor
					// count.
					out1 = new PrintWriter(new FileWriter(filename1, true));
					// These two values are only set by the full-neighbour DSA run, so they stay at
					// their defaults when RUN_DSAF is false.
					out1.print(info.maxNeighbours+",");
					out1.print(info.avgNeighbours+",");	
					System.out.println("#sensors,Continuous,Synchronised,Random,MaxSum,Simulated Annealing,dsa (reduced number of neighbours),dsa full");
					System.out.print( NUMBER_OF_SENSORS[i]+",");
					// Reads params.cols entries of detectionResults, which runExperiment sized to
					// params.cols. The header line goes to the console only, not to the file.
					for (int k = 0; k < params.cols; k++) {
						out1.print(detectionResults[k]);
						System.out.print(detectionResults[k]);
						if (k<params.cols-1) {
						out1.print(",");
						System.out.print(",");
					} else {
						out1.println();
						System.out.println();	
					}
					}
					out1.close();
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("Problem writing results file.");
			System.out.println(e);
		}

	}

	/**
	 * Run experiment with a given parameterisation
	 */
	public void runExperiment(ExperimentParameters params, ExperimentInfo info)
	{
		// create a sensor nodes randomly
		// TODO: check that sensors are evenly distributed across the area
		this.sensors.clear();
		// The maps are fields reused by every call, so each run starts from empty.
		this.overlappingAreasToActualAreaMap.clear();
		this.overlappingAreaToSensorsMap.clear();
		this.sensorsToOverlappingAreasMap.clear();
		
		this.roadToOverlappingAreaMap.clear();
		this.roadToSensorsMap.clear();
		this.sensorToRoadsMap.clear();


		for (Building building : map.getBuildings())
		{
			// initialise all buildings to have no sensors
			building.setSensor(null);
		}
		// Reset before any sensor of this run is created.
		Sensor.sensorCounter = 0;

		// create sensor nodes randomly such that they are not too close to the edge of the map
		double x_range = map.getMaxX() - map.getMinX();
		double y_range = map.getMaxY() - map.getMinY();

		//create sensors in groups - the centre of each group determined by a uniform spread

		for (int i = 0; i < params.number_of_sensors / params.number_of_timeslots; i++)
		{// create sensors in groups
			//random multiplied by x_range gives a number between 0 and x_range
			double xc = map.getMinX() + (0.1 + 0.8 * random.nextDouble()) * x_range;
			// With the x line above, each group centre lies between 10% and 90% of the map extent,
			// for example 100 to 900 on a 0..1000 axis. There are number_of_sensors /
			// number_of_timeslots groups of number_of_timeslots sensors each. Integer division
			// drops a remainder, so 41 sensors with 2 timeslots gives 40.
			double yc = map.getMinY() + (0.1 + 0.8 * random.nextDouble()) * y_range;

			//for each timeslot
			for (int j = 0; j < params.number_of_timeslots; j++)
			{
				// The offset is within plus or minus a tenth of the range. Since the centre is at
				// least a tenth in from each edge, the point stays inside the map bounds.
				double x = xc - x_range / 10 + random.nextDouble() * x_range / 5;
				double y = yc - y_range / 10 + random.nextDouble() * y_range / 5;
				// With x_range = 1000 this gives a range from 50 up to but not including 150. The
				// cast to long later truncates the fraction.
				double range = x_range * (0.05 + 0.1 * random.nextDouble());//0.05*x_range <= range < 0.15*x_range

				// now get the closest building that does not have a sensor
				Building closestBuilding = null;
				// Only buildings without a sensor are considered. There must be at least as many
				// buildings as sensors, or closestBuilding stays null and the setSensor call below
				// throws.
				double minimumDistance = Double.MAX_VALUE;
				for (Building building : map.getBuildings())
				{
					if (building.getSensor() == null)
					{
						// check and see if the distance is smaller and if it is then store information
						double distance = Math.sqrt(Math.pow(building.getX() - x, 2) + Math.pow(building.getY() - y, 2));
						if (distance < minimumDistance)
						{
							minimumDistance = distance;
							closestBuilding = building;
						}
					}
				}

				// create the sensor and store a reference to it
				Sensor sensor = new Sensor(closestBuilding, (long) range);
				
				// Marking the building makes later placements skip it, so each building holds at
				// most one sensor.
				closestBuilding.setSensor(sensor);

				// initialise sensor state (schedule and behaviour)
				sensor.initialiseState(random, params.number_of_timeslots);

				// add sensor to list of sensors
				sensors.add(sensor);
			}

		}// end create sensors in groups

		System.out.println("SENSORS = " + sensors.size());

		///////////////////////////////////////////////////////////////////////
		//Create roads to sensor and sensor to roads lists
		for (Road road : map.getRoads())
		{// for each road
			// check if road end, or start is inside the sensor range
			// add road and sensor to look up maps
		
			for (Sensor sensor : sensors)
			{// for each sensor
				// A road is covered if either end lies inside the sensor range. The else-if skips
				// the tail test once the head matches.
				boolean inRange=false;
				if (sensor.insideRange(road.getHead(), map))
				{
					inRange= true;
				} else if (sensor.insideRange(road.getTail(), map)) {
					inRange = true;	
				}
				if (inRange) {
					// add sensor to roadTo map
					ArrayList<Road> m = sensorToRoadsMap.get(sensor);
					if (m == null)
					{// first road
						m = new ArrayList<Road>();
						sensorToRoadsMap.put(sensor, m);
					}
					m.add(road);

					ArrayList<Sensor> m2 = roadToSensorsMap.get(road);
					if (m2 == null)
					{// first sensor
						m2 = new ArrayList<Sensor>();
						roadToSensorsMap.put(road, m2);
					}
					m2.add(sensor);

				}
			}
		}

		PathPlanner pathPlanner = new PathPlanner(new EuclideanDistanceHeuristic(), new IgnoreBlockageCostFunction(),
				new AtDestinationGoal());

		Building allBuilding[] = map.getBuildings().toArray(new Building[0]);
		int repetitions = 0;
		System.out.println("training repetitions = " + params.PATH_PLANNING_REPETITIONS);
		int tries = 0;
		int max_tries = 100;
		// Each try starts from empty overlap maps. A try is repeated while the inner loop had to
		// go past the target count to reach every sensor, up to 101 passes in all.
		do {
		     tries++;
   		 repetitions=0;
		overlappingAreasToActualAreaMap.clear();
this.overlappingAreaToSensorsMap.clear();
this.sensorsToOverlappingAreasMap.clear();
this.roadToOverlappingAreaMap.clear();

		// Stops only once the target count is reached and every sensor belongs to at least one
		// traversed area. A sensor that covers no road end never enters that map, and then this
		// loop does not end.
		while (repetitions < params.PATH_PLANNING_REPETITIONS || sensorsToOverlappingAreasMap.keySet().size() < sensors.size())		
		{// training loop
			// select random nodes in map
			// run path planning algo
			// get the path (all the nodes)
			// calculate for overlap

			int nodea = random.nextInt(allBuilding.length);
			int nodeb = random.nextInt(allBuilding.length);
			// don't want the start and end position to be the same
			while (nodeb == nodea)
			{
				nodeb = random.nextInt(allBuilding.length);
			}
			Building aBuilding = allBuilding[nodea];
			Building bBuilding = allBuilding[nodeb];

			ArrayList<Node> path = pathPlanner.plan(aBuilding, bBuilding, new ArrayList<Node>(), map);

			// calculate the Overlap
			// add overlap to overlap abstraction
			
			Path trainingPath = new Path(0.0, path, map);
			for (Road road : trainingPath.getRoads())
			{// for each road
				ArrayList<Sensor> sensorList = roadToSensorsMap.get(road);
				if (sensorList != null)
				{ // add overlap areas to list and increase their counts
					// The key depends only on the set of sensors, so different roads seen by the
					// same sensors share one area and one count.
					OverlappingArea overlappingArea = makeKey(sensorList);
					Integer area = this.overlappingAreasToActualAreaMap.get(overlappingArea);
					if (area == null)
					{ // if no visit to earlier
					
						overlappingAreasToActualAreaMap.put(overlappingArea, 1);
						roadToOverlappingAreaMap.put(road, overlappingArea);
						
						// This stores the same list object that roadToSensorsMap holds, so
						// changing one changes the other.
						overlappingAreaToSensorsMap.put(overlappingArea, roadToSensorsMap.get(road));
						for (Sensor sensor : roadToSensorsMap.get(road))
						{
							ArrayList<OverlappingArea> l = sensorsToOverlappingAreasMap.get(sensor);
							if (l == null)
							{
								l = new ArrayList<OverlappingArea>();
								sensorsToOverlappingAreasMap.put(sensor, l);
							}
							l.add(overlappingArea);
						}
					}
					else
					{
						overlappingAreasToActualAreaMap.put(overlappingArea, area + 1);
						roadToOverlappingAreaMap.put(road, overlappingArea);
					}

				}
			}

			if (repetitions%100==0) {
				System.out.println(repetitions);
			}
			repetitions++;

		}// end training loop
		} while (repetitions > params.PATH_PLANNING_REPETITIONS && tries <= max_tries);
				        

		
					System.out.println("actual repetitions = " + repetitions+" tries = "+tries+" max tries = "+max_tries);
		
		// print info
		HashMap<Integer,Integer> numAreas = new HashMap<Integer,Integer>();//number of sensors in an area, total traversals
		// Sums the traversal counts by the number of sensors in each area. For example, two-sensor
		// areas traversed 3 and 5 times print as "2 : 8".
		for (OverlappingArea overlappingArea : overlappingAreasToActualAreaMap.keySet())
		{
			if (numAreas.keySet().contains(overlappingAreaToSensorsMap.get(overlappingArea).size()))
			{
				numAreas.put(overlappingAreaToSensorsMap.get(overlappingArea).size(), numAreas.get(overlappingAreaToSensorsMap
					.get(overlappingArea).size())
					+ overlappingAreasToActualAreaMap.get(overlappingArea));
			}
			else
			{
				numAreas.put(overlappingAreaToSensorsMap.get(overlappingArea).size(), overlappingAreasToActualAreaMap.get(overlappingArea));
			}
		}
		System.out.println();
		for (Integer number : numAreas.keySet())
		{
			System.out.println(number + " : " + numAreas.get(number));
		}

		try
		{
			// print out the overlapping areas
			PrintWriter out = new PrintWriter(new File("areas.txt"));
			// The file has three sections after this header: area counts, area to sensor ids, then
			// sensor to areas.
			out.println(params.number_of_timeslots + "," + params.number_of_sensors + ","+overlappingAreasToActualAreaMap.size());
			for (OverlappingArea overlappingArea : overlappingAreasToActualAreaMap.keySet())
			{
				// A count of 3 is written as 300000. Counts above 21474 saturate at
				// Integer.MAX_VALUE when cast.
				out.println(overlappingArea.getL1() + "," + overlappingArea.getL2() + "," + (int)(100000.0*overlappingAreasToActualAreaMap.get(overlappingArea)));
			}
			
			for (OverlappingArea overlappingArea : overlappingAreasToActualAreaMap.keySet())
			{
				out.print(overlappingArea.getL1() + "," + overlappingArea.getL2() + ",");
				// The count stops a comma being written after the last id.
				int count = 1;
				for (Sensor sensor : overlappingAreaToSensorsMap.get(overlappingArea))
				{
					out.print(sensor.getID());
					if(count < overlappingAreaToSensorsMap.get(overlappingArea).size()) {
						out.print(",");
					}
					count++;
				}
				out.println();
			} 
			 
   	   for (Sensor sensor : sensorsToOverlappingAreasMap.keySet())
			{
				out.print(sensor.getID()+",");
				int count = 1;
				for (OverlappingArea overlappingArea : sensorsToOverlappingAreasMap.get(sensor))
				{
					out.print(overlappingArea.getL1()+","+overlappingArea.getL2());
					if(count < sensorsToOverlappingAreasMap.get(sensor).size()) {
						out.print(",");
					}
					count++;
				}
				out.println();
			} 
			
			out.close();
		}
		catch (Exception e)
		{
			System.out.println("Problem writing file.");
			System.out.println(e);
			System.out.println(e.getStackTrace());
		}

		// end construct overlap information

		// run the various algorithms (to generate scheduling heuristics)

		singlerun.msgLossProb = params.msgLossProb;

		
		if (params.RUN_MAX_SUM)
		{
			// Max-sum
			System.out.println("running max-sum");
			singlerun.runMaxSum(params.neighbours);
			System.out.println("done");
			// Slot 0 holds max-sum, slot 1 the reduced DSA run and slot 2 the full DSA run.
			info.stateConvloop[0] = singlerun.msc.stateConvLoop;
			info.messageConvLoopMS = singlerun.msc.messageConvLoop;
			
			System.out.println("MS = " + singlerun.msc.stateConvLoop);
			info.valueHistoryMS =  singlerun.msc.valueHistory;
			info.MSSentMessages = singlerun.msc.messages;
			info.MSLostMessages = singlerun.msc.messagesLoss;
			
			
			info.maxValue = singlerun.computeContinuousScheduleValue();
			// set schedule
			readSchedule("schedulesMS.txt", Sensor.MAX_SUM);
		}

		if (params.RUN_SA)
		{
			// Simulated annealing
			System.out.println("running sa");
			singlerun.runSimulatedAnnealing();
			System.out.println("done");
			// set schedule
			readSchedule("schedulesSA.txt", Sensor.SIMULATED_ANNEALING);
		}

		if (params.RUN_DSA)
		{
			// DSA, less neighbours
			System.out.println("running DSA with less neighbours");
			singlerun.runDSA(params.neighbours, params.DSA_THRESHOLD, params.EXEC_MODEL_SIM);
			System.out.println("done");
			System.out.println("DSA = " + singlerun.msc.stateConvLoop);
			info.stateConvloop[1] = singlerun.msc.stateConvLoop;
			
			info.valueHistoryDSA =  singlerun.msc.valueHistory;
			info.DSASentMessages = singlerun.msc.messages;
			info.DSALostMessages = singlerun.msc.messagesLoss;
			// set schedule
			readSchedule("schedulesDSA.txt", Sensor.BEST_REPSONSE);
		}

		if (params.RUN_DSAF)
		{
			// DSA, full neighbours
			System.out.println("running DSA");
			// -1 selects the full neighbour set. It reads the same file name as the
			// reduced-neighbour run, so each read has to follow its own runDSA call.
			singlerun.runDSA(-1, params.DSA_THRESHOLD, params.EXEC_MODEL_SIM);
			System.out.println("done");
			
			java.util.Map<SensorNode, List<SensorNode>> nm = singlerun.msc.getNeighbourMap();
	        
				// With an empty neighbour map, count stays 0 and the average becomes NaN.
				int max = -Integer.MAX_VALUE;
				double avg = 0.0;
				Iterator<SensorNode> it = nm.keySet().iterator();
				int count = 0;
				while (it.hasNext()) {
					SensorNode asn = it.next();
					if (max < nm.get(asn).size()) {
						max = nm.get(asn).size();
					}
					avg+=nm.get(asn).size();
					count++;
				}
				
				info.maxNeighbours = max;
				info.avgNeighbours = avg/count;
				
				System.out.println("DSA = " + singlerun.msc.stateConvLoop);
			info.stateConvloop[2] = singlerun.msc.stateConvLoop;
			
			
			info.valueHistoryDSAF =  singlerun.msc.valueHistory;
			info.DSAFSentMessages = singlerun.msc.messages;
			info.DSAFLostMessages = singlerun.msc.messagesLoss;
			// set schedule
			readSchedule("schedulesDSA.txt", Sensor.DSA);
		}

		
		// The column count is fixed at 7, so params.cols must not exceed it.
		int[][] detected = new int[PATH_TESTING_REPETITIONS][7];
		double[][] time = new double[PATH_TESTING_REPETITIONS][7];

		// create data set of paths on which the algorithms can be tested
		// NOTE: is ensured that start and end building do not overlap
		for (int reps = 0; reps < PATH_TESTING_REPETITIONS; reps++)
		{
			// select buildings at random in map, plan path between them
			int nodea = random.nextInt(allBuilding.length);
			int nodeb = random.nextInt(allBuilding.length);
			// don't want the start and end position to be the same
			while (nodeb == nodea)
			{
				nodeb = random.nextInt(allBuilding.length);
			}
			Building aBuilding = allBuilding[nodea];
			Building bBuilding = allBuilding[nodeb];
			ArrayList<Node> path = pathPlanner.plan(aBuilding, bBuilding, new ArrayList<Node>(), map);

			// Paths start at a time in [0, 1).
			double startTime = random.nextDouble();

			Path testPath = new Path(startTime, path, map);

			// for each algorithm
			for (int k = 0; k < params.cols; k++)
			{
				// set targetDetected and targetDetectionTime
				boolean targetDetected = false;
				double targetDetectionTime = 0.0d;

				ArrayList<Integer> hitSensors = new ArrayList<Integer>();

				// for each segment
				for (PathSegment pathSegment : testPath.getPathSegments())
				{
					// draw out the overlapping areas for the given road
					OverlappingArea overlappingArea = this.roadToOverlappingAreaMap.get(pathSegment.getRoad());
					// Roads with no entry in the map are skipped and cannot lead to a detection.
					if (overlappingArea != null)
					{
						// if overlapping area exists
						for (Sensor sensor : this.roadToSensorsMap.get(pathSegment.getRoad()))
						{
							// draw out the state of the sensor for the time slot of the corresponding segment
							// Note that targets can be detected by two or more sensors

							if (sensor.getState(k, pathSegment.getStartTime()) || sensor.getState(k, pathSegment.getEndTime()))
							{
								// Only the first detecting segment sets the time, measured from
								// the path start.
								if (!targetDetected)
								{
									// TODO: check that this is correct
									targetDetectionTime = pathSegment.getStartTime() - startTime;
								}

								targetDetected = true;

							}
						}
					}
				}

				if (targetDetected)
				{
					detected[reps][k] = 1;
				}

				time[reps][k] = targetDetectionTime;
			}

			if (reps%100==0) {
				System.out.println(reps);
			}
			
		}// end for each path
		
		
		// calculate detection rate
		detectionResults = new int[params.cols];
		averageDetectionTimeResults = new double[params.cols];

		for (int w = 0; w < params.cols; w++)
		{
			for (int r = 0; r < PATH_TESTING_REPETITIONS; r++)
			{
				detectionResults[w] += detected[r][w];

				if (detected[r][w] == 1)
				{
					averageDetectionTimeResults[w] += time[r][w];
				}
			}

			// If an algorithm detected nothing, this is 0.0 / 0 and gives NaN.
			averageDetectionTimeResults[w] = averageDetectionTimeResults[w] / detectionResults[w];
		}
		

	}

	/**
	 * Builds a 128-bit mask: ids 0 to 63 go in l1 and 64 to 127 in l2. For example, ids 3 and 70
	 * give l1 = 8 and l2 = 64. Ids of 128 or more collide, because Java masks the shift distance
	 * to 6 bits.
	 */
	private OverlappingArea makeKey(ArrayList<Sensor> sensorList)
	{
		long l1 = 0;
		long l2 = 0;
		// use sensor list to compute overlapping areas
		for (Sensor sensor : sensorList)
		{
			long curentLong = Long.lowestOneBit(1);
			if (sensor.getID() < 64)
			{
				l1 += curentLong << sensor.getID();
			}
			else
			{
				l2 += curentLong << (sensor.getID() - 64);
			}
		}
		return new OverlappingArea(l1, l2);
	}

	/**
	 * method to read schedule from text file
	 * 
	 * @param filename
	 * @param index
	 */
	private void readSchedule(String filename, int index)
	{

		BufferedReader stateFile;
		try
		{
			stateFile = new BufferedReader(new FileReader(new File(filename)));
			// The first line is "id,count" and only the count is used. Each of the next count
			// lines is "id,slot". A file shorter than the count gives readLine a null, which fails
			// outside the IOException catch.
			String line = stateFile.readLine();
			StringTokenizer tokenizer = new StringTokenizer(line, ",");
			int id = Integer.parseInt(tokenizer.nextToken());
			int number = Integer.parseInt(tokenizer.nextToken());
			for (int i = 0; i < number; i++)
			{
				line = stateFile.readLine();
				tokenizer = new StringTokenizer(line, ",");
				id = Integer.parseInt(tokenizer.nextToken());
				int slot = Integer.parseInt(tokenizer.nextToken());
				// search for id and set schedule
				for (Sensor sensor : sensors)
				{
					// Searches every sensor for each line; an id with no matching sensor is
					// ignored.
					if (sensor.getID() == id)
					{
						sensor.setSchedule(index, slot);
					}
				}
			}
			stateFile.close();
		}
		catch (IOException e)
		{
			System.out.println("Problem reading schedule file." + e.getMessage());
		}
	}

	/**
	 * main method runs the experiments
	 */
	public static void main(String[] args)
	{
		new Experiments();
	}// eom

}
