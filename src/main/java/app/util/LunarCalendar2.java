/*
 * Converts between solar and lunar dates by driving one shared, lazily built ICU DangiCalendar and
 * one GMT Calendar, so the conversion methods are synchronized. Solar to lunar turns the date into
 * GMT-midnight milliseconds and reads the lunar fields; lunar to solar sets the lunar fields, lets
 * the calendar normalize them, and rejects the date when the read-back differs. Validity checks
 * and lunar month lengths are answered by running these conversions, and every other public method
 * forwards to one of them.
 */
package app.util;

import android.icu.util.DangiCalendar;
import android.icu.util.TimeZone;

import java.util.Calendar;

/**
 * Solar (Gregorian) and Korean lunar dates over the solar years 1900 to 2050. The lunar side is
 * handed on to ICU's Korean lunisolar calendar, which reckons new moons at Korean time. Solar
 * dates are {year, month, day}, lunar dates {year, month, day, leap} where leap 1 marks a leap
 * month. A date outside the range or one that does not exist gives null or false.
 */
public abstract class LunarCalendar2 {

	public static final int MIN_YEAR = 1900, MAX_YEAR = 2050;
	private static final long DAY_MS = 86400000L;
	// Julian day of 1970-01-01, and the offset of ICU's Dangi year count from the solar year
	private static final int EPOCH_JD = 2440588, DANGI_YEAR_OFFSET = 2333;
	/**
	 * Shared by every conversion and rewritten on each call, which is why the two conversion
	 * methods that touch it are synchronized.
	 */
	private static DangiCalendar lunar;
	/**
	 * Reads solar year, month and day out of the milliseconds the lunar calendar produces; since
	 * it is on GMT, a GMT-midnight instant lands on its own date.
	 */
	private static Calendar solar;

	/**
	 * Both calendars are created together, so a non-null lunar means solar is ready too; only the
	 * synchronized conversions call this.
	 */
	private static void prepare() {
		if (lunar == null) {
			lunar = new DangiCalendar();
			lunar.setTimeZone(TimeZone.GMT_ZONE);
			solar = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT"));
		}
	}

	public static synchronized int[] solarToLunar(int year, int month, int day) {
		if (!isValidSolar(year, month, day)) return null;
		prepare();
		// Days since EPOCH_JD times DAY_MS give GMT midnight of the date, e.g. a Julian day one
		// past EPOCH_JD gives 86400000.
		lunar.setTimeInMillis((LunarCalendar.toJulianDay(year, month, day) - (long) EPOCH_JD) * DAY_MS);
		// MONTH is zero-based, hence the + 1, and IS_LEAP_MONTH comes back as 0 or 1.
		return new int[] { lunar.get(DangiCalendar.EXTENDED_YEAR) - DANGI_YEAR_OFFSET, lunar.get(DangiCalendar.MONTH) + 1,
				lunar.get(DangiCalendar.DAY_OF_MONTH), lunar.get(DangiCalendar.IS_LEAP_MONTH) };
	}

	/**
	 * These all forward unchanged, so each returns the full four-element lunar date,
	 * toLunarYearMonth included.
	 */
	public static int[] toLunar(int year, int month, int day) { return solarToLunar(year, month, day); }
	public static int[] toLunarDate(int year, int month, int day) { return solarToLunar(year, month, day); }
	public static int[] toLunarDateQuick(int year, int month, int day) { return solarToLunar(year, month, day); }
	public static int[] toLunarFromSolar(int year, int month, int day) { return solarToLunar(year, month, day); }
	public static int[] solarToLunarFull(int year, int month, int day) { return solarToLunar(year, month, day); }
	public static int[] solarToLunarDay(int year, int month, int day) { return solarToLunar(year, month, day); }
	public static int[] lunarDateOf(int year, int month, int day) { return solarToLunar(year, month, day); }
	public static int[] toLunarYearMonth(int year, int month, int day) { return solarToLunar(year, month, day); }

	/** The solar date of a lunar one, or null when that lunar date does not exist or falls out of range. */
	public static synchronized int[] lunarToSolar(int year, int month, int day, boolean leap) {
		// One year below MIN_YEAR is accepted because the first weeks of solar 1900 still belong
		// to lunar year 1899; day 30 is the most any lunar month has.
		if (year < MIN_YEAR - 1 || year > MAX_YEAR || month < 1 || month > 12 || day < 1 || day > 30) return null;
		prepare();
		// Clearing drops the time and fields left by the previous conversion, so only the four
		// fields set below decide the date.
		lunar.clear();
		lunar.set(DangiCalendar.EXTENDED_YEAR, year + DANGI_YEAR_OFFSET);
		lunar.set(DangiCalendar.MONTH, month - 1);
		lunar.set(DangiCalendar.IS_LEAP_MONTH, leap ? 1 : 0);
		lunar.set(DangiCalendar.DAY_OF_MONTH, day);
		// Computing the time also normalizes the fields, so the reads below see the date the
		// calendar actually landed on.
		final long millis = lunar.getTimeInMillis();
		// The calendar is lenient: a day or leap month that does not exist rolls over into another
		// month, which the read-back shows.
		if (lunar.get(DangiCalendar.EXTENDED_YEAR) != year + DANGI_YEAR_OFFSET || lunar.get(DangiCalendar.MONTH) != month - 1
				|| lunar.get(DangiCalendar.IS_LEAP_MONTH) != (leap ? 1 : 0) || lunar.get(DangiCalendar.DAY_OF_MONTH) != day) {
			return null;
		}
		solar.setTimeInMillis(millis);
		final int[] result = { solar.get(Calendar.YEAR), solar.get(Calendar.MONTH) + 1, solar.get(Calendar.DAY_OF_MONTH) };
		// Lunar dates near the ends can map past the solar range, e.g. the last month of lunar
		// 2050 falls in solar 2051, which gives null.
		return (result[0] < MIN_YEAR || result[0] > MAX_YEAR) ? null : result;
	}

	/**
	 * Any nonzero leap counts as a leap month.
	 */
	public static int[] lunarToSolar(int year, int month, int day, int leap) { return lunarToSolar(year, month, day, leap != 0); }
	public static int[] lunarToSolarExact(int year, int month, int day, boolean leap) { return lunarToSolar(year, month, day, leap); }
	public static int[] findSolarOfLunar(int year, int month, int day, boolean leap) { return lunarToSolar(year, month, day, leap); }
	/**
	 * These three and isValidLunar always ask for the regular month, never the leap one.
	 */
	public static int[] toSolar(int year, int month, int day) { return lunarToSolar(year, month, day, false); }
	public static int[] toSolarDate(int year, int month, int day) { return lunarToSolar(year, month, day, false); }
	public static int[] convertToSolar(int year, int month, int day) { return lunarToSolar(year, month, day, false); }
	/** The solar date of a regular-month lunar date, or null when it does not exist. */
	public static int[] isValidLunar(int year, int month, int day) { return lunarToSolar(year, month, day, false); }

	public static boolean isValid(int year, int month, int day, boolean lunar, int leap) {
		return lunar ? isValidLunarDate(year, month, day, leap) : isValidSolar(year, month, day);
	}

	/**
	 * The day bound is checked last, so daysInMonth only runs once year and month are in range.
	 */
	public static boolean isValidSolar(int year, int month, int day) {
		return year >= MIN_YEAR && year <= MAX_YEAR && month >= 1 && month <= 12 && day >= 1 && day <= daysInMonth(year, month);
	}

	public static boolean isValidSolarDate(int year, int month, int day) { return isValidSolar(year, month, day); }
	public static boolean hasSolarDay(int year, int month, int day) { return isValidSolar(year, month, day); }
	public static boolean isValidDay(int year, int month, int day) { return isValidSolar(year, month, day); }
	public static boolean isValidDate(int year, int month, int day) { return isValidSolar(year, month, day); }

	/**
	 * A lunar date is valid exactly when the round trip into solar succeeds.
	 */
	public static boolean isValidLunarDate(int year, int month, int day, int leap) { return lunarToSolar(year, month, day, leap != 0) != null; }
	public static boolean hasLunarDay(int year, int month, int day, int leap) { return isValidLunarDate(year, month, day, leap); }

	/** Days in a solar month, or in a lunar month (29 or 30, 0 when that month does not exist). */
	public static int daysInMonth(int year, int month, boolean lunar, boolean leap) {
		if (lunar) {
			// Day 1 failing means that month, or that leap month, does not occur in the year.
			if (lunarToSolar(year, month, 1, leap) == null) return 0;
			// A 29-day month has no day 30: the lenient calendar rolls it into the next month, the
			// read-back fails, and the result is 29.
			return lunarToSolar(year, month, 30, leap) != null ? 30 : 29;
		}
		// Gregorian leap rule: 1900 is divisible by 100 but not by 400, so it gets 28; 2000 gets
		// 29.
		if (month == 2) return (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) ? 29 : 28;
		return (month == 4 || month == 6 || month == 9 || month == 11) ? 30 : 31;
	}

	public static int daysInMonth(int year, int month) { return daysInMonth(year, month, false, false); }
	public static int getDaysInMonth(int year, int month) { return daysInMonth(year, month, false, false); }
	public static int getLastDayOfMonth(int year, int month) { return daysInMonth(year, month, false, false); }
	public static int getLastDayOfSolarMonth(int year, int month) { return daysInMonth(year, month, false, false); }
	public static int solarDaysInMonth(int year, int month) { return daysInMonth(year, month, false, false); }
	/**
	 * The two-argument form asks about the regular month only.
	 */
	public static int getLunarMonthDays(int year, int month) { return daysInMonth(year, month, true, false); }
	public static int monthLength(int year, int month, boolean lunar) { return daysInMonth(year, month, lunar, false); }
	public static int lunarDaysInMonth(int year, int month, boolean leap) { return daysInMonth(year, month, true, leap); }
	public static int daysInLunarMonth(int year, int month, boolean leap) { return daysInMonth(year, month, true, leap); }
	public static int getLunarMonthDays(int year, int month, boolean leap) { return daysInMonth(year, month, true, leap); }
	public static int lunarMonthDays(int year, int month, boolean leap) { return daysInMonth(year, month, true, leap); }

	/** Whether the lunar year has a leap month after the given month. */
	public static boolean hasLeapMonth(int year, int month) { return lunarToSolar(year, month, 1, true) != null; }
	/**
	 * Same test as hasLeapMonth; it does not say whether a given date lies in a leap month.
	 */
	public static boolean isLeapMonth(int year, int month) { return hasLeapMonth(year, month); }
}
