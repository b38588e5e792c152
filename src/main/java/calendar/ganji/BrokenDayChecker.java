/*
 * Forwards to Zodiac.isBrokenDay unchanged, so both names always agree.
 */
package calendar.ganji;

/** The broken-day check under the name the today widget uses; see Zodiac.isBrokenDay. */
public abstract class BrokenDayChecker {

	public static boolean isBrokenDay(String dayGanji, int weekday) {
		return Zodiac.isBrokenDay(dayGanji, weekday);
	}
}
