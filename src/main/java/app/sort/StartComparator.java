/*
 * Compares CalendarDate items by dayNumber, giving lessResult to the smaller one. On equal days an
 * isToday item gets lessResult over one that is not. The order passed to SortComparator decides
 * whether lessResult places an item before (order 1) or after.
 */
package app.sort;

import alarm.CalendarDate;

public final class StartComparator extends SortComparator {
    public StartComparator(int order) {
        super(order);
    }

    public int compareStart(CalendarDate first, CalendarDate second) {
        int firstDay = first.dayNumber;
        int secondDay = second.dayNumber;
        if (firstDay < secondDay) {
            return this.lessResult;
        }
        if (firstDay > secondDay) {
            return this.greaterResult;
        }
        if (first.isToday && !second.isToday) {
            return this.lessResult;
        }
        if (second.isToday && !first.isToday) {
            return this.greaterResult;
        }
        return 0;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareStart((CalendarDate) first, (CalendarDate) second);
    }
}
