/*
 * Loads a sensor-scheduling scenario from a comma-separated text file, runs one coordination
 * method on it and returns the evaluator's score for the resulting schedules. Each run method
 * first calls loadScenario, which rebuilds sm and eval from the file, so no run inherits schedules
 * from an earlier one. The run then gives every sensor a random starting schedule and, except in
 * runRandom, improves it with simulated annealing or with MaxSumSimpleImpl under a policy number.
 * It prints the schedules, saves them to a file named for the method, and evaluates them. The
 * MaxSum-family runs store their coordinator in msc, which the message getters read.
 */
package Runner;

import MaxSum.SensorNode;

import coordination.Evaluator;
import coordination.MaxSumEvaluator;
import coordination.MaxSumSimpleImpl;
import coordination.RandomCoordination;
import coordination.SimulatedAnnealingCoordination;
import coordination.Utilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import belmeTia.OverlappingArea;
import belmeTia.Sensor;
import belmeTia.SensorManager;

public class SingleRunFromFile {

    /**
     * Replaced by a fresh Evaluator on every loadScenario, and by a MaxSumEvaluator wrapper in
     * runMaxSum, runBestResponse and runDSA.
     */
    public Evaluator eval;
    public SensorManager sm;

    /**
     * Opened with FileInputStream, so a relative name resolves against the process working
     * directory.
     */
    private String filename = "areas.txt";
    public MaxSumSimpleImpl msc;

    /**
     * Copied onto the coordinator in runMaxSum, runBestResponse and runDSA before it runs; the -1
     * default is passed through unchanged unless a caller assigns another value.
     */
    public double msgLossProb = -1;

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * Reads msc, so a MaxSum-family run must have completed first.
     */
    public int getMaxSumMessages() {
        return msc.getMessageCount();
    }

    public int getMaxSumMessageLoss() {
        return msc.getMessagesLoss();
    }

    /**
     * Expected layout: a header "scheduleLength,sensors,areas"; then one "l1,l2,value" line per
     * area; then one "l1,l2,sid,sid,..." line per area; then one "sid,l1,l2,l1,l2,..." line per
     * sensor. A missing or unreadable file, a short file or a non-numeric token throws out of this
     * method.
     */
    public void loadScenario() {
        
        // Three views of the file: area key to its value, area key to covering sensor ids, and
        // sensor id to its area keys.
        HashMap<OverlappingArea,Integer> areas = new HashMap<OverlappingArea,Integer>();
        HashMap<OverlappingArea,List<Integer>> areasToSensors = new HashMap<OverlappingArea,List<Integer>>();
        HashMap<Integer,List<OverlappingArea>> sensorsToArea = new HashMap<Integer,List<OverlappingArea>>();
        
        String line;
        StringTokenizer st;
        
        int scheduleLength = 0;

        int numberOfSensors = 0;
        int numberOfAreas = 0;
        
        // Fixed at 1: lambdaS goes to the SensorManager, while lambdaA and lambdaD go to the
        // Evaluator.
        double lambdaS = 1;
        double lambdaA = 1;
        double lambdaD = 1;
        
        Sensor[] sensorArray = null;
        
        BufferedReader in = null;
        
        try {

            in  = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
            line = in.readLine();
            // Header token order is scheduleLength, sensors, areas; for example "24,3,2" gives
            // 24-slot schedules, Sensor objects 0..2 and two area lines in each of the next two
            // blocks.
            st = new StringTokenizer(line, ",");
            scheduleLength = Integer.parseInt(st.nextToken());
            numberOfSensors = Integer.parseInt(st.nextToken());
            sensorArray = new Sensor[numberOfSensors];
            for (int i = 0; i < numberOfSensors; i++) {
                // Sensors are numbered by array index 0..n-1, independent of the sensor ids listed
                // later in the file.
                sensorArray[i] = new Sensor(i);
            }
            numberOfAreas = Integer.parseInt(st.nextToken());

            System.out.println(scheduleLength + " " + numberOfSensors + " " + numberOfAreas);

            // If two lines give OverlappingArea keys that compare equal, HashMap.put keeps only
            // the later value.
            for (int i = 0; i < numberOfAreas; i++) {
                line = in.readLine();
                st = new StringTokenizer(line, ",");
                long l1 = Long.parseLong(st.nextToken());
                long l2 = Long.parseLong(st.nextToken());
                OverlappingArea currK = new OverlappingArea(l1, l2);
                int currArea = Integer.parseInt(st.nextToken());
                areas.put(currK, currArea);
            }

            for (int i = 0; i < numberOfAreas; i++) {
                line = in.readLine();
                st = new StringTokenizer(line, ",");
                long l1 = Long.parseLong(st.nextToken());
                long l2 = Long.parseLong(st.nextToken());
                OverlappingArea currK = new OverlappingArea(l1, l2);
                List<Integer> sensors = new ArrayList<Integer>();
                // Every token after the two key parts is a sensor id; a line holding only "l1,l2"
                // maps that area to an empty list.
                while (st.hasMoreTokens()) {
                    int currSid = Integer.parseInt(st.nextToken());
                    sensors.add(currSid);       

                }

                areasToSensors.put(currK, sensors);
            }
            for (int i = 0; i < numberOfSensors; i++) {

                line = in.readLine();
                System.out.println(line);
                st = new StringTokenizer(line, ",");
                int currSid = Integer.parseInt(st.nextToken());
                List<OverlappingArea> keyList = new ArrayList<OverlappingArea>();
                // Tokens are read in pairs; an odd number of tokens after the id makes the second
                // nextToken throw NoSuchElementException.
                while (st.hasMoreTokens()) {

                    long l1 = Long.parseLong(st.nextToken());
                    long l2 = Long.parseLong(st.nextToken());
                    OverlappingArea currK = new OverlappingArea(l1, l2);
                    keyList.add(currK);
                }
                sensorsToArea.put(currSid, keyList);

            }
            in.close();
            
            

        } catch (IOException e) {
            // Only IOException is wrapped here; NumberFormatException and NoSuchElementException
            // from bad content propagate as they are.
            throw new IllegalStateException("Cannot read " + filename, e);
        }
        
        
        Set<Integer> s = sensorsToArea.keySet();
        ArrayList<Integer> l = new ArrayList<Integer>();
        l.addAll(s);
        Collections.sort(l);
        
        System.out.println("Areas List");
        System.out.println(areas);
        
        System.out.println("Areas to Sensors List");
        System.out.println(areasToSensors);
        
        System.out.println("Sensor List");
        System.out.println(sensorsToArea);
        
        
        // The SensorManager is fully populated before the Evaluator is built on it, which matches
        // the order that SingleRunner requires of its callers.
        sm = new SensorManager(lambdaS);
        sm.setSensorNumber(numberOfSensors);
        sm.setSensors(sensorArray);
        sm.setOvlAreasMap(areas);
        sm.setOvlSensorsMap(areasToSensors);
        sm.setSensorsToAreaMap(sensorsToArea);
                
        eval = new Evaluator(sm, scheduleLength, lambdaA, lambdaD);

        
    }
    
    /**
     * Writes "scheduleLength,count" and then one "index,state" line per sensor, where state is the
     * int that Utilities.generateState derives from the boolean slot array. Write errors are
     * printed and not thrown.
     */
    public void saveSchedules(String filename) {
        
        try{
            BufferedWriter out = new BufferedWriter(new FileWriter(filename)); 
            
            out.write(eval.scheduleLength + "," + eval.sensorSchedules.length + "\n");
            for (int i = 0; i < eval.sensorSchedules.length; i++) {
                boolean[] currSchedule = eval.sensorSchedules[i];
                int state = Utilities.generateState(currSchedule);
                out.write(i + "," + state + "\n");
            }
        
            out.close();
            
        } catch (Exception e) {
            System.out.println("error in file writing" + e);
        }
    }
    
  
    
    /**
     * Overwrites every sensor's schedule with a new random array of length scheduleLength, passing
     * slots as the second argument; all run methods pass scheduleLength itself as slots.
     */
    public  void setRandomSchedulesFixedEnergy(int slots) {

        for (int i = 0; i < eval.sm.getSensorNumber(); i++) {
            boolean[] currSchedule = RandomCoordination.generateScheduleFixedEnergy(eval.scheduleLength, slots);
            eval.sensorSchedules[i] = currSchedule;
        }
    }
    
   
    /**
     * The second instance repeats all four runs, but its scores are discarded; only the first
     * instance's scores are printed. SensorNode.ACTIVATION_THRESHOLD is static and is changed only
     * by runDSA, which main never calls.
     */
    public static void main(String[] args) {
        
        System.out.println("computing sim ann");
        SingleRunFromFile s = new SingleRunFromFile();
        double simAnn = s.runSimulatedAnnealing();
        double random = s.runRandom();
        double maxSum = s.runMaxSum(3);
        double bestResponse = s.runBestResponse(3);
        
        SingleRunFromFile s1 = new SingleRunFromFile();
        s1.runSimulatedAnnealing();
        s1.runRandom();
        s1.runMaxSum(3);
        s1.runBestResponse(3);
        
        System.out.println("SA = " + simAnn + " MS = " + maxSum + " BR = " +  bestResponse + " RND = " +  random);
      
    }
  
    /**
     * No coordination step is applied, so the score is that of the random starting schedules.
     */
    public double runRandom() {
        
        System.out.println("computing sim ann");
        loadScenario();
        System.out.println("sensor number = " + sm.getSensorNumber());
        
        setRandomSchedulesFixedEnergy(eval.scheduleLength);
        eval.printSchedules();
        saveSchedules("schedulesRND.txt");
        return eval.evaluateSchedules();
        
    }
  
    public double runSimulatedAnnealing() {
        
        System.out.println("computing sim ann");
        loadScenario();
        System.out.println("sensor number = " + sm.getSensorNumber());
        
        setRandomSchedulesFixedEnergy(eval.scheduleLength);
        eval.printSchedules();
        SimulatedAnnealingCoordination sac = new SimulatedAnnealingCoordination(sm, eval);
        // The score is read back from eval afterwards, so the annealer's result must be left in
        // eval's schedules.
        sac.simulatedAnnealing(100000, 1000, 0.001);
        eval.printSchedules();
        saveSchedules("schedulesSA.txt");
        return eval.evaluateSchedules();
        
    }
    
    /**
     * Returns 0 until a MaxSum-family run has assigned msc.
     */
    public double getMaxSumComplete() {
        if(msc == null) {
            return 0;
        }
        return msc.getMaxSumComplete();
    }
    
    public double runMaxSum(int neighbourNumber) {
        
        int policy = 1;
        boolean simultaneous  = false;
        
        System.out.println("computing max sum");
        loadScenario();
        System.out.println("sensor number = " + sm.getSensorNumber());
        // eval is reassigned to the wrapper so that the coordinator, saveSchedules and
        // evaluateSchedules all use one object; the cast on the coordinator's construction depends
        // on this reassignment.
        MaxSumEvaluator mseval = new MaxSumEvaluator(eval);
        eval = mseval;
        setRandomSchedulesFixedEnergy(eval.scheduleLength);
        eval.printSchedules();
        
        msc = new MaxSumSimpleImpl(sm, (MaxSumEvaluator)eval);
        msc.maxNeighbourNumber = neighbourNumber;
        msc.policy  = policy;
        // The output name embeds the policy and sensor count; for example, policy 1 with 10
        // sensors gives "outMaxSum-1-10".
        msc.filename = "outMaxSum-" + policy + "-" + sm.getSensorNumber();
        msc.scheduleOutgoingMessages = simultaneous;
        msc.msgLossProb = msgLossProb;
        msc.runMaxSumCoordination();
        
        eval.printSchedules();
        saveSchedules("schedulesMS.txt");
        return eval.evaluateSchedules();
        
    }
    
     /**
      * Same sequence as runMaxSum, differing only in policy 2, the log text and the
      * schedulesBR.txt output.
      */
     public double runBestResponse(int neighbourNumber) {
         
        int policy = 2;
        boolean simultaneous  = false;
        
        System.out.println("computing best response");
        loadScenario();
        System.out.println("sensor number = " + sm.getSensorNumber());
        MaxSumEvaluator mseval = new MaxSumEvaluator(eval);
        eval = mseval;
        setRandomSchedulesFixedEnergy(eval.scheduleLength);
        eval.printSchedules();
        
        msc = new MaxSumSimpleImpl(sm, (MaxSumEvaluator)eval);
        msc.maxNeighbourNumber = neighbourNumber;
        msc.policy  = policy;
        msc.filename = "outMaxSum-" + policy + "-" + sm.getSensorNumber();
        msc.scheduleOutgoingMessages = simultaneous;
        msc.msgLossProb = msgLossProb;
        msc.runMaxSumCoordination();
        
        eval.printSchedules();
        saveSchedules("schedulesBR.txt");
        return eval.evaluateSchedules();
        
    }
     
    /**
     * Policy 3; p is written to the static SensorNode.ACTIVATION_THRESHOLD, so the value persists
     * for any later run in the same JVM.
     */
    public double runDSA(int neighbourNumber, double p, boolean simultaneous) {
         
        int policy = 3;
        
        System.out.println("computing DSA");
        loadScenario();
        System.out.println("sensor number = " + sm.getSensorNumber());
        MaxSumEvaluator mseval = new MaxSumEvaluator(eval);
        eval = mseval;
        setRandomSchedulesFixedEnergy(eval.scheduleLength);
        eval.printSchedules();
        
        msc = new MaxSumSimpleImpl(sm, (MaxSumEvaluator)eval);
        msc.maxNeighbourNumber = neighbourNumber;
        msc.policy  = policy;
        msc.filename = "outMaxSum-" + policy + "-" + sm.getSensorNumber();
        msc.scheduleOutgoingMessages = simultaneous;
        SensorNode.ACTIVATION_THRESHOLD = p;
        msc.msgLossProb = msgLossProb;
        msc.runMaxSumCoordination();
        
        eval.printSchedules();
        saveSchedules("schedulesDSA.txt");
        return eval.evaluateSchedules();
        
    }
    
    /**
     * Does not reload the scenario; it sets every slot of every sensor to true in the current eval
     * and discards the previous schedules, so a run or loadScenario must come first.
     */
    public double computeContinuousScheduleValue() {
        
        for (int i = 0; i < eval.sm.getSensorNumber(); i++) {
            for (int j = 0; j < eval.scheduleLength; j++) {
                eval.sensorSchedules[i][j] = true;
            }
            
        }
        
        return eval.evaluateSchedules();
        
    }
    
    
}
