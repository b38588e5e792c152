/*
 * Mutable holder grouping a number, a text and a CalendarEvent, all set by its constructor.
 */
package afterdays;

import alarm.CalendarEvent;

final class DateEntry {
	public int number;
	public String text;
	public CalendarEvent lunarDate;
	
	public DateEntry(int number, String text, CalendarEvent lunarDate){
		this.number=number;
		this.text=text;
		this.lunarDate=lunarDate;
	}
}
