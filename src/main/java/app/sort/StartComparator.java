package app.sort;

import alarm.CalendarDate;

public final class StartComparator extends SortComparator {
    public StartComparator(int i) {
        super(i);
    }

    /**
     * Orders by dayNumber; when two days are equal, the entry marked today comes first in
     * ascending order.
     */
    public int compareStart(CalendarDate calendarDate, CalendarDate calendarDate2) {
        int i = calendarDate.dayNumber;
        int i2 = calendarDate2.dayNumber;
        if (i < i2) {
            return this.lessResult;
        }
        if (i > i2) {
            return this.greaterResult;
        }
        if (calendarDate.isToday && !calendarDate2.isToday) {
            return this.lessResult;
        }
        if (calendarDate2.isToday && !calendarDate.isToday) {
            return this.greaterResult;
        }
        return 0;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareStart((CalendarDate) obj, (CalendarDate) obj2);
    }
}
