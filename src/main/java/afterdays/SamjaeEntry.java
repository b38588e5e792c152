/*
 * Splits one comma-separated samjae row into display strings, then adds the year's ganji and a
 * current-year note.
 */
package afterdays;

import app.util.LunarCalendar;
import calendar.ganji.GanjiCalendar;

/**
 * One samjae year of a birth year: an item of the samjae_YYYY arrays, "year,label,koreanAge".
 * age holds the year, endAge the Korean age in that year, description the year's ganji and note
 * marks the current year.
 */
final class SamjaeEntry {
	public String age, label, endAge, description, note;

	SamjaeEntry(String item, String thisYearText) {
		// A row with fewer than three fields throws ArrayIndexOutOfBoundsException, and a
		// non-numeric year throws NumberFormatException below.
		String[] parts = item.split(",");
		age = parts[0];
		label = parts[1];
		endAge = parts[2];
		int year = Integer.parseInt(age);
		description = GanjiCalendar.yearGanjiHangul(year, 7, 1) + "년";
		note = year == LunarCalendar.year ? thisYearText : "";
	}
}
