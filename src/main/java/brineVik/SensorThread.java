package brineVik;

import MaxSum.SensorNode;
import MaxSum.SensorNodeStateMap;

/**
 * Runs one sensor node's algorithm once per pass until killed is set. The simulation steers it
 * only through these public fields, with no locking on the reads; a thread that finds running
 * cleared marks itself stopped and waits to be notified.
 */
public class SensorThread extends Thread {

	public volatile boolean running = false;
	public volatile boolean stopped = true;
	public volatile boolean killed = false;
	//this is the amount of time that an agent will take to send a message to another agent
	public int commmunicationDelay = 100;
	
	public SensorNode sn;
	
	//which type of algorithm
	public boolean sumproduct;
	public boolean bestresponse;
	//this keeps track of how often the Agent has done its cycle
	public int cycles;
	
	//tells the sensor when it was last sending out messages
	protected long timeLastCycle;
	
	//tells the sensor whether to schedule the sending of it's outgoing messages
	public boolean scheduleOutgoingMessages = false;
	public SensorNodeStateMap stateMap;
	
	
	public SensorThread(SensorNode snp)
	{
		super();
		
		sn = snp;
	}
	
	
	public void clearStructures()
	{
		//tell the sensor node to clear all its structures
		sn.clearStructures();
			
	}
	
	
	
	/**
	 * killed is read only at the top of the loop, so a kill takes effect after the current cycle
	 * and its sleep.
	 */
	public void run()
	{
		//counts the number of cycles
		cycles = 0;
		//this is the main loop
		while(!killed)
		{
			// sumproduct is checked first, so if both flags are set only sum-product runs. With
			// neither flag set, a pass only sleeps.
			if(sumproduct)
			{
				sn.performSumProduct(scheduleOutgoingMessages);
			}
			else if(bestresponse)
			{
				// set new color that minimizes the energy of the messages
				sn.performBestResponse(stateMap, scheduleOutgoingMessages);
			}
		
			//initizalize the variables
			cycles++;
			timeLastCycle = System.currentTimeMillis();
			
			//wait for some time and allow other agents to work a bit
			//try to do the right amount of sleeping
			try
			{
				// Waiting the communication delay between cycles spaces out each node's sending.
				// An interrupt is only printed and the loop carries on.
				sleep(commmunicationDelay);
				
			}
			catch(Exception e)
			{
				System.out.println("Exception " + e);
			}
			
			
			stopped = !running;
			if(!running && stopped)
			{
				synchronized(this)
				{
					//the thread is paused. Keep it that way until notified
					try
					{
						if(!running && !killed) wait();
					}
					catch(Exception e)
					{
						System.out.println("Exception " + e);
					}
				}
			}
		}
	}
	
}
