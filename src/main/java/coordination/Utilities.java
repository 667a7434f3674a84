package coordination;

public class Utilities {
	
	/**
	 * Copies each row, so later changes to the result leave the source untouched.
	 */
	public static boolean[][] copyMatrix(boolean[][] sensorSchedules){
		boolean [][] res = new boolean [sensorSchedules.length][];
		for(int i=0; i < sensorSchedules.length; i++)
			res[i] = Utilities.copyVector(sensorSchedules[i]);

		return res;
	}
	public static boolean[] copyVector(boolean[] next){
		boolean[] res = new boolean[next.length];

		for(int i= 0; i < res.length;i++)
			res[i] = next[i];
		return res;
	}
	

	public static void printVector(boolean[] b){
		for(int i =0; i < b.length; i++){
			System.out.print("\t"+b[i]);
		}System.out.println();
	}
	
	/**
	 * Builds a schedule in which only the slot of the given state is active
	 * @param state index of the active slot
	 * @param scheduleLength length of the schedule
	 * @return the schedule
	 */
	public static boolean[] generateSchedule(int state, int scheduleLength){
		// Only slot state is true. A state outside the range gives an all-false schedule.
		boolean [] schedule = new boolean[scheduleLength];
		
		for(int i = 0; i < schedule.length; i++)
			schedule[i] = i==state;
		
		return schedule;
	}
	
	/**
	 * @param scheduleLength length of the schedule
	 * @return a schedule with no active slot
	 */
	public static boolean[] generateOffSchedule(int scheduleLength){
		return new boolean[scheduleLength];
	}
	
	/**
	 * @param schedule the schedule to inspect
	 * @return index of the last active slot, or -1 if none is active
	 */
	public static int generateState(boolean [] schedule){
		// The last active slot wins: {true, false, true} gives 2.
		int state = -1;
		
		for(int i = 0; i < schedule.length;i++)
			if(schedule[i])
				state = i;
		
		return state;
	}
	
}
