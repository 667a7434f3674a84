package MaxSum;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Static utility functions
 */
public class Utilities {
	
	// finds a sensor in a list by index
	public static SensorNode getSensorByIndex(int index, ArrayList<SensorNode> sensorNodes){
		// Linear scan that returns the first node with a matching index, or null when none
		// matches.
		SensorNode res = null;
		Iterator<SensorNode> i = sensorNodes.iterator();
		while(i.hasNext()){
			res = i.next();
			if(res.getIndex()==index)
				return res;
		}
		return null;
	}

}
