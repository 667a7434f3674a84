package coordination;

import junit.framework.TestCase;

/**
 * Fixed-energy random schedules switch on exactly one slot in every block of the given length.
 */
public class RandomCoordinationTest extends TestCase {

	public void testOneActiveSlotPerBlock() {
		for (int run = 0; run < 50; run++) {
			boolean[] schedule = RandomCoordination.generateScheduleFixedEnergy(7, 3);
			assertEquals(7, schedule.length);
			for (int block = 0; block < 7; block += 3) {
				int active = 0;
				for (int i = block; i < Math.min(block + 3, 7); i++) {
					active += schedule[i] ? 1 : 0;
				}
				assertEquals(1, active);
			}
		}
	}
}
