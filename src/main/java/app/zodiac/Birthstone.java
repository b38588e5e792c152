/*
 * Returns the birthstone name and meaning for a month 1 to 12, passed as day, or null otherwise.
 */
package app.zodiac;

import app.calendar.SolarTermIds;
import app.util.ResourceHelper;

public abstract class Birthstone {
	
	/** 탄생석 보기 (1~12월) */
	public static String[] getBirthstone(int day) {
		return (day >= 1 && day <= 12) ? new String[] {
			ResourceHelper.getStringArray(SolarTermIds.birthstone_names) [day-1],
			ResourceHelper.getStringArray(SolarTermIds.birthstone_means) [day-1]
		} : null;
	}
}
