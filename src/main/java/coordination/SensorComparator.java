/*
 * Orders sensors by their distance to a pivot sensor, nearest first.
 */
package coordination;

import java.util.Comparator;

import belmeTia.Sensor;

public class SensorComparator implements Comparator<Sensor>{
	
	Sensor pivot;
	
	public SensorComparator(Sensor p){
		pivot=p;
	}
	
	public int compare(Sensor o1, Sensor o2) {
		double dist1 = o1.distTo(pivot.getX(), pivot.getY());
		double dist2 = o2.distTo(pivot.getX(), pivot.getY());
		// signum reduces the distance difference to -1, 0 or 1 before the int cast.
		return (int) Math.signum(dist1-dist2);

	}

}
