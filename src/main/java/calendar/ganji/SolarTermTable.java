/*
 * Wraps a ConfigLoader month-day pair read from CalendarData.solarTermDays, built fresh on each
 * lookup.
 */
package calendar.ganji;

import app.calendar.cache.CalendarData;

/**
 * Looks up a solar term of a year in CalendarData's table. term is null outside 1900 to 2050.
 */
public final class SolarTermTable {

	public final ConfigLoader term;

	private SolarTermTable(ConfigLoader term) {
		this.term = term;
	}

	/** The term that opens a solar month, the first of its two (e.g. ipchun for February). */
	public static SolarTermTable forMonth(int year, int month) {
		// month * 2 - 1 picks the odd index: month 2 gives 3, month 12 gives 23.
		return entryAt(year, month * 2 - 1);
	}

	/** The index-th term of a year, counting from 1 for sohan: 3 is ipchun, where the ganji year starts. */
	public static SolarTermTable entryAt(int year, int index) {
		if (year < 1900 || year > 2050 || index < 1 || index > 24) return new SolarTermTable(null);
		// Term index to month: (3 + 1) / 2 is month 2. The day comes from the year's row at column
		// index - 1.
		return new SolarTermTable(new ConfigLoader((index + 1) / 2, CalendarData.solarTermDays[year - 1900][index - 1]));
	}
}
