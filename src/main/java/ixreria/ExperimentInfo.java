/*
 * Holds statistics for one experiment as public fields: neighbour counts, convergence loop counts,
 * value histories for three algorithms, the maximum value, and sent and lost message counts, with
 * -1 marking unset values.
 */
package ixreria;

public class ExperimentInfo {

	public int maxNeighbours = -1;
	public double avgNeighbours = -1;
	public int [] stateConvloop = new int [3];
	public int messageConvLoopMS = -1;
	
	public double [] valueHistoryMS;
	public double [] valueHistoryDSA;
	public double [] valueHistoryDSAF;
	
	public double maxValue = -1;
	
	public int MSSentMessages;
    public int MSLostMessages;
    public int DSASentMessages;
    public int DSALostMessages;
    public int DSAFSentMessages;
    public int DSAFLostMessages;
}
