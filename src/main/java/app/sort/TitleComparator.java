package app.sort;

import alarm.CalendarDate;

public final class TitleComparator extends SortComparator {
    public TitleComparator(int i) {
        super(i);
    }

    /**
     * With noCount the description is used, otherwise info.title; a null becomes an empty string,
     * so the sort never meets null.
     */
    private String titleOf(CalendarDate calendarDate) {
        String string = calendarDate.noCount ? calendarDate.description : calendarDate.info.title;
        return string != null ? string : "";
    }

    public int compareTitle(CalendarDate calendarDate, CalendarDate calendarDate2) {
        // Plain String.compareTo is case-sensitive, ordering by UTF-16 code unit, not by locale.
        int compareTo = titleOf(calendarDate).compareTo(titleOf(calendarDate2));
        if (compareTo < 0) {
            return this.lessResult;
        }
        if (compareTo > 0) {
            return this.greaterResult;
        }
        return 0;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareTitle((CalendarDate) obj, (CalendarDate) obj2);
    }
}
