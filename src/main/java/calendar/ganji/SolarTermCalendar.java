/*
 * Passes its arguments unchanged to ConfigLoader.getHansikDay, so both names return the same day.
 */
package calendar.ganji;

/** The cold-food day under the name the day screen uses; see ConfigLoader.getHansikDay. */
public abstract class SolarTermCalendar {

	public static int getHansikDay(int year, int monthIndex, int[] termIndex) {
		return ConfigLoader.getHansikDay(year, monthIndex, termIndex);
	}
}
