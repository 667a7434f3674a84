package MaxSum;

import java.text.DecimalFormat;

/**
 * Class representing messages that are sent from function nodes to variable
 * nodes.
 */
public class FunctionToVariableMessage {

    /**
     * The stored message values.
     */
    private double[] values;
    /**
     * Set to true by FunctionNode when a recomputation stayed within THRESHOLD. SensorNode does
     * not count the loss of such a message.
     */
    private boolean processed;
    private DecimalFormat dc = new DecimalFormat("0.00000");

    /**
     * Initializes the instance with the given message values.
     *
     * @param values   The message values.
     */
    public FunctionToVariableMessage(double[] values) {
        // Cloned so later changes to the caller's array do not alter this message.
        this.values = values.clone();
        processed = false;
    }
    
    public boolean getProcessed(){
    	return processed;
    }
    
    public void setProcessed(boolean b){
    	processed=b;
    }

    /**
     * Returns the message values.
     * 
     * @return The message values.
     */
    public double[] getValues() {
        // Returns the internal array, so writing to it changes the stored message.
        return values;
    }

    /**
     * Returns a string representation of this message.
     * 
     * @return A string representation of this message.
     */
    public String toString() {
        String returnString = "";
        for (int i = 0; i < values.length; i++) {
            returnString += "[" + dc.format(values[i]) + "]";
        }
        // The processed flag is appended after the values, for example "[0.10000][0.20000]:false".
        returnString += (":"+processed);
        return returnString;
    }
}
