/*
 * Returns a date's birth flower name and meaning, or null for an invalid date; the month selects a
 * pair of string arrays and day-1 indexes into each.
 */
package app.zodiac;

import app.calendar.SolarTermIds;
import app.util.LunarCalendar2;
import app.util.ResourceHelper;

public abstract class BirthFlower {
	
	/** 생일화 보기 */
	public static String[] getFlower(int year, int mon, int day) {
		String[] fl = null;
		
		if (LunarCalendar2.isValidDate(year, mon, day)) {
			final String[] monNames = ResourceHelper.getStringArray(SolarTermIds.birthflower_month_names01+(mon-1));
			final String[] meanings = ResourceHelper.getStringArray(SolarTermIds.birthflower_month_means01+(mon-1));

			fl = new String[2];
			// A missing array or a day past its end gives an empty string instead of an exception.
			fl[0] = monNames != null && day-1 < monNames.length ? monNames[day-1] : "";
			fl[1] = meanings != null && day-1 < meanings.length ? meanings[day-1] : "";
		}
		
		return fl;
	}
}
