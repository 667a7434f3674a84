package coordination;

import belmeTia.SensorManager;

/**
 * Implementation of the simulated annealing coordination algorithm
 *
 */
public class SimulatedAnnealingCoordination{
	/**
	 * Class containing the information of the sensors and their local area of coverage
	 */
	private SensorManager sm;
	/**
	 * Class used to evaluate the states of the system improves
	 */
	private Evaluator ev;

	/**
	 * Share, from 0 to 1, of the cooling steps of the running annealing done so far
	 */
	private double simAnnComplete = 0;

	/**
	 * Constructor
	 * @param sm sensor manager object
	 * @param ev evaluator object
	 */
	public SimulatedAnnealingCoordination (SensorManager sm, Evaluator ev) {
		this.sm = sm;
		this.ev = ev;
	}

	/**
	 * Returns the sensor manager for this algorithm
	 * @return the sensor manager
	 */
	public SensorManager getSensorManager() {
		return sm;
	}

	/**
	 * Sets the sensor manager
	 * @param sm the sensor manager
	 */
	public void setSensorManager(SensorManager sm) {
		this.sm = sm;
	}

	/**
	 * Returns the evaluator associated to this object
	 * @return the evaluator
	 */
	public Evaluator getEvaluator() {
		return ev;
	}

	/**
	 * Sets the evaluator associated to this object
	 * @param ev the evaluator
	 */
	public void setEvaluator(Evaluator ev) {
		this.ev = ev;
	}

	public double getSimAnnComplete() {
		return simAnnComplete;
	}

	/**
	 * Generates next schedule to compare to the current configuration
	 * @param sid id of the sensor
	 * @param maxIterations maximum number of attempts to find two differing positions to swap
	 * @return the new potential schedule to be implemented
	 */
	public boolean[] nextSchedule(int sid, int maxIterations){
		// Works on a copy, so the sensor's schedule changes only if the caller sets it.
		boolean[] next = new boolean[ev.sensorSchedules[sid].length];
		for(int i = 0; i < next.length; i++){
			next[i] = ev.sensorSchedules[sid][i];
		}

		int pos1 = (int) (Math.random()*next.length);
		int pos2 = (int) (Math.random()*next.length);

		int count=0;

		// Retries until the two slots hold different values, at most maxIterations times. If none
		// are found, the swap can leave the schedule unchanged.
		while(next[pos1] == next[pos2] && count < maxIterations){
			pos1 = (int) (Math.random()*next.length);
			pos2 = (int) (Math.random()*next.length);
			count++;
		}
		swap(next, pos1, pos2);

		return next;
	}

	protected void swap(boolean [] next, int pos1, int pos2){
		boolean temp = next[pos1];
		next[pos1] = next[pos2];
		next[pos2] = temp;
	}

	/**
	 * Returns randomly and uniformly draw a sensor in the coverage area
	 * @return	sensor id
	 */
	protected int getRandomSensor(){
		// Uniform index in [0, number of sensors).
		return (int) (Math.random() * ev.sensorSchedules.length);
	}


	/**
	 * Simulated annealing algorithm, works on the structures stored in ev
	 * @param initTemp, temperature
	 * @param maxIterations, number of iterations to find a new schedule
	 * @param deltaTemp, cool down factor
	 */
	public void simulatedAnnealing(double initTemp, double deltaTemp, int maxIterations){
		double temp = initTemp;

		// Linear cooling: initTemp 10 and deltaTemp 1 give 9 steps.
		while(temp > deltaTemp){
			temp -= deltaTemp;
			int sid = getRandomSensor();
			boolean [] next = nextSchedule(sid, maxIterations);			
			boolean [] previous = ev.getSchedule(sid);

			if(next!=null){

				double newValue = ev.evaluateLocalSchedules(sid, next);
				double oldValue = ev.evaluateLocalSchedules(sid, previous);
				double deltaE = newValue - oldValue;
				double draw = Math.random();

				// Scales the change by the larger value. If both values are 0 this is NaN, the
				// comparison fails, and the move is rejected.
				double prob = Math.exp(deltaE/Math.max(newValue, oldValue)/temp);

				if(deltaE > 0){
					ev.setSchedule(sid, next);					
				}
				else if(draw < prob){	
					ev.setSchedule(sid, next);
				}
			}
		}
	}

	/**
	 * Simulated annealing algorithm, with 3 parameters
	 * @param maxAnnealingIterations, number of cooling steps
	 * @param maxIterations, number of iterations to find a new schedule
	 * @param finalValue, ratio between the final and the initial temperature
	 */
	public void simulatedAnnealing(int maxAnnealingIterations, int maxIterations, double finalValue){		
		Evaluator optimalSolEv = new Evaluator(ev.sm, ev.scheduleLength, ev.lambdaArrival, ev.lambdaDeparture);
		optimalSolEv.sensorSchedules = Utilities.copyMatrix(ev.sensorSchedules);
		boolean [][] bestSolution = Utilities.copyMatrix(optimalSolEv.sensorSchedules);
		
		double avgValueDiff=0;

		//Initial trials to estimate the average difference in values

		int initialTrials = 1000;    	
		// These 1000 proposals are only measured, never applied. Their mean absolute change
		// becomes the starting temperature.
		for(int i=0;i<initialTrials;i++){
			int sid = getRandomSensor();
			boolean [] next = nextSchedule(sid, maxIterations);			
			boolean [] previous = ev.getSchedule(sid);

			double newValue = ev.evaluateLocalSchedules(sid, next);
			double oldValue = ev.evaluateLocalSchedules(sid, previous);

			avgValueDiff += Math.abs(oldValue-newValue);
		}

		avgValueDiff /= initialTrials;

		double temp = avgValueDiff; //Initial temperature is the average difference observed
		double finalTemp = temp*finalValue;
		// Geometric ratio finalValue^(1/maxAnnealingIterations): 0.01 over 100 iterations gives
		// about 0.955. A finalValue of 1 or more, or a zero average change, skips the loop.
		double deltaTemp = Math.exp(Math.log(finalValue)/maxAnnealingIterations); // Cooling ratio depends on the final value and the number of annealing iterations

		System.out.println("Temp = "+temp+" deltaTemp"+deltaTemp);

		int bestSolChanges = 0, goodMoves = 0, randomMoves = 0, iterations = 0;

		double currBestValue = optimalSolEv.evaluateSchedules();
		
		simAnnComplete = 0;
		while(temp > finalTemp){
			iterations ++;
			simAnnComplete = Math.min(1.0, iterations / (double) maxAnnealingIterations);

			temp *= deltaTemp;
			int sid = getRandomSensor();
			boolean [] next = nextSchedule(sid, maxIterations);			
			boolean [] previous = ev.getSchedule(sid);

			if(next!=null){
				
				// The global value is taken before this step's move is applied.
				optimalSolEv.sensorSchedules = Utilities.copyMatrix(ev.sensorSchedules);
				double newBestValue = optimalSolEv.evaluateSchedules();

				double newValue = ev.evaluateLocalSchedules(sid, next);
				double oldValue = ev.evaluateLocalSchedules(sid, previous);

				double deltaE = newValue - oldValue;
				double draw = Math.random();

				double prob = Math.exp(deltaE/temp);
				
				
				if(newBestValue > currBestValue){
					bestSolChanges++;
					bestSolution = Utilities.copyMatrix(optimalSolEv.sensorSchedules);
					currBestValue = newBestValue;
				}
				


				// A worse move is kept with probability exp(deltaE/temp). For example, deltaE -2
				// at temp 4 gives about 0.61.
				if(deltaE >= 0){
					ev.setSchedule(sid, next);
					goodMoves++;
				}
				else if(draw < prob){
					ev.setSchedule(sid, next);
					randomMoves++;
				}
				else{
					ev.setSchedule(sid, previous);
				}
			}
			
		}
		simAnnComplete = 1.0;
		optimalSolEv.sensorSchedules = Utilities.copyMatrix(bestSolution);
		System.out.println("curr sol = "+ev.evaluateSchedules()+" optimal sol = "+optimalSolEv.evaluateSchedules());
		// ev ends with the best configuration seen, not the last one.
		ev.sensorSchedules = optimalSolEv.sensorSchedules;
		
		System.out.println("good moves = " + goodMoves + " random moves = " + randomMoves + " best solution changes = " + bestSolChanges + " total moves = " + iterations);
	}
}
