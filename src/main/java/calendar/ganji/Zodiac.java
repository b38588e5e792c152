/*
 * Decides a broken day from only the last character of the given text, so any prefix is ignored.
 * Both script-specific aliases accept either script.
 */
package calendar.ganji;

/**
 * The broken-day (伏斷日) check: a day is broken when its earthly branch meets the weekday of
 * the lunar mansion paired with that branch (子 Sunday, 丑 Thursday, 寅 Tuesday, 卯 Saturday,
 * 辰 Wednesday, 巳 Sunday, 午 Thursday, 未 Monday, 申 Friday, 酉 Tuesday, 戌 Saturday, 亥
 * Wednesday).
 */
public abstract class Zodiac {

	/**
	 * Both strings list the branches in the same order, so an index found in either selects the
	 * same BROKEN_WEEKDAY entry.
	 */
	private static final String BRANCHES_HANJA = "子丑寅卯辰巳午未申酉戌亥", BRANCHES_HANGUL = "자축인묘진사오미신유술해";
	// Weekday (1 = Sunday) of each branch's broken day
	private static final int[] BROKEN_WEEKDAY = { 1, 5, 3, 7, 4, 1, 5, 2, 6, 3, 7, 4 };

	/**
	 * Whether a day is broken, from text ending in its day ganji (Hanja or Hangul, e.g. 甲子 or
	 * "<b>month</b>.갑자") and its weekday, 1 for Sunday to 7.
	 */
	public static boolean isBrokenDay(String dayGanji, int weekday) {
		if (dayGanji == null || dayGanji.isEmpty()) return false;
		final char branch = dayGanji.charAt(dayGanji.length() - 1);
		int index = BRANCHES_HANJA.indexOf(branch);
		if (index < 0) index = BRANCHES_HANGUL.indexOf(branch);
		// Example: 甲子 has branch index 0 and entry 1, so a Sunday returns true. An unknown last
		// character returns false.
		return index >= 0 && BROKEN_WEEKDAY[index] == weekday;
	}

	public static boolean isBrokenDayHangul(String dayGanji, int weekday) {
		return isBrokenDay(dayGanji, weekday);
	}

	public static boolean isBrokenDayHanja(String dayGanji, int weekday) {
		return isBrokenDay(dayGanji, weekday);
	}
}
