/*
 * Scores a sensor's local coverage by adding up, over each overlapping area it covers, the
 * schedule value of the sensors sharing that area times the area's stored integer weight, split
 * evenly among those sensors. Both methods read the same sensor-manager maps held by the parent
 * Evaluator.
 */
package coordination;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belmeTia.OverlappingArea;

public class MaxSumEvaluator extends Evaluator  {

	public MaxSumEvaluator(Evaluator ev) {
		super(ev);
	}

	
	@Override
	public double evaluateLocalSchedules(int sid) {
		
		List<OverlappingArea> areas = sm.getSensorsToAreasMap().get(sid);
		
		Map<OverlappingArea, List<Integer>> areasToSensorsMap = sm.getovlSensorsMap();
		Map<OverlappingArea,Integer> areasMap = sm.getovlAreasMap();
		
		double coverageValue = 0;
		
		// A sensor with no area entry scores 0.
		if(areas!=null){
			Iterator<OverlappingArea> i = areas.iterator();
			while(i.hasNext()){
				OverlappingArea l  = i.next();
				// Each area's share is divided equally among its sensors; e.g. a schedule value of
				// 2 on an area weighted 6 that is shared by 3 sensors adds 4.
				coverageValue += evaluateSensorsSchedule(areasToSensorsMap.get(l))*areasMap.get(l)/areasToSensorsMap.get(l).size();
			}
			return coverageValue;
		}else{
			return coverageValue;
		}
	}
	
	
	
	
	/**
	 * Computes the same per-area share as one term of evaluateLocalSchedules, for a single area;
	 * the area must be a key in both maps.
	 */
	public double evaluateOverlappingArea(OverlappingArea l){
		
		Map<OverlappingArea, List<Integer>> areasToSensorsMap = sm.getovlSensorsMap();
		Map<OverlappingArea,Integer> areasMap = sm.getovlAreasMap();
		
		return evaluateSensorsSchedule(areasToSensorsMap.get(l))*areasMap.get(l)/areasToSensorsMap.get(l).size();

	}

}
