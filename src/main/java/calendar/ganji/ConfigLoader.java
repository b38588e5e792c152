/*
 * load and init both end in CalendarData.init, which fills the table getHansikDay reads.
 * getHanshikDay and getColdFoodDay are plain aliases of getHansikDay.
 */
package calendar.ganji;

import app.calendar.cache.CalendarData;
import app.util.LunarCalendar;

/**
 * One solar term's date in a year (its month and day), and the static loader of the solar-term
 * table with the cold-food day (hansik) it gives: 105 days after the previous winter solstice.
 */
public final class ConfigLoader {

	public final int month;
	public final int day;

	public ConfigLoader(int month, int day) {
		this.month = month;
		this.day = day;
	}

	public static void load() {
		CalendarData.init();
	}

	public static void init() {
		load();
	}

	/**
	 * The day of the month on which hansik falls when it falls in the given month (0-based) of the
	 * year, else 0; 0 outside 1901 to 2050. The callers' solar-term index pair is not needed: the
	 * solstice is looked up by year.
	 */
	public static int getHansikDay(int year, int monthIndex, int[] termIndex) {
		// The previous year's row is read, so 1901 is the first year with a solstice in the table.
		if (year <= 1900 || year > 2050) return 0;
		// Column 23, the 24th term of the previous year's row, is taken as that year's December
		// solstice.
		final int solstice = LunarCalendar.toJulianDay(year - 1, 12, CalendarData.solarTermDays[year - 1 - 1900][23]);
		final int day = solstice + 105 - LunarCalendar.toJulianDay(year, monthIndex + 1, 0);
		// day is hansik's offset from the month's day 0. It counts only when it lies between 1 and
		// 31 and hansik comes before the next month's first day.
		return day >= 1 && day <= 31 && solstice + 105 < LunarCalendar.toJulianDay(year, monthIndex + 2, 1) ? day : 0;
	}

	public static int getHanshikDay(int year, int monthIndex, int[] termIndex) {
		return getHansikDay(year, monthIndex, termIndex);
	}

	public static int getColdFoodDay(int year, int monthIndex, int[] termIndex) {
		return getHansikDay(year, monthIndex, termIndex);
	}
}
