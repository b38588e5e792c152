/*
 * Holds one calendar event's ids, status, date arrays, all-day flag, title and location; the
 * constructor leaves status at 0 and location at null.
 */
package app.calendar.day;

public final class EventInfo {
	
	public int eventId;
	public int status;
	public int calendarId;
	public int[] startDate;
	public int[] endDate;
	public boolean allDay;
	public String title;
	public String location;

	public EventInfo(int eventId, int[] startDate, int[] endDate, int calendarId, boolean allDay, String title) {
		this.eventId = eventId;
		this.calendarId = calendarId;
		this.startDate = startDate;
		this.endDate = endDate;
		this.allDay = allDay;
		this.title = title;
	}

}
