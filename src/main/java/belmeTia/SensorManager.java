package belmeTia;

import Viewer.SensorViewer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;
import org.apache.commons.math.random.RandomDataImpl;

/**
 * Sensor Manager 
 * Generates sensors with range and position
 * Discretisise area and reports where the points are observed by multiple sensors  
 * 
 */
public class SensorManager {

	public static final int CIRCLE=1;
	public static final int CHAIN=2;
	public static final int RANDOM=3;

	public SensorViewer sensorViewer=null;

	private double areaRangeRatio=5.0;
	
	private double areaSize=1.0;

	/**
	 * Random points drawn per area estimate. Raw counts are divided by this to get fractions of
	 * the area.
	 */
	public static int areaSampleIterations= 1000000;

	private static RandomDataImpl dataGen = new RandomDataImpl();

	private double lambda;

	private int sensorNumber;

	private Sensor[] sensorVect;

	/**
	 * Number of sample points observed by exactly each set of sensors.
	 */
	private Map<OverlappingArea,Integer> ovlAreasMap=new HashMap<OverlappingArea, Integer>();

	/**
	 * Ids of the sensors in each set, in array order.
	 */
	private Map<OverlappingArea,List<Integer>> ovlSensorsMap=new HashMap<OverlappingArea, List<Integer>>();
	
	private Map<Integer,List<OverlappingArea>> sensorsToAreaMap= new HashMap<Integer, List<OverlappingArea>>();
	
	private double scheduleLength;

	private int discretisation;
	
	private double[] sensorDutyCycles;
	
	private double overlappingRatio = 0.5;
	/**
	 * Sensors are constructed with a poisson distribution with parameter lambda
	 * @param lambda mean of the poisson distribution
	 */
	public SensorManager(double lambda) {
		this.lambda=lambda;
	}

	public double getOverlappingRatio() {
		return overlappingRatio;
	}

	public void setOverlappingRatio(double overlappingRatio) {
		this.overlappingRatio = overlappingRatio;
	}

	public Sensor[] getSensors(){
		return sensorVect;
	}

	public void setSensorViewer(SensorViewer sv){
		this.sensorViewer=sv;
	}

	public double getLambda(){
		return lambda;
	}

	public void setLambda(double l){
		this.lambda=l;
	}


	public void setSensors(Sensor []s){
		this.sensorVect=s;
		this.sensorNumber=s.length;
	}

	public Map<OverlappingArea,Integer> getovlAreasMap(){
		return ovlAreasMap;
	}

	public Map<OverlappingArea,List<Integer>> getovlSensorsMap(){
		return ovlSensorsMap;
	}


	public int generateSensorNumber(){
		return (int)dataGen.nextPoisson(lambda);
	}

	public int getSensorNumber(){
		return this.sensorNumber;
	}

	/**
	 * Every sensor gets duty cycle 1.
	 */
	public void setSensorNumber(int sn){
		double[] ds = new double[sn];
		Arrays.fill(ds, 1);
		setSensorNumber(ds);
	}

	public Map<Integer, List<OverlappingArea>> getSensorsToAreasMap() {
		return sensorsToAreaMap;
	}

	public void setSensorsToAreaMap(
			Map<Integer, List<OverlappingArea>> sensorsToAreaMap) {
		this.sensorsToAreaMap = sensorsToAreaMap;
	}

	public void setOvlSensorsMap(Map<OverlappingArea, List<Integer>> ovlSensorsMap){
		this.ovlSensorsMap=ovlSensorsMap;
	}
	public void setOvlAreasMap( Map<OverlappingArea,Integer> o){
		this.ovlAreasMap=o;
	}
	/**
	 * Initialise sensor info
	 */
	public void initialiseSensors(){
		// The duty cycle array must be sized to the new count before distributing, because the
		// sensors look up their duty cycle by id.
		sensorNumber=generateSensorNumber();
		this.sensorVect=new Sensor[sensorNumber];
		this.setSensorNumber(sensorNumber);
		distributeSensors();
	}


	/**
	 * Needs at least sensorNumber duty cycles. With a ratio of 5 on a unit area, each sensor has
	 * range 0.2 and sits uniformly in the square.
	 */
	public void distributeSensors(){
		Sensor currSensor=null;

		setAreaRangeRatio(5.0);
		sensorVect=new Sensor[sensorNumber];
		for(int i=0;i<sensorVect.length;i++){
			double radius=areaSize/areaRangeRatio;
			double currX=areaSize*Math.random();
			double currY=areaSize*Math.random();
			currSensor=new Sensor(i,currX,currY,radius, sensorDutyCycles[i]);
			sensorVect[i]=currSensor;
		}
	}
	
	public void distributeSensorsWithSeeds(){
		System.out.println("sensor number "+sensorNumber);
		Sensor currSensor=null;
		sensorVect=new Sensor[sensorNumber];

		setAreaRangeRatio(5.0);
		// Sensors are placed in groups of up to three. seedCount is 0 only when there are no
		// sensors, and then the loop does not run.
		int seedCount=Math.min(sensorNumber,3);
		
		for(int seed=0; seed<sensorNumber; seed+=seedCount){
			System.out.println("Seed"+seed+" "+seedCount);
			double radius=areaSize/areaRangeRatio;
			// x and y lie between a quarter and three quarters of the area size
			double currX=(areaSize/2.0)*Math.random()+areaSize/4.0;
			double currY=(areaSize/2.0)*Math.random()+areaSize/4.0;
			currSensor=new Sensor(seed,currX,currY,radius, sensorDutyCycles[seed]);
			sensorVect[seed]=currSensor;
			// distance of the surrounding sensors from the seed
			double ro=radius * (1 + overlappingRatio);
			// select the other sensors surrounding the seed
			for (int i = seed + 1; i < Math.min(seed+seedCount, sensorNumber); i++) {
				System.out.println("inner "+i+" "+seed);
				double theta = Math.random() * Math.PI * 2.0;
				currX=sensorVect[seed].getX()+ro*Math.cos(theta);
				currY=sensorVect[seed].getY()+ro*Math.sin(theta);
				currSensor=new Sensor(i,currX,currY,radius, sensorDutyCycles[i]);
				sensorVect[i]=currSensor;
			}		
		}
		
		
		System.out.println("done");
	}

	/**
	 * Sensors are arranged on a horizontal line across the middle of the area
	 */
	public void distributeChain(){
		// the current sensor		
		Sensor currSensor=null;

		// the current position
		double currX=0;
		double currY=areaSize/2.0;
		sensorVect=new Sensor[sensorNumber];

		// spacing between neighbouring sensors
		double dist = areaSize/(sensorNumber+1);

		// Chosen so that 2r - dist = overlappingRatio * r. A spacing of 0.2 with ratio 0.5 gives r
		// ≈ 0.133 and an overlap of ≈ 0.067.
		double radius = dist/(2.0-overlappingRatio);
		
		// Keeps the ratio consistent with the radius actually used.
		areaRangeRatio = areaSize/radius;
		
		for(int i=0;i<sensorVect.length;i++){

			currX += dist;

			currSensor=new Sensor(i,currX,currY,radius, sensorDutyCycles[i]);
			sensorVect[i]=currSensor;
		}

	}

	/**
	 * Sensor are arranged on a circle around the points of interest 
	 */
	public void distributeCircle(){
		double ro = areaSize/3.0;
		double theta =0;
		double thetaInc = 2.0*Math.PI/sensorNumber;
		// Chord length between neighbouring positions on the circle. Six sensors give 60 degrees,
		// and the chord equals ro = 1/3.
		double dist = Math.sqrt(2.0*ro*ro*(1-Math.cos(thetaInc)));

		// Neighbouring disks overlap by dist * overlappingRatio. A chord of 1/3 with ratio 0.5
		// gives radius 0.25.
		double radius=(dist + dist*overlappingRatio)/2.0;

		areaRangeRatio = areaSize/radius;
		System.out.println(areaRangeRatio);

		// the current position
		double currX=0;
		double currY=0;
		// the midle of the field
		double origX = areaSize/2.0;
		double origY = areaSize/2.0;

		sensorVect=new Sensor[sensorNumber];

		for(int i=0;i<sensorVect.length;i++){
			currX = origX + Math.cos(theta) * ro;
			currY = origY + Math.sin(theta) * ro;
			theta += thetaInc;
			sensorVect[i] = new Sensor(i, currX, currY, radius, sensorDutyCycles[i]);
		}
	}


	/**
	 * Approximates the area of each overlapping set of sensors
	 * by counting randomly sampled points
	 */
	public void initialiseOvlAreasMap(){
	 
		// Replaces only the count map. ovlSensorsMap is left as it was.
		this.ovlAreasMap=new HashMap<OverlappingArea, Integer>();

		// Each point is counted under the exact set covering it. Uncovered points fall under masks
		// <0, 0>.
		for(int i=0;i<areaSampleIterations;i++){
			
			double radius=areaSize/areaRangeRatio;
			double currX=areaSize*Math.random();
			double currY=areaSize*Math.random();

			OverlappingArea ovlSensors=getOvlSensors(currX,currY);
			updateOvlAreasMap(ovlSensors);
		}
	}

	private void initSensorsAreaMap() {
		this.sensorsToAreaMap.clear();
		Sensor currSensor=null;
		for(int i=0;i< sensorVect.length;i++){
			currSensor = sensorVect[i];
			Iterator j = this.ovlSensorsMap.keySet().iterator();
			while(j.hasNext()){
				OverlappingArea l=(OverlappingArea)j.next();
				List<Integer> sensorList = this.ovlSensorsMap.get(l);
				if (sensorList.contains(currSensor.getId())) {
					List<OverlappingArea> longList = this.sensorsToAreaMap.get(currSensor.getId());
					if (longList != null) {
						if (!longList.contains(l))
							longList.add(l);
					}
					else {
						longList = new ArrayList<OverlappingArea>();
						longList.add(l);
						this.sensorsToAreaMap.put(currSensor.getId(),longList);
					}
				}
			}
		}		
	}
	
	
	/**
	 * Approximates the area of each overlapping set of sensors
	 * by counting randomly sampled points, and records the sensors
	 * observing each set
	 */
	public void initialiseOvlSensorsMap(){
		// Cleared in place, so maps obtained earlier through the getters see the new contents.
		this.ovlAreasMap.clear();
		this.ovlSensorsMap.clear();
		this.sensorsToAreaMap.clear();
		
		// The two masks hold 128 ids at most. Larger counts leave all maps empty.
		if(sensorNumber>128){
			System.out.println("Cannot represent more then 64 sensors!!!!");
			return;
		}
		for(int i=0;i<areaSampleIterations;i++){
			double radius=areaSize/areaRangeRatio;
			double currX=areaSize*Math.random();
			double currY=areaSize*Math.random();
			OverlappingArea ovlSensors=updateOvlSensors(currX,currY);
			updateOvlAreasMap(ovlSensors);
		}
		// Reads ovlSensorsMap, so it must follow sampling. Validate throws
		// IllegalArgumentException for any sensor that no sample point fell inside.
		initSensorsAreaMap();
		// assertions.
		for (Sensor sensor : this.sensorVect)
			Validate.notNull(sensorsToAreaMap.get(sensor.getId()));
	}



	/**
	 * Normalise the sampled areas to parts per thousand
	 */
	public void normaliseOvlAreasMap(){
		Iterator i = ovlAreasMap.keySet().iterator();
		while(i.hasNext()){
			OverlappingArea l=(OverlappingArea)i.next();
			Integer newValue=ovlAreasMap.get(l);
			// Integer division truncates. 1234 of 1,000,000 samples become 1, and sets hit fewer
			// than 1000 times become 0. Running this twice divides again.
			newValue=newValue*1000/areaSampleIterations;
			ovlAreasMap.put(l, newValue);
		}
	}
	
	/**
	 * Compute the list of sensors that observe the point x,y
	 */
	public OverlappingArea getOvlSensors(double x, double y){
		Long l1=new Long(0);
		Long l2=new Long(0);
		
		// for each sensor
		for(int i=0;i<sensorVect.length;i++){
			Sensor currSensor=sensorVect[i];
			// if the point is in its range
			if(currSensor.distTo(x, y)<currSensor.getRange()){
				// Sets bit id in l1, or bit id-64 in l2. Adding equals setting the bit as long as
				// ids are distinct.
				Long curentLong = Long.lowestOneBit(1);
				if (currSensor.getId() < 64)
					l1 = l1 + (curentLong << currSensor.getId());
				else
					l2 = l2 + (curentLong << (currSensor.getId() - 64));					
			}
		}
		OverlappingArea ok= new OverlappingArea(l1, l2); 
		return ok;
	}

	
	
	/**
	 * Compute the list of sensors that observe the point x,y
	 */
	public OverlappingArea updateOvlSensors(double x, double y){
		Long l1=new Long(0);
		Long l2=new Long(0);
		ArrayList<Integer> sensorList = new ArrayList<Integer>();
		int count=0;
		// for each sensor
		for(int i=0;i<sensorVect.length;i++){
			Sensor currSensor=sensorVect[i];
			// if the point is in its range
			if(currSensor.distTo(x, y)<currSensor.getRange()){
				Long curentLong = Long.lowestOneBit(1);
				if (currSensor.getId() < 64){
					l1 = l1 + (curentLong << currSensor.getId());
					sensorList.add(currSensor.getId());
					count++;
				}
				else{
					l2 = l2 + (curentLong << (currSensor.getId() - 64));					
					sensorList.add(currSensor.getId());
					count++;
				}
			}
		}
		// The viewer is optional. Each sample point is drawn, marked by whether any sensor covers
		// it.
		if(sensorViewer!=null){
			sensorViewer.drawPoint(x, y, count>0);
		}
		OverlappingArea ok= new OverlappingArea(l1, l2); 
		// A repeated key is overwritten with the same ids in the same order, since sensors are
		// scanned in array order.
		ovlSensorsMap.put(ok, sensorList);
		return ok;
	}

	public double[] getSensorDistribution(){
		// Entry i is the fraction of the area seen by exactly i sensors, for i from 0 to
		// sensorNumber. It needs raw counts, so it must run before normaliseOvlAreasMap.
		double [] res= new double[sensorNumber+1];
		for(int i=0;i<res.length;i++){
			res[i]=areaObservedBySensors(i);
		}
		return res;
	}
	
	private double areaObservedBySensors(int num){
		double res=0;
		Iterator i = ovlSensorsMap.keySet().iterator();
		while(i.hasNext()){
			OverlappingArea l=(OverlappingArea)i.next();
			if(ovlSensorsMap.get(l).size()==num){
				res+=ovlAreasMap.get(l);
			}
		}
		return res/areaSampleIterations;
	}
	
	/**
	 * Increment the sample count of the given overlapping area
	 * @param l the overlapping area
	 */
	public void updateOvlAreasMap(OverlappingArea l){
		// try to find the overlapping
		Integer currentArea=ovlAreasMap.get(l);
		if(currentArea!=null){
			ovlAreasMap.put(l, currentArea+1);
		}else{
			ovlAreasMap.put(l,1);
		}
	}

	/**
	 * The length of the scheduling interval
	 */
	public double getScheduleIntervalLength() {
		return scheduleLength;
	}

	/**
	 * Length of scheduling interval
	 * @param scheduleLength
	 */
	public void setScheduleIntervalLength(double scheduleLength) {
		this.scheduleLength = scheduleLength;
	}

	public int getDiscretisation() {
		return discretisation;
	}

	public void setDiscretisation(int discretisation) {
		this.discretisation = discretisation;
	}


	/**
	 * ae must be a key of ovlSensorsMap.
	 */
	public List<Sensor> getSensorsForOverlappingArea(OverlappingArea ae) {
		List<Integer> indices = getovlSensorsMap().get(ae);
		List<Sensor> result = new ArrayList<Sensor>();
		for (Integer index: indices) {
			result.add(getSensorById(index));
		}
		return result;
	}

	/**
	 * Relies on each sensor sitting at the array index equal to its id, and checks this.
	 */
	public Sensor getSensorById(Integer index) {
		Sensor sensor = getSensors()[index];
		Validate.isTrue(sensor.getId() == index.intValue());
		return sensor;
	}

	public void setSensorNumber(double[] dutyCycles) {
		this.sensorNumber = dutyCycles.length;
		this.sensorDutyCycles = dutyCycles;
	}


	/**
	 * The parameter shadows the field. It caps how many sensors may observe a kept point, and
	 * points seen by more are left out of both maps.
	 */
	public void initialiseFilteredOvlSensorsMap(int sensorNumber) {
		this.ovlAreasMap.clear();
		this.ovlSensorsMap.clear();
		this.sensorsToAreaMap.clear();

		if(this.sensorNumber>128){
			System.out.println("Cannot represent more then 64 sensors!!!!");
			return;
		}

		for(int i=0;i<areaSampleIterations;i++){
			double radius=areaSize/areaRangeRatio;
			double currX=areaSize*Math.random();
			double currY=areaSize*Math.random();
			OverlappingArea ovlSensors=updateFilteredOvlSensors(currX,currY,sensorNumber);
			
			if (ovlSensors != null)
				updateOvlAreasMap(ovlSensors);
		}
		initSensorsAreaMap();
	}

	/**
 	 * Compute the list of sensors that observe the point x,y, only
 	 * recording points observed by at most maxSensorsNumber sensors
 	 * @return the overlapping area, or null if the point is filtered out
 	 */
 	private OverlappingArea updateFilteredOvlSensors(double x, double y, int maxSensorsNumber){
 		Long l1=new Long(0);
 		Long l2=new Long(0);
 		ArrayList<Integer> sensorList = new ArrayList<Integer>();
 		int count=0;
 		// for each sensor
 		for(int i=0;i<sensorVect.length;i++){
 			Sensor currSensor=sensorVect[i];
 			// if the point is in its range
 			if(currSensor.distTo(x, y)<currSensor.getRange()){
 				Long curentLong = Long.lowestOneBit(1);
 				if (currSensor.getId() < 64){
 					l1 = l1 + (curentLong << currSensor.getId());
 					sensorList.add(currSensor.getId());
 					count++;
 				}
 				else{
 					l2 = l2 + (curentLong << (currSensor.getId() - 64));					
 					sensorList.add(currSensor.getId());
 					count++;
 				}
 			}
 		}
 		if(sensorViewer!=null){
 			sensorViewer.drawPoint(x, y, count>0);
 		}
 		OverlappingArea ok=null;
 		// Uncovered points always pass the filter.
 		if (sensorList.size() <= maxSensorsNumber) {
	 		ok = new OverlappingArea(l1, l2); 
	 		ovlSensorsMap.put(ok, sensorList);
 		}
 		return ok;
 	}

	/**
	 * @return the areaRangeRatio
	 */
	public double getAreaRangeRatio() {
		return areaRangeRatio;
	}

	/**
	 * @param areaRangeRatio the areaRangeRatio to set
	 */
	public void setAreaRangeRatio(double areaRangeRatio) {
		this.areaRangeRatio = areaRangeRatio;
	}

	/**
	 * @param areaSize the areaSize to set
	 */
	public void setAreaSize(double areaSize) {
		this.areaSize = areaSize;
	}

	/**
	 * @return the areaSize
	 */
	public double getAreaSize() {
		return areaSize;
	}

}
