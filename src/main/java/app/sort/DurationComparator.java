/*
 * Orders CalendarDate items by lunarIndex. With any order other than 1, all pairs sort ascending.
 * With order 1, zero indexes come first, two positive indexes are negated so they still sort
 * ascending, and other nonzero pairs sort descending.
 */
package app.sort;

import alarm.CalendarDate;

public final class DurationComparator extends SortComparator {
    public DurationComparator(int order) {
        super(order);
    }

    public int compareDuration(CalendarDate first, CalendarDate second) {
        int firstIndex = first.lunarIndex;
        int secondIndex = second.lunarIndex;
        if (this.order == 1) {
            if (firstIndex == 0) {
                return secondIndex == 0 ? 0 : this.lessResult;
            }
            if (secondIndex == 0) {
                return this.greaterResult;
            }
            // E.g. 3 and 5 become -3 and -5; since -3 > -5 this yields lessResult, so 3 sorts
            // before 5.
            if (firstIndex > 0 && secondIndex > 0) {
                firstIndex *= -1;
                secondIndex *= -1;
            }
        }
        if (firstIndex > secondIndex) {
            return this.lessResult;
        }
        if (firstIndex < secondIndex) {
            return this.greaterResult;
        }
        return 0;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareDuration((CalendarDate) first, (CalendarDate) second);
    }
}
