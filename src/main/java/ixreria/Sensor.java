package ixreria;

import java.util.Random;

/**
 * Sensor, located at a particular building.
 */
public class Sensor implements DataSeriesListener,TimeListener {
    
    protected Building building;
    /**
     * state[row][slot] holds one slot schedule per algorithm row; true means sensing in that slot.
     */
    protected boolean[][] state;
    protected long range;
    protected double time=0;
    protected int dataSeries=-1;
    protected int id=0;
    
    //State types
    public static final int state_number=7;
    //Global sensor counter
    protected static int sensorCounter=0;
    /**
     * Row indices into state, matching the rows set up in initialiseState.
     */
    protected static int MAX_SUM=3;
    protected static int SIMULATED_ANNEALING=4;
    protected static int BEST_REPSONSE=5;
    protected static int DSA=6;
    
    /**
     * Sensor creation.
     * @param building the building the sensor located
     * @param range the sensor has for sensing
     */
    public Sensor(Building building, long range) {
        this.building=building;
        this.range=range;
        // IDs run from 0 in creation order across all sensors; the counter is never reset here.
        this.id=sensorCounter;
        sensorCounter++;
    }
    
    /**
     * Retrieves sensing range.
     * @return sensing range
     */
    public long getRange() {
        return range;
    }

    /**
     * Restores only the max-sum row to slot 0. initialiseState must have run first.
     */
    public void reset() {
        state[MAX_SUM][0]=true;
        for (int i=1;i<state[MAX_SUM].length;i++)
            state[MAX_SUM][i]=false;
    }
    
    /**
     * Replaces all rows, discarding earlier setSchedule calls. length must be at least 1, because
     * nextInt(0) throws.
     */
    public void initialiseState(Random random, int length) {
        state=new boolean[state_number][];

        state[0]=new boolean[length];
        for (int i=0;i<length;i++)
            state[0][i]=true;

        state[1]=new boolean[length];
        state[1][0]=true;
        
        //Randomised start
        state[2]=new boolean[length];
        state[2][random.nextInt(length)]=true;
        
        //State for max-sum algorithm
        state[MAX_SUM]=new boolean[length];
        state[MAX_SUM][0]=true;

        //State for simulated annealing algorithm
        state[SIMULATED_ANNEALING]=new boolean[length];
        state[SIMULATED_ANNEALING][0]=true;
        
        //State for best response algorithm
        state[BEST_REPSONSE]=new boolean[length];
        state[BEST_REPSONSE][0]=true;
        
        //State for DSA algorithm
        state[DSA]=new boolean[length];
        state[DSA][0]=true;
    }
    
    public void setSchedule(int index, int slot) {
        for (int i=0;i<state[index].length;i++)
            state[index][i]=false;
        // An out-of-range slot throws after the row is cleared, leaving it all off.
        state[index][slot]=true;
    }
    
    public void setSchedule(int index, boolean [] schedule) {
        // Stores the caller's array itself. Its length may differ from the other rows.
        state[index]=schedule;
    }
    
    /**
     * Example: length 4 at time 2.6 gives slot 2. Whole times other than zero give slot 0.
     */
    public boolean getState(int index, double time) {
        //Schedule is off at time zero
        if (time==0) return false;
        //Slot chosen from the fractional part of the time
        return state[index][(int)Math.floor(state[index].length*(time-Math.floor(time)))];
    }
    
    public Building getBuilding() {
        return building;
    }
    
    public void dataSeriesChanged(int dataSeries) {
        this.dataSeries=dataSeries;
    }
    
    public void timeChanged(double time) {
        this.time=time;
    }
    
    /**
     * Retrieves ID.
     * @return return this sensor's ID
     */
    public int getID() {
        return id;
    }
    
    /**
     * Checks if this sensor can sense events at event node.
     * @param event the event location
     * @param map the map system
     * @return true if the event node can be sensed by this sensor
     */
    public boolean insideRange(Node event, Map map) {
        double distance=map.getDistance(event,building);
        // The test is strict, so a distance equal to the range counts as outside.
        if (distance<range) return true;
        return false;
    }
}
