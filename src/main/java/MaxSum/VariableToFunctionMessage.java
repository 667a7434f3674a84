package MaxSum;

import java.text.DecimalFormat;

/**
 * This class is internal to the MaxSum solver
 * and represents messages from variable to function nodes
 */
public class VariableToFunctionMessage{
	
	// the array of values sent, one value per state of the sensor node
	private double[] values;
	
	// if the message has been processed, we don't have to process it again
	private boolean processed;
	
	private DecimalFormat dc = new DecimalFormat("0.0000");
	
	public VariableToFunctionMessage(double[] values){
		// Cloned so later edits to the caller's array do not alter the message. getValues still
		// returns this internal array.
		this.values = values.clone();
		processed = false; // no message has been processed yet
	}
	
	/**
	 * Returns if the message has been processed
	 */
	public boolean getProcessed(){
		return processed;
	}
	
	public void setProcessed(boolean b){
		processed = b;
	}
	
	public double[] getValues(){
		return values;
	}
	
	@Override
	public String toString(){
		String returnString = "";
		for(int i=0; i<values.length; i++){
			// Four decimal places per state, followed by the flag. For example,
			// [0.5000][-0.5000]:false.
			returnString += "[" + dc.format(values[i])+"]";
		}
		
		returnString += ":" + processed;
		return returnString;
	}
}
