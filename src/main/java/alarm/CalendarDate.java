/*
 * Places a calendar event on a concrete day and formats it for display. Each instance pairs a
 * solar date array with a lunar one, converting between them through LunarCalendar2 when an event
 * is moved to another year or month, and stores their encoded forms and a day offset from today.
 * Title and sub-label strings in six styles are built lazily, in Korean or English layout, and
 * cached per instance until copyFrom clears them. Formatting reads static labels, month names and
 * a shared Calendar, so initialize must run first. countDays reports how many times a repeating
 * event has occurred up to the shown date.
 */
package alarm;

import android.content.Context;

import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.ResourceHelper;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;

import java.io.Serializable;
import java.util.Calendar;

public final class CalendarDate implements Serializable {

	/**
	 * Filled together by getWeekName; null until first asked for, or after copyFrom resets them.
	 */
	public String weekAbbr;
	public String weekName;

	public String name;

	/**
	 * Encoded forms of date and altDate made by LunarCalendar.encodeYmdArray; left at 0 when the
	 * event has no dates.
	 */
	public int dayNumber;
	public int dayNumberAlt;

	/**
	 * Day difference between date and today as stored by computeIndex; stays 0 when date is null.
	 */
	public int lunarIndex;

	public String description;

	public CalendarEvent info;

	/**
	 * 0 means solar and any other value counts as lunar in isLunar; a value of 2 is passed as true
	 * to lunarToSolar.
	 */
	public int calendarType;

	/**
	 * Bit mask edited through setFlag and tested with hasFlag.
	 */
	public int flags;

	/**
	 * Solar [year, month, day] with a 1-based month; altDate is the lunar [year, month, day] and
	 * may carry a fourth element where 1 marks a leap month.
	 */
	public int[] date;
	public int[] altDate;

	/**
	 * Per-instance caches of getSubLabel and getTitle results, one slot per style 0 to 5.
	 */
	public String[] subLabels;
	public String[] labels;

	public boolean isToday;
	/**
	 * When set, countDays returns -1 whatever the repeat rule.
	 */
	public boolean noCount;

	/**
	 * Static formatting state shared by every instance and set by initialize; monthNames stays
	 * null in Korean mode because only the English layouts read it.
	 */
	private static boolean korean;

	private static Calendar calendar;
	private static String solarLabel;
	private static String lunarLabel;
	private static String leapLabel;
	private static String[] monthNames;

	public CalendarDate() {
	}

	/**
	 * Builds a solar, non-repeating event on LunarCalendar's current year, month and day, titled
	 * with the localized today string, and marks the result as today.
	 */
	public static CalendarDate ofToday() {

		final CalendarEvent info = new CalendarEvent(4);

		info.title = ResourceHelper.getString(ResourceIds.todayToday);
		info.comment = null;

		info.setKind(0);
		info.setSolarDate(LunarCalendar.year, LunarCalendar.month, LunarCalendar.day, true);
		info.setYearlyRepeat(false);

		final CalendarDate date = new CalendarDate(info);
		date.isToday = true;

		return date;
	}

	public static CalendarDate ofDaysFromToday(final int days,
			final int[] date) {

		final CalendarEvent info = new CalendarEvent(5);

		// The title uses inline HTML-style markup. A positive days reads as after today; zero or
		// negative reads as before, with the sign dropped by Math.abs, so 0 gives 0 days ago.
		// korean is false until initialize runs, so the English text is used before then.
		if(korean) {
			if(days > 0)
				info.title = "오늘<small>로부터</small> " + days + "<small>일</small>&nbsp;<b>후</b>";
			else
				info.title = "오늘<small>로부터</small> " + Math.abs(days) + "<small>일</small>&nbsp;<b>전</b>";
		} else {
			if(days > 0)
				info.title = "<b>" + days + "</b> days from <b>today</b>";
			else
				info.title = "<b>" + Math.abs(days) + "</b> days ago from <b>today</b>";
		}

		info.comment = null;

		info.setKind(0);
		info.setSolarDateArray(date, true);
		info.setYearlyRepeat(false);

		final CalendarDate d = new CalendarDate(info);
		// isToday is set here as in ofToday, whatever the offset.
		d.isToday = true;

		return d;
	}

	/**
	 * Must run before any label is formatted. It sets the shared Calendar and the locale choice,
	 * builds the leap label as lunar/leap, and outside Korean loads the month names, which are
	 * indexed by month minus one.
	 */
	public static void initialize(final Context context) {

		CalendarDate.calendar = LocaleUtils.getCalendar();

		korean = LocaleUtils.checkKorean(context);

		solarLabel = ResourceHelper.getString(ResourceIds.solar);
		lunarLabel = ResourceHelper.getString(ResourceIds.lunar);
		leapLabel = lunarLabel + "/" + ResourceHelper.getString(ResourceIds.leap);

		if(CalendarDate.korean == false)
			CalendarDate.monthNames = ResourceHelper.getStringArray(SolarTermIds.simple_months);
	}

	public int getFlag() {

		// Reads the event's category, not the flags field; returns 0 without an event.
		return info != null ? info.category : 0;
	}

	public String getWeekName() {

		// Computed once; with no date both names stay null and null is returned.
		if(weekName == null) {

			if(date != null) {

				// Calendar months are 0-based, hence date[1] - 1; DAY_OF_WEEK runs from 1 for
				// Sunday to 7 for Saturday, so i is 0 to 6.
				calendar.set(date[0], date[1] - 1, date[2]);

				final int i = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				weekAbbr = LunarCalendar.shortDayOfWeekNames[i];
				weekName = LunarCalendar.dayOfWeekNames[i];
			}
		}

		return weekName;
	}

	/**
	 * type must lie in 0 to 5 to fit the six-slot cache. A null result is stored but not treated
	 * as cached, so it is rebuilt on the next call.
	 */
	public String getSubLabel(final int type) {

		if(subLabels == null)
			subLabels = new String[6];
		else {

			if(subLabels[type] != null)
				return subLabels[type];
		}

		// Without a lunar date no sub-label exists, and null is returned before anything is
		// cached.
		if(altDate == null)
			return null;

		String m;

		if(korean) {

			switch(type) {

			// A fourth element equal to 1 swaps in the leap label; a three-element array always
			// uses the plain lunar label. Example: {2024, 4, 9, 1} with type 1 gives the leap
			// label followed by 2024.04.09.
			case 0 : if(altDate.length > 3) {

				m = String.format("%s %04d.%02d.%02d (%s)", (altDate[3] == 1) ? leapLabel : lunarLabel, altDate[0], altDate[1], altDate[2], getWeekName());
				break;
			}

			m = String.format("%s %04d.%02d.%02d (%s)", lunarLabel, altDate[0], altDate[1], altDate[2], getWeekName());
			break;

			case 1 : if(altDate.length > 3) {

				m = String.format("%s %04d.%02d.%02d", (altDate[3] == 1) ? leapLabel : lunarLabel, altDate[0], altDate[1], altDate[2]);
				break;
			}

			m = String.format("%s %04d.%02d.%02d", lunarLabel, altDate[0], altDate[1], altDate[2]);
			break;

			// Styles 2, 4 and 5 carry no calendar label. The weekday in every style comes from the
			// solar date, even beside lunar digits.
			case 2 : m = String.format("%04d.%02d.%02d (%s)", altDate[0], altDate[1], altDate[2], getWeekName());
			break;

			case 3 : if(altDate.length > 3) {

				m = String.format("%s %02d.%02d (%s)", (altDate[3] == 1) ? leapLabel : lunarLabel, altDate[1], altDate[2], getWeekName());
				break;
			}

			m = String.format("%s %02d.%02d (%s)", lunarLabel, altDate[1], altDate[2], getWeekName());
			break;

			case 4 : m = String.format("%02d.%02d (%s)", altDate[1], altDate[2], getWeekName());
			break;

			// Differs from style 4 only by the space after the month dot.
			case 5 : m = String.format("%02d. %02d (%s)", altDate[1], altDate[2], getWeekName());
			break;

			default : m = null;
			}

		} else {

			switch(type) {

			case 0 : if(altDate.length > 3) {

				// English order is label, weekday, month name, day, year.
				m = String.format("%s %s %s %02d, %d", ((altDate[3] == 1) ? leapLabel : lunarLabel), getWeekName(), monthNames[altDate[1] - 1], altDate[2], altDate[0]);
				break;
			}

			m = String.format("%s %s %s %02d, %d", lunarLabel, getWeekName(), monthNames[altDate[1] - 1], altDate[2], altDate[0]);
			break;

			case 1 : if(altDate.length > 3) {

				m = String.format("%s %s %02d, %d", (altDate[3] == 1) ? leapLabel : lunarLabel, monthNames[altDate[1] - 1], altDate[2], altDate[0]);
				break;
			}

			m = String.format("%s %s %02d, %d", lunarLabel, monthNames[altDate[1] - 1], altDate[2], altDate[0]);
			break;

			case 2 : m = String.format("%s %s %02d, %d", getWeekName(), monthNames[altDate[1] - 1], altDate[2], altDate[0]);
			break;

			case 3 : if(altDate.length > 3) {

				m = String.format("%s %s %s %02d", ((altDate[3] == 1) ? leapLabel : lunarLabel), getWeekName(), monthNames[altDate[1] - 1], altDate[2]);
				break;
			}

			m = String.format("%s %s %s %02d", lunarLabel, getWeekName(), monthNames[altDate[1] - 1], altDate[2]);
			break;

			// Styles 4 and 5 share one English layout.
			case 4 :
			case 5 : m = String.format("%s %s %02d", getWeekName(), monthNames[altDate[1] - 1], altDate[2]);
			break;

			default : m = null;
			}
		}

		subLabels[type] = m;
		return m;
	}

	/**
	 * Returns the occurrence number of a repeating event up to the shown date, or -1 when counting
	 * is off, data is missing or the rule yields nothing.
	 */
	public int countDays() {

		if(noCount == false && info != null && date != null) {

			final int year2 = date[0];
			final int year1 = info.solarParts[0];

			// For a yearly repeat the count is inclusive in years: an event from 2000 seen in 2024 gives
			// 2024 - 2000 + 1 = 25. A year before the event's year falls through to -1.
			if(info.isYearlyRepeat()) {

				if(calendarType == 0) {

					if(year2 >= year1)
						return year2 - year1 + 1;
				} else {

					// Lunar events compare the event's lunar year against altDate's year.
					final int year1L = info.lunarParts[0];
					final int year2L = altDate[0];

					if(year2L >= year1L)
						return year2L - year1L + 1;
				}

			} else if(info.isMonthlyRepeat()) {

				// For a monthly repeat the count is one per month from the event's month to the shown
				// month, across every year between.
				int[] parts;
				int s1;
				int e1;
				// days from 29 on do not exist in every month, so each month is checked
				boolean checkDayNum;
				int days = 0;

				if(calendarType == 0) {

					parts = info.solarParts;
					s1 = parts[1];
					e1 = parts[2];
					checkDayNum = e1 >= 29;

					// Example with day 5: an event in 2023-11 shown in 2024-02 gives months 11 to
					// 12 of 2023 (2) plus months 1 to 2 of 2024 (2), so 4.
					for(int i = year1; i <= year2; i++) {

						int m1 = (i == year1) ? s1 : 1;
						// Math.min keeps the last month within 12. If the shown year is before the
						// event year the loop never runs and the result falls to -1.
						int m2 = (i == year2) ? Math.min(12, date[1]) : 12;

						if(checkDayNum) {

							for(int n = m1; n <= m2; n++) {

								if(LunarCalendar2.hasSolarDay(i, n, e1))
									days++;
							}
						} else if(m2 >= m1) {

							days += m2 - m1 + 1;
						}
					}
				} else {

					parts = info.lunarParts;
					s1 = parts[1];
					e1 = parts[2];
					checkDayNum = e1 >= 29;
					final int year1L = parts[0];
					final int year2L = altDate[0];

					// Same walk over years and months, bounded by the lunar years of the event and
					// altDate.
					for(int i = year1L; i <= year2L; i++) {

						int m1 = (i == year1L) ? s1 : 1;
						int m2 = (i == year2L) ? Math.min(12, altDate[1]) : 12;

						if(checkDayNum) {

							for(int n = m1; n <= m2; n++) {

								if(LunarCalendar2.hasLunarDay(i, n, e1, 0))
									days++;
							}
						} else if(m2 >= m1) {

							days += m2 - m1 + 1;
						}
					}
				}

				// Zero months falls through to -1. Other repeat schedules instead return
				// repeatInfo.index when loopValue is positive, otherwise 1.
				if(days > 0)
					return days;

			} else if(info.hasRepeatSchedule())
				return info.loopValue > 0 ? info.repeatInfo.index : 1;
		}

		return -1;
	}

	/**
	 * Same six styles and caching as getSubLabel, but built from the solar date with the solar
	 * label. date must be non-null here because it is read without a check.
	 */
	public String getTitle(final int type) {

		if(labels == null)
			labels = new String[6];
		else {

			if(labels[type] != null)
				return labels[type];
		}

		String m;

		if(korean) {

			switch(type) {

			case 0 : m = String.format("%s %04d.%02d.%02d (%s)", solarLabel, date[0], date[1], date[2], getWeekName());
			break;

			case 1 : m = String.format("%s %04d.%02d.%02d", solarLabel, date[0], date[1], date[2]);
			break;

			case 2 : m = String.format("%04d.%02d.%02d (%s)", date[0], date[1], date[2], getWeekName());
			break;

			case 3 : m = String.format("%s %02d.%02d (%s)", solarLabel, date[1], date[2], getWeekName());
			break;

			case 4 : m = String.format("%02d.%02d (%s)", date[1], date[2], getWeekName());
			break;

			case 5 : m = String.format("%02d. %02d (%s)", date[1], date[2], getWeekName());
			break;

			default : m = null;
			}

		} else {

			switch(type) {

			case 0 : m = String.format("%s %s %s %02d, %d", solarLabel, getWeekName(), monthNames[date[1] - 1], date[2], date[0]);
			break;

			case 1 : m = String.format("%s %s %02d, %d", solarLabel, monthNames[date[1] - 1], date[2], date[0]);
			break;

			case 2 : m = String.format("%s %s %02d, %d", getWeekName(), monthNames[date[1] - 1], date[2], date[0]);
			break;

			case 3 : m = String.format("%s %s %s %02d", solarLabel, getWeekName(), monthNames[date[1] - 1], date[2]);
			break;

			case 4 :
			case 5 : m = String.format("%s %s %02d", getWeekName(), monthNames[date[1] - 1], date[2]);
			break;

			default : m = null;
			}
		}

		labels[type] = m;
		return m;
	}

	public int getYear() {

		return date != null ? date[0] : 0;
	}

	public boolean hasFlag(final int mask) {

		return (flags & mask) != 0;
	}

	public boolean isLunar() {

		return calendarType != 0;
	}

	public boolean isSolar() {

		return calendarType == 0;
	}

	public boolean hasBothDates() {

		return date != null && altDate != null;
	}

	public void setFlag(final int mask, final boolean enabled) {

		if(enabled)
			flags |= mask;
		else
			flags &= ~mask;
	}

	/**
	 * Stores the offset from LunarCalendar's current year, month and day in lunarIndex and returns
	 * it. Without a date it returns -1 and leaves lunarIndex as it was.
	 */
	public int computeIndex(final long todayMillis) {

		if(date != null) {

			return (lunarIndex = LunarCalendar.dayDiff(date[0], date[1], date[2], LunarCalendar.year, LunarCalendar.month, LunarCalendar.day));
		}

		return -1;
	}

	/**
	 * Reloads every date field from info, sharing its arrays rather than copying them. It clears
	 * the label and weekday caches so later calls rebuild them from the new dates. info must be
	 * set.
	 */
	public void copyFrom() {

		description = info.title;

		dayNumber = info.solarYyyymmdd;
		dayNumberAlt = info.lunarYyyymmdd;

		calendarType = info.kind;

		date = info.solarParts;
		altDate = info.lunarParts;

		subLabels = null;
		labels = null;
		weekName = null;
		weekAbbr = null;

		computeIndex(LunarCalendar.todayMillis);
	}

	/**
	 * dayNum 0 keeps the event in its own stored year.
	 */
	public CalendarDate(final CalendarEvent data) {
		this(data, 0, LunarCalendar.todayMillis);
	}

	/**
	 * dayNum is used as a year. When it equals the event's stored year (solar for kind 0, lunar
	 * otherwise), the event's arrays and encoded numbers are reused without conversion.
	 */
	public CalendarDate(final CalendarEvent data, int dayNum, final long todayMillis) {

		info = data;
		description = data.title;

		calendarType = data.kind;

		if(dayNum != 0 && data.hasDates()) {

			if((calendarType == 0 && dayNum == data.solarParts[0]) || (calendarType != 0 && dayNum == data.lunarParts[0])) {

				date = data.solarParts;
				altDate = data.lunarParts;

				dayNumber = data.solarYyyymmdd;
				dayNumberAlt = data.lunarYyyymmdd;

				computeIndex(todayMillis);

				return;
			}
		}

		// Otherwise the month and day move into year dayNum and the other calendar is converted.
		// Example: solar event 1990-05-10 with dayNum 2024 gives date {2024, 5, 10} and altDate
		// from solarToLunar(2024, 5, 10).
		if(data.hasDates()) {

			if(calendarType == 0) {

				if(dayNum == 0)
					dayNum = data.solarParts[0];

				date = new int[] { dayNum, data.solarParts[1], data.solarParts[2] };
				altDate = LunarCalendar2.solarToLunar(dayNum, date[1], date[2]);

			} else {

				if(dayNum == 0)
					dayNum = data.lunarParts[0];

				// The stored lunar leap element is carried over.
				altDate = new int[] { dayNum, data.lunarParts[1], data.lunarParts[2], data.lunarParts[3] };
				date = LunarCalendar2.lunarToSolar(dayNum, altDate[1], altDate[2], calendarType == 2);
			}

			dayNumber = LunarCalendar.encodeYmdArray(date);
			dayNumberAlt = LunarCalendar.encodeYmdArray(altDate);
		}

		// Also runs without dates; it then returns -1 and lunarIndex keeps 0.
		computeIndex(todayMillis);
	}

	/**
	 * Moves the event to the given solar year and month, keeping its solar day, and converts that
	 * date to lunar. Encoded numbers and the index are set only when both arrays exist.
	 */
	public CalendarDate(final CalendarEvent data, final int year, final int month, final long todayMillis) {

		info = data;
		description = data.title;

		calendarType = data.kind;

		if(data.hasDates()) {

			date = new int[] { year, month, data.solarParts[2] };
			altDate = LunarCalendar2.solarToLunar(year, month, date[2]);
		}

		if(hasBothDates()) {

			dayNumber = LunarCalendar.encodeYmdArray(date);
			dayNumberAlt = LunarCalendar.encodeYmdArray(altDate);

			computeIndex(todayMillis);
		}
	}

	/**
	 * Takes both arrays as given, without converting them or checking that they match.
	 */
	public CalendarDate(final CalendarEvent data, final int[] solar, final int[] lunar, final long todayMillis) {

		info = data;
		description = data.title;

		calendarType = data.kind;

		date = solar;
		altDate = lunar;

		if(hasBothDates()) {

			dayNumber = LunarCalendar.encodeYmdArray(date);
			dayNumberAlt = LunarCalendar.encodeYmdArray(altDate);

			computeIndex(todayMillis);
		}
	}
}
