/*
 * Static helpers that build random boolean sensing schedules, either slot by slot with a fixed
 * probability or with one active slot in each block.
 */
package coordination;

public class RandomCoordination {
	
	
	public static boolean[] generateSchedule(int scheduleLength, double sensingProb) {
	
		boolean[] res = new boolean[scheduleLength];
		for(int i = 0;i<scheduleLength;i++){
			res[i] = (Math.random() < sensingProb);
		}
		return res;
	
	}

	/**
	 * Splits the schedule into blocks of slots and turns on one random slot per block. E.g. length
	 * 7 with slots 3 gives blocks at 0, 3 and 6; if the last block's offset lands past the end,
	 * slot 6 is used instead. Slots must be positive or the loop never advances.
	 */
	public static boolean[] generateScheduleFixedEnergy(int scheduleLength, int slots) {
	
		boolean[] res = new boolean[scheduleLength];
		
		for(int i = 0;i<scheduleLength;i++){
			res[i]=false;
		}
	
		for(int i = 0;i<scheduleLength;i+=slots){
			double randomPosition = (Math.random()*slots);
			int displ = (int) Math.floor(randomPosition);
			if(i+displ<scheduleLength){
				res[i+displ]=true;
			}else{
				res[i] = true;
			}
		}
		return res;
	}



}
