/*
 * Runs the same coordination methods as SingleRunFromFile, but the scenario is supplied through
 * setters and no schedules are saved. Callers must call createSensorManager first, then setSensors
 * and the three map setters, then createEvaluator, and only then a run method. Runs never rebuild
 * the scenario, but each run reseeds every schedule randomly. runMaxSum and runBestResponse wrap
 * whatever eval currently holds, so eval stays a MaxSumEvaluator afterwards.
 */
package Runner;

import coordination.Evaluator;
import coordination.MaxSumEvaluator;
import coordination.MaxSumSimpleImpl;
import coordination.RandomCoordination;
import coordination.SimulatedAnnealingCoordination;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import belmeTia.OverlappingArea;
import belmeTia.Sensor;
import belmeTia.SensorManager;

public class SingleRunner {
    
    public Evaluator eval;
    public SensorManager sm;
    
    private String filename = "areas.txt";
    public MaxSumSimpleImpl msc;
    
    /**
     * Kept so that getSimAnnComplete can report on the last runSimulatedAnnealing; it stays null
     * until one has run.
     */
    private SimulatedAnnealingCoordination sac;
    
    /**
     * Reads msc, which only runMaxSum assigns; runBestResponse keeps its coordinator in a local
     * variable.
     */
    public int getMaxSumMessages() {
        return msc.getMessageCount();
    }
    
    public int getMaxSumMessageLoss() {
        return msc.getMessagesLoss();
    }

    public void setRandomSchedulesFixedEnergy(int slots) {

        for (int i = 0; i < eval.sm.getSensorNumber(); i++) {
            boolean[] currSchedule = RandomCoordination.generateScheduleFixedEnergy(eval.scheduleLength, slots);
            eval.sensorSchedules[i] = currSchedule;
        }
    }
    
    /**
     * Uses the evaluator from createEvaluator as it is, with random schedules and no coordination.
     */
    public double runRandom() {
        
        System.out.println("computing sim ann");
        
        System.out.println("sensor number = " + sm.getSensorNumber());
        setRandomSchedulesFixedEnergy(eval.scheduleLength);
        eval.printSchedules();
        return eval.evaluateSchedules();
        
    }
    
    public double runSimulatedAnnealing() {
        
        System.out.println("computing sim ann");
        
        System.out.println("sensor number = " + sm.getSensorNumber());
        setRandomSchedulesFixedEnergy(eval.scheduleLength);
        eval.printSchedules();
        sac = new SimulatedAnnealingCoordination(sm, eval);
        sac.simulatedAnnealing(100000, 1000, 0.001);
        eval.printSchedules();
        return eval.evaluateSchedules();
        
    }
    
    public double getMaxSumComplete() {
        if(msc == null) {
            return 0;
        }
        return msc.getMaxSumComplete();
    }
    
     public double getSimAnnComplete() {
        if(sac == null) {
            return 0;
        }
        return sac.getSimAnnComplete();
    }
    
    public double runMaxSum(int neighbourNumber, int coordTimeHorizon) {
        
        int policy = 1;
        boolean simultaneous  = false;
        
        System.out.println("computing max sum");
        
        System.out.println("sensor number = " + sm.getSensorNumber());
        MaxSumEvaluator mseval = new MaxSumEvaluator(eval);
        eval = mseval;
        setRandomSchedulesFixedEnergy(eval.scheduleLength);
        
        msc = new MaxSumSimpleImpl(sm, (MaxSumEvaluator)eval);
        // The time horizon is applied before the other settings; msgLossProb is not set here,
        // unlike in SingleRunFromFile.
        msc.setTimeHorizon(coordTimeHorizon);
        msc.maxNeighbourNumber = neighbourNumber;
        msc.policy  = policy;
        msc.filename = "outMaxSum-" + policy + "-" + sm.getSensorNumber();
        msc.scheduleOutgoingMessages = simultaneous;
        msc.runMaxSumCoordination();
        
        return eval.evaluateSchedules();
        
    }
    
    public double runBestResponse(int neighbourNumber) {
         
        int policy = 2;
        boolean simultaneous  = false;
        
        System.out.println("computing max sum");
        
        System.out.println("sensor number = " + sm.getSensorNumber());
        MaxSumEvaluator mseval = new MaxSumEvaluator(eval);
        eval = mseval;
        setRandomSchedulesFixedEnergy(eval.scheduleLength);
        eval.printSchedules();
        
        // This local variable shadows the msc field, so getMaxSumMessages and getMaxSumComplete
        // still reflect the last runMaxSum, or null.
        MaxSumSimpleImpl msc = new MaxSumSimpleImpl(sm, (MaxSumEvaluator)eval);
        msc.maxNeighbourNumber = neighbourNumber;
        msc.policy  = policy;
        msc.filename = "outMaxSum-" + policy + "-" + sm.getSensorNumber();
        msc.scheduleOutgoingMessages = simultaneous;
        msc.runMaxSumCoordination();
        
        eval.printSchedules();
        return eval.evaluateSchedules();
        
    }

    /**
     * Returns the array held by eval itself, so later runs change what the caller sees.
     */
    public boolean[][] getSchedules() {
        return eval.sensorSchedules;
    }

    /**
     * Requires createSensorManager first; sensors are numbered 0..n-1 by array index.
     */
    public void setSensors(int numberOfSensors) {
        sm.setSensorNumber(numberOfSensors);
        Sensor[] sensorArray = new Sensor[numberOfSensors];
        for (int i = 0; i < numberOfSensors; i++) {
            sensorArray[i] = new Sensor(i);
        }
        sm.setSensors(sensorArray);
    }

    public void setAreasMap(HashMap<OverlappingArea, Integer> areas) {
        sm.setOvlAreasMap(areas);
    }

    public void setAreasToSensorsMap(Map<OverlappingArea, List<Integer>> areasToSensors) {
        sm.setOvlSensorsMap(areasToSensors);
    }

    public void setSensorsToAreasMap(Map<Integer, List<OverlappingArea>> sensorsToArea) {
        sm.setSensorsToAreaMap(sensorsToArea);
    }

    public void createSensorManager(double lambdaS) {
        sm = new SensorManager(lambdaS);
    }

    /**
     * The parameter order (lambdaA, lambdaD, scheduleLength) differs from the Evaluator
     * constructor's (sm, scheduleLength, lambdaA, lambdaD). The evaluator is built over the
     * current sm, so that must be set up first.
     */
    public void createEvaluator(double lambdaA, double lambdaD,int scheduleLength) {
       
        eval = new Evaluator(sm, scheduleLength, lambdaA, lambdaD);
    }
    
}
