/*
 * Bundles the settings for one experiment as public, mutable fields with defaults. The
 * two-argument constructor overrides only the sensor and timeslot counts, and DSACheck sets
 * DSA_THRESHOLD and cols afterwards and reads PATH_PLANNING_REPETITIONS.
 */
package ixreria;

public class ExperimentParameters {

	//Experimental parameter
	public int number_of_sensors = 20;

	public double DSA_THRESHOLD;
	public int number_of_timeslots = 2;
	
	public int cols = 7;
	
	public int PATH_PLANNING_REPETITIONS = 1000;

	public int neighbours=4;
	
	public double msgLossProb = -1;
	
	public boolean RUN_MAX_SUM = true;
	public boolean RUN_SA = true;
	public boolean RUN_DSAF = true;
	public boolean RUN_DSA = true;
	
	public boolean EXEC_MODEL_SIM = false;
	
	public ExperimentParameters () {
		
	}
	
	public ExperimentParameters (int number_of_sensors, int number_of_timeslots) {
		this.number_of_sensors = number_of_sensors;
		this.number_of_timeslots = number_of_timeslots; 
	}
	
}
