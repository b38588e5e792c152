/*
 * Gregorian date arithmetic through Julian day numbers and Calendar, plus static state describing
 * one chosen date. today, dateWithOffset or initializeWithOffset must run first: updateState sets
 * the shared calendar and now, the date fields, lunarDate, todayMillis and a month/day table of
 * dates 100 to 1000 days away. toJulianDayFromMillis, nthWeekdayOfMonth, dayOfWeek and daysInMonth
 * then reuse and move those shared Calendar objects, including the one returned by initialize.
 */
package app.util;

import android.content.res.Resources;

import app.calendar.SolarTermIds;

import java.util.Calendar;

public abstract class LunarCalendar {

	public static int compareDates(final int[] date1, final int[] date2) {
		// Positive when date1 is later; the value is the day count between them.
		return toJulianDay(date1[0], date1[1], date1[2]) - toJulianDay(date2[0], date2[1], date2[2]);
	}
	
	public static int dayDiffMillis(final long date1, final long date2) {
		return toJulianDayFromMillis(date1) - toJulianDayFromMillis(date2);
	}
	
	public static int dayDiff(final int year1, final int month1, final int day1, final int year2, final int month2, final int day2) {
		return toJulianDay(year1, month1, day1) - toJulianDay(year2, month2, day2);
	}
	
	public static int[] addMonths(int[] yyyymmdd, int inc) {
		// Zero returns the same array. Calendar.add clamps the day, so day 31 plus one month into
		// a 30-day month gives day 30.
		if (inc == 0) return yyyymmdd;
		int[] rs = new int[3];
		Calendar cal = Calendar.getInstance();
		cal.set(yyyymmdd[0], yyyymmdd[1] - 1, yyyymmdd[2]);
		cal.add(Calendar.MONTH, inc);
		rs[0] = cal.get(Calendar.YEAR);
		rs[1] = cal.get(Calendar.MONTH) + 1;
		rs[2] = cal.get(Calendar.DAY_OF_MONTH);
		return rs;
	}

	public static int toJulianDay(final int year, final int month, final int day) {
		// Months 1 and 2 give (14 - month) / 12 = 1, so the year drops by one and the month
		// becomes 10 or 11; March becomes 0, so leap days fall at the end of the counted year.
		int _year = year + 4800 - (14 - month) / 12;
		int _month = month + ((14 - month) / 12) * 12 - 3;
		// (153 * m + 2) / 5 counts the days before month m of that March-based year; the year
		// terms apply the Gregorian 4/100/400 leap rule.
		return ((_month * 153) + 2) / 5 + (_year * 365) + (_year / 4) - (_year / 100) + (_year / 400) - 32045+ day;
	}
	
	public static int toJulianDayFromMillis(final long millis) {
		// now is null until updateState has run.
		now.setTimeInMillis(millis);
		return julianDayOfCalendar(now);
	}
	
	public static int julianDayOfCalendar(Calendar cal) {
		return toJulianDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}
	
	public static int[] nthWeekdayOfMonth(final int year, final int month, final int week, final int dayOfWeek) {
		calendar.set(year, month - 1, 15);
		calendar.set(Calendar.WEEK_OF_MONTH, week);
		calendar.set(Calendar.DAY_OF_WEEK, dayOfWeek);
		return new int[] { calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH) };
	}

	public static int dayOfWeek(final int year, final int month, final int day) {
		calendar.set(year, month - 1, day);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public static int dayOfWeekOf(final int[] yyyymmdd) {
		return dayOfWeek(yyyymmdd[0], yyyymmdd[1], yyyymmdd[2]);
	}

	public static int daysInMonth(final int year, final int month) {
		// Day 1 keeps a larger day number from rolling into the next month before the maximum is
		// read.
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static int daysInMonthOf(final int[] yyyymmdd) {
		return daysInMonth(yyyymmdd[0], yyyymmdd[1]);
	}

	// Moves the shared calendar by the given days and records the reached date in dateTable
	private static int[] registerDate(final int days, final int kind) {
		// Offsets accumulate: the calls in updateState reach +100, +200, +300, +1000, -100, -200,
		// -300 and -1000 days from the base date, matching each kind. Because the table is keyed
		// by month and day only, a later date with the same month and day replaces an earlier one;
		// slot 3 stays 0.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		final int[] ymdk = new int[5];
		ymdk[0] = calendar.get(Calendar.YEAR);
		ymdk[1] = calendar.get(Calendar.MONTH) + 1;
		ymdk[2] = calendar.get(Calendar.DAY_OF_MONTH);
		ymdk[4] = kind;
		dateTable[ymdk[1] - 1][ymdk[2] - 1] = ymdk; 
		return ymdk;
	}

	public static String getDateFormat() {
		return (koreanFormat ? "%04d년 %02d월 %02d일 %s" : "%04d. %02d. %02d %s");
	}
	
	public static String formatLunarDate(final int[] ymdk) {
		// A nonzero slot 3 selects the leap-month text, so the array needs four entries.
		return String.format(ymdk[3] == 0 ? "%d년 %d월 %d일 (음력)"
				: "%d년 %d월 %d일 (음력/윤달)", ymdk[0], ymdk[1], ymdk[2], LocaleUtils.locale);
	}

	public static Calendar initialize(final Resources res) {
		return initializeWithOffset(res, 0);
	}

	public static Calendar initializeWithOffset(final Resources res, final int days) {
		dateWithOffset(days);
		dayOfWeekNames = res.getStringArray(SolarTermIds.day_of_week);
		shortDayOfWeekNames = res.getStringArray(SolarTermIds.simple_day_of_week);
		hanjaDayOfWeekNames = res.getStringArray(SolarTermIds.hanjaDayOfWeeks1);
		koreanFormat = LocaleUtils.isKorean();
		return calendar;
	}

	public static int[] decodeYmd(final int ymd) {
		// 12345678 decodes to 1234, 56, 78; zero or less gives three zeros.
		return (ymd > 0 ? new int[] { ymd / 10000, (ymd % 10000) / 100, ymd % 100 } : new int[3]);
	}

	public static int[] decodeYmdWithType(final int ymd, final int kind) {
		// Non-positive input gives three zeros without the kind slot.
		return (ymd > 0 ? new int[] { ymd / 10000, (ymd % 10000) / 100, ymd % 100, kind } : new int[3]);
	}

	public static int encodeYmd(final int year, final int month, final int day) {
		return year * 10000 + month * 100 + day;
	}

	public static int encodeYmdArray(final int[] ymd) {
		return ymd == null ? 0 : ymd[0] * 10000 + ymd[1] * 100 + ymd[2];
	}

	public static int[][][] dateTable;
	public static int day, dayOfWeek, dayOfYear, month, monthIndex, year, yearMonth, yyyymmdd;
	public static int[] lunarDate, daysMinus100, daysMinus1100, daysMinus300,
			daysMinus700, daysPlus100, daysPlus200, daysPlus300, daysPlus700;
	private static boolean koreanFormat;
	public static long todayMillis;
	public static String[] dayOfWeekNames, hanjaDayOfWeekNames, shortDayOfWeekNames;
	private static Calendar calendar, now;
	
	public static void setKoreanFormat(boolean koreanFormat_) {
		koreanFormat = koreanFormat_;
	}

	public static Calendar today() {
		return updateState(LocaleUtils.getCalendar(), 0);
	}
	
	public static Calendar dateWithOffset(final int days) {
		return updateState(LocaleUtils.getCalendar(), days);
	}
	
	private static Calendar updateState(final Calendar _calendar, final int days) {
		now = LocaleUtils.getCalendar();
		if (days != 0) {
			_calendar.add(Calendar.DAY_OF_MONTH, days);
		}
		calendar = _calendar;
		year = calendar.get(Calendar.YEAR);
		monthIndex = calendar.get(Calendar.MONTH);
		month = monthIndex + 1;
		day = calendar.get(Calendar.DAY_OF_MONTH);
		dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
		dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		yearMonth = year * 100 + month;
		yyyymmdd = encodeYmd(year, month, day);
		lunarDate = LunarCalendar2.solarToLunar(year, month, day);
		// The fields are read before the time becomes 01:00:00, which todayMillis then records;
		// MILLISECOND is not reset.
		calendar.set(Calendar.HOUR_OF_DAY, 1);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		todayMillis = calendar.getTimeInMillis();

		// Rebuilt each call, so at most eight entries exist. Afterwards the shared calendar sits
		// 1000 days before the base date, and that is what is returned.
		dateTable = new int[12][31][];
		daysPlus100 = registerDate(100, 100);
		daysPlus200 = registerDate(100, 200);
		daysPlus300 = registerDate(100, 300);
		daysPlus700 = registerDate(700, 1000);
		daysMinus1100 = registerDate(-1100, -100);
		daysMinus100 = registerDate(-100, -200);
		daysMinus300 = registerDate(-100, -300);
		daysMinus700 = registerDate(-700, -1000);
		return calendar;
	}
	
}
