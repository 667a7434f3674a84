/*
 * Runs sensor-network scheduling experiments. Each Simulation builds a SensorManager with its
 * sensors and overlap map, then an Evaluator over it, and the schedule setters fill the
 * evaluator's per-sensor boolean slot arrays. The static methods repeat that setup once per
 * repetition and may pass the sensors and evaluator to a simulated-annealing or max-sum
 * coordinator that works on the schedules. They then score coverage, schedule value and conflicts,
 * and append each score row as tab-separated text to a named file, so rows from repeated runs
 * build up in the same file. main sweeps the sensor density and runs the max-sum experiment at
 * each step.
 */
package Runner;

import coordination.Evaluator;
import coordination.MaxSumCoordinationThreads;
import coordination.MaxSumEvaluator;
import coordination.MaxSumSimpleImpl;
import coordination.RandomCoordination;
import coordination.SimulatedAnnealingCoordination;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import belmeTia.OverlappingArea;
import belmeTia.SensorManager;

public class Simulation
{
	private Evaluator eval;
	private SensorManager sm;
	
	private Vector<Result> res = new Vector<Result>();
	

	/**
	 * Default setup uses density 5 and evaluator arguments 3, 1 and 2. Sensors are initialised
	 * before the overlap map is built, and both steps happen before the Evaluator is created over
	 * the manager.
	 */
	public Simulation()
	{
		sm = new SensorManager(5);
		sm.initialiseSensors();
		sm.initialiseOvlSensorsMap();
		eval = new Evaluator(sm,3,1,2);
	}
	
	public Simulation(double lambdaS, int scheduleLength, double lambdaA, double lambdaD, double areaRangeRatio)
	{
		sm = new SensorManager(lambdaS);
		// Callers pass 1/radius here, so radius 0.2 gives a ratio of 5.0. It is set before
		// initialiseSensors runs.
		sm.setAreaRangeRatio(areaRangeRatio);
		sm.initialiseSensors();
		sm.initialiseOvlSensorsMap();
		eval=new Evaluator(sm,scheduleLength,lambdaA,lambdaD);
	}
	
	//begin getters
	public Evaluator getEvaluator()
	{
		return this.eval;
	}
	
	//begin schedule allocation methods
	public void setRandomSchedules(double prob)
	{
		// Each sensor gets its own independently generated schedule of scheduleLength slots, with
		// prob handed to the generator. The new array replaces whatever reference was stored
		// before.
		for(int i=0; i<eval.sm.getSensorNumber(); i++)
		{
			boolean[] currSchedule = RandomCoordination.generateSchedule(eval.scheduleLength, prob);
			eval.sensorSchedules[i]=currSchedule;
		}
	}

	public void setSameRandomSchedules(double prob)
	{
		// The schedule is generated once and the same array object is stored for every sensor, so
		// a later change to one sensor's slots shows up in all of them.
		boolean[] currSchedule = RandomCoordination.generateSchedule(eval.scheduleLength, prob);
		for(int i=0; i<eval.sm.getSensorNumber(); i++)
		{
			eval.sensorSchedules[i]=currSchedule;
		}
	}
	
	public void setSameRandomFixedEnergySchedules(int slots)
	{
		// Unlike setSameRandomSchedules, this copies slot by slot into each sensor's existing
		// array. Every sensorSchedules[i] must therefore already exist with at least
		// scheduleLength entries, and the sensors end with equal but separate arrays.
		boolean[] currSchedule = RandomCoordination.generateScheduleFixedEnergy(eval.scheduleLength, slots);
		for(int i=0; i<eval.sm.getSensorNumber(); i++)
		{
			for(int j = 0; j < eval.scheduleLength; j++)
				eval.sensorSchedules[i][j]=currSchedule[j];
		}
	}	
	
	//end schedule allocation methods
	
	//run an experiment with the current configuration 
	public Result runExperiment()
	{
		// Coverage is evaluated first and schedule value second. The experiment methods later
		// divide evaluation by coverage to write an efficiency ratio.
		Result r=new Result(eval.evaluateCoverage(),eval.evaluateSchedules());
		return r;
	}
	
	public int getExpNumber(int expNumber)
	{
		return res.size();
	}

	public static void main(String[] args)
	{		
		String filename="";
		int repetitions=10;
		double lambdaDensity=1.0;
		int slots=3;
		int lambdaAreaStart=1;
		int lambdaAreaEnd=6;
		int policy=1;
		int numberOfNeighbour=2;
		boolean scheduleOutgoingMessage=false;
		// i runs from 1 to 5, giving lambdaS values of 10 to 50 in steps of 10.
		for(int i=lambdaAreaStart; i<lambdaAreaEnd; i++)
		{
			double radius=0.2;
			int lambdaS=10*i;
			// Density is scaled by the square of (1+2*radius). With lambdaS 10 and radius 0.2 that
			// is 10*1.4*1.4, about 19.6, and this is the value passed on as the density.
			double lambdaSeff=lambdaS*(1+2*radius)*(1+2*radius);
			System.out.println(lambdaSeff+" double = "+(lambdaS*(1+2*(radius*radius))));
			filename="lastTest/coverage"+slots+"-"+lambdaS+"-"+radius;	
			filename="lastTest/maxsum"+numberOfNeighbour+"Neighbours"+"Iterations"+slots+"-"+lambdaS+"-"+radius;	
			
			// slots is passed both as the slot count and as the schedule length. lambdaDensity
			// goes in as lambdaA and 20.0 as lambdaD.
			computeMaxSum(slots,repetitions,slots,lambdaSeff,lambdaDensity,20.0,radius,filename,numberOfNeighbour,policy,scheduleOutgoingMessage);
			// Asks the JVM to collect the previous density step's simulations before the next
			// sweep step.
			System.gc();
		}
	}
	
	
	public static void computeCoverage(int repetitions, int scheduleLength, double lambdaS, double lambdaA, double lambdaD, double radius,String filename )
	{
		BufferedWriter out = null;
		// Each repetition builds a new Simulation, so each row comes from a freshly initialised
		// manager. No schedule is set here: only coverage and conflicts are read from the
		// evaluator as constructed.
		for(int i=0; i<repetitions; i++)
		{
			System.out.println("computing coverage "+i+" lambda s = "+lambdaS);			
			Simulation s= new Simulation(lambdaS,scheduleLength,lambdaA,lambdaD,1/radius);
			System.out.println("sensor number = "+s.sm.getSensorNumber());
			double coverage=s.eval.evaluateCoverage();
			double conflicts=s.eval.calculateConflicts();
			try
			{
				// The file is opened in append mode and closed on every repetition, so rows from
				// earlier calls with the same filename are kept. Rows whose value is not above
				// zero are dropped.
				out = new BufferedWriter(new FileWriter(filename,true));
				if(coverage>0)
					out.write(coverage+"\t"+conflicts+"\n");
				out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private static void computeSimAnnNetwork(int slots, int repetitions, int scheduleLength, double lambdaS, double lambdaA, double lambdaD, double radius,String filename )
	{
		BufferedWriter out = null;
		for(int i=0; i<repetitions; i++)
		{
			System.out.println("computing sim ann "+i+" lambda s = "+lambdaS);			
			Simulation s= new Simulation(lambdaS,scheduleLength,lambdaA,lambdaD,1/radius);
			System.out.println("sensor number = "+s.sm.getSensorNumber());
			// Schedules are set before the annealer is created on the same evaluator, and the
			// score after it runs is read back from that evaluator.
			s.setRandomSchedulesFixedEnergy(slots);
			SimulatedAnnealingCoordination sac = new SimulatedAnnealingCoordination(s.sm, s.eval);
			sac.simulatedAnnealing(100000, 1000, 0.001);
			double evaluateSimAnn=s.eval.evaluateSchedules();
			double conflicts=s.eval.calculateConflicts();
			try
			{
				out = new BufferedWriter(new FileWriter(filename,true));
				if(evaluateSimAnn>0)
					out.write(evaluateSimAnn+"\t"+conflicts+"\n");
				out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}	
	
	private static void computeMaxSum(int slots, int repetitions, int scheduleLength, double lambdaS, double lambdaA, double lambdaD, double radius, String filename, int neighbourNumber, int policy, boolean scheduleOutgoingMessages)
	{
		BufferedWriter out = null;
		for(int i=0; i<repetitions; i++)
		{
			System.out.println("computing max sum "+i+" lambda s = "+lambdaS);			
			Simulation s= new Simulation(lambdaS,scheduleLength,lambdaA,lambdaD,1/radius);
			// Wraps the plain evaluator and replaces s.eval before any schedules are set. As a
			// result, setRandomSchedulesFixedEnergy and every later evaluation go through the
			// MaxSumEvaluator that the coordinator also receives.
			MaxSumEvaluator mseval=new MaxSumEvaluator(s.eval);
			s.eval=mseval;
			System.out.println("sensor number = "+s.sm.getSensorNumber());
			s.setRandomSchedulesFixedEnergy(slots);
			s.eval.printSchedules();
			System.out.println("Schedule value before coordination = "+s.eval.evaluateSchedules());
			MaxSumSimpleImpl msc = new MaxSumSimpleImpl(s.sm, mseval);
			// Coordinator settings are plain field writes made before runMaxSumCoordination. The
			// trace name carries policy, repetition and sensor count, e.g. "outMaxSum-1-0-42" for
			// policy 1, first repetition, 42 sensors.
			msc.maxNeighbourNumber=neighbourNumber;
			msc.policy=policy;
			msc.filename="outMaxSum-"+policy+"-"+i+"-"+s.sm.getSensorNumber();
			msc.scheduleOutgoingMessages=scheduleOutgoingMessages;
			msc.runMaxSumCoordination();
			System.out.println("Schedule value after coordination = "+s.eval.evaluateSchedules());
			double evaluateMaxSum=s.eval.evaluateSchedules();
			// Two conflict counts are kept, one from the coordinator and one from the evaluator.
			// Both follow the schedule value in the output row.
			int conflicts=msc.calculateConflicts();
			int otherConflicts=s.eval.calculateConflicts();
			try
			{
				out = new BufferedWriter(new FileWriter(filename,true));
				if(evaluateMaxSum>0)
					out.write(evaluateMaxSum+"\t"+conflicts+"\t"+otherConflicts+"\n");
				out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private static void computeMaxSumThreads(int slots, int repetitions, int scheduleLength, double lambdaS, double lambdaA, double lambdaD, double radius, String filename, int neighbourNumber, int policy, int commDelay)
	{
		BufferedWriter out = null;
		for(int i=0; i<repetitions; i++)
		{
			System.out.println("computing max sum "+i+" lambda s = "+lambdaS);			
			Simulation s= new Simulation(lambdaS,scheduleLength,lambdaA,lambdaD,1/radius);
			// Same sequence as computeMaxSum, except that the threaded coordinator receives
			// policy, trace name and commDelay as arguments to its run call instead of as fields.
			MaxSumEvaluator mseval=new MaxSumEvaluator(s.eval);
			s.eval=mseval;
			System.out.println("sensor number = "+s.sm.getSensorNumber());
			s.setRandomSchedulesFixedEnergy(slots);
			s.eval.printSchedules();
			System.out.println("Schedule value before coordination = "+s.eval.evaluateSchedules());
			MaxSumCoordinationThreads msct = new MaxSumCoordinationThreads(s.sm, mseval);
			msct.maxNeighbourNumber=neighbourNumber;
			msct.runMaxSumCoordination(policy, "outMaxSum-"+policy+"-"+i+"-"+s.sm.getSensorNumber(),commDelay);
			System.out.println("Schedule value after coordination = "+s.eval.evaluateSchedules());
			double evaluateMaxSum=s.eval.evaluateSchedules();
			int conflicts=msct.calculateConflicts();
			int otherConflicts=s.eval.calculateConflicts();
			try
			{
				out = new BufferedWriter(new FileWriter(filename,true));
				if(evaluateMaxSum>0)
					out.write(evaluateMaxSum+"\t"+conflicts+"\t"+otherConflicts+"\n");
				out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private static void computeRandomNetwork(int slots, int repetitions, int scheduleLength, double lambdaS, double lambdaA, double lambdaD, double radius, String filename )
	{
		BufferedWriter out = null;
		for(int i=0; i<repetitions; i++)
		{
			System.out.println("computing random "+i+" lambda s = "+lambdaS);			
			Simulation s= new Simulation(lambdaS,scheduleLength,lambdaA,lambdaD,1/radius);
			System.out.println("sensor number = "+s.sm.getSensorNumber());
			// Scores random fixed-energy schedules with no coordination step in between.
			s.setRandomSchedulesFixedEnergy(slots);
			double evaluateRandom=s.eval.evaluateSchedules();
			int conflicts=s.eval.calculateConflicts();
			try
			{
				out = new BufferedWriter(new FileWriter(filename,true));
				if(evaluateRandom>0)
					out.write(evaluateRandom+"\t"+conflicts+"\n");
				out.close();
			} catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	private static void randomScheduleExp(boolean fixedEnergy)
	{	
		DecimalFormat dc = new DecimalFormat("0.0000");
		// radius starts at 0.2501 and grows by 0.05 after each group of 10 runs, giving 0.2501 to
		// 0.4501 over the 5 groups. The DecimalFormat writes it with four decimals in the file
		// name.
		double radius=0.2501;
		for(int j=0; j<5; j++)
		{
			for(int k=0;k<10;k++)
			{
				Simulation s= new Simulation(40,4,1,20,1/radius);
				Evaluator eval = s.getEvaluator();		
				double initProb=0.25;
				int slots=4;
				// This loop runs once, so prob is 0.25 on every pass.
				for(int i=0; i<1; i++)
				{					
					double prob=initProb+0.25*i;
					String filename="";
					if(fixedEnergy)
					{
						// The fixed-energy name uses 1.0/slots, which is 0.25 for 4 slots.
						filename="lastTest/efficencyRadius-FixedEnergy-p"+(1.0/slots)+"-r"+dc.format(radius);
					} else
						filename="lastTest/efficencyRadius-p"+prob+"-r"+dc.format(radius);					
					BufferedWriter out = null;
					try
					{
						// If opening fails, out stays null: the experiment still runs, but its row
						// is not written.
						out = new BufferedWriter(new FileWriter(filename,true));
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					if(fixedEnergy)
					{
						s.setRandomSchedulesFixedEnergy(slots);
					}
					else
					{
						s.setRandomSchedules(prob);
					}
					Result r=s.runExperiment();
					if(out!=null)
					{
						try
						{							 
							// The row holds Result's text followed by the evaluation-to-coverage
							// ratio.
							out.write(r.toString()+"\t"+(r.evaluation/r.coverage)+"\n");
							out.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}				
			}
			radius+=0.05;	
		}		
	}
	
	private static void simulatedAnnealingExp(boolean fixedEnergy)
	{
		DecimalFormat dc = new DecimalFormat("0.0000");
		double radius=0.2501;
		for(int j=0; j<5; j++)
		{
			for(int k=0;k<10;k++)
			{				
				double initProb=0.25;
				// Density 40, schedule length 4, lambdaA 1 and lambdaD 20, with the area-range
				// ratio taken from the current radius.
				Simulation s= new Simulation(40,4,1,20,1/radius);
				
				for(int i=0; i<1; i++)
				{					
					double prob=initProb+0.25*i;
					int slots=4;
					if(fixedEnergy)
					{
						s.setRandomSchedulesFixedEnergy(slots);
					}
					else
					{
						s.setRandomSchedules(prob);
					}
					System.out.println("Schedules before Sim Ann");
					s.eval.printSchedules();
					double[] distribution = s.sm.getSensorDistribution();
					System.out.println("Sensor Distribution");
					for(int d=0; d<distribution.length;d++)
					{
						System.out.print("\t"+distribution[d]);
					}
					System.out.println();
					// This value is read before annealing so that the gain can be computed
					// afterwards.
					double initValue = s.eval.evaluateSchedules();
					SimulatedAnnealingCoordination sac = new SimulatedAnnealingCoordination(s.sm, s.eval);
					sac.simulatedAnnealing(100000, 1000, 0.001);
					double finalValue = s.eval.evaluateSchedules();
					double coverage = s.eval.evaluateCoverage();
					
					// Gain is the change in schedule value as a percentage of coverage. For
					// example, initial 10, final 12 and coverage 20 give 10. Zero coverage yields
					// Infinity or NaN under double arithmetic.
					double gain=((finalValue-initValue)/coverage)*100;
					System.out.println("initValue = "+initValue+" finalValue = "+finalValue+" coverage = "+coverage);
					System.out.println("Gain = "+gain);
					String filename="";
					if(fixedEnergy)
					{
						filename="lastTest/efficencyRadiusSimAnn-FixedEnergy-p"+(1.0/slots)+"-r"+dc.format(radius);
					} else
						filename="lastTest/efficencyRadiusSimAnn-p"+prob+"-r"+dc.format(radius);
					BufferedWriter out = null;
					try
					{
						out = new BufferedWriter(new FileWriter(filename,true));
					} catch (IOException e)
					{
						e.printStackTrace();
					}
					
					// runExperiment is called after annealing, so the row reflects the annealed
					// schedules.
					Result r=s.runExperiment();			
	
					if(out!=null)
					{
						try
						{
							out.write(r.toString()+"\t"+(r.evaluation/r.coverage)+"\t"+gain+"\n");
							out.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}				
			}
				radius+=0.05;	
		}
	}
	
	/**
	 * Like setRandomSchedules, but each sensor gets its own schedule from
	 * generateScheduleFixedEnergy, driven by the given slot count.
	 */
	public void setRandomSchedulesFixedEnergy(int slots)
	{
		for(int i=0; i<eval.sm.getSensorNumber(); i++)
		{
			boolean[] currSchedule = RandomCoordination.generateScheduleFixedEnergy(eval.scheduleLength, slots);
			eval.sensorSchedules[i]=currSchedule;
		}
	}
	
	/**
	 * Adds the area of every region listed for more than one sensor, and separately the area of
	 * all regions. It then subtracts the area stored under key 0, which the inline comment marks
	 * as uncovered, and returns overlap over covered area. For example, overlap 30 and total 100
	 * with 20 under key 0 gives 30/80 = 0.375.
	 */
	private double getOvlAreaRatio()
	{
		double res=0.0;
		Map<OverlappingArea, Integer> areaMap = eval.sm.getovlAreasMap();
		Map<OverlappingArea, List<Integer>> sensorMap = eval.sm.getovlSensorsMap();

		double overlappingAreas=0;
		double totalArea=0;
		Iterator i=sensorMap.keySet().iterator();
		while(i.hasNext())
		{
			Long l = (Long) i.next();
			if(sensorMap.get(l).size()>1)
			{
				overlappingAreas+=areaMap.get(l);
			}
			totalArea+=areaMap.get(l);
		}
		
		//the areas without sensor contain 0 in the sensor map and also the index 0 is used as uncovered area.
		System.out.println("uncovered Area = "+areaMap.get(new Long(0)));
		if(areaMap.get(new Long(0))!=null)
			totalArea-=areaMap.get(new Long(0));
		System.out.println("covered Area = "+totalArea);
		
		res= overlappingAreas/totalArea;
		return res;
	}

}
