/*
 * Compares CalendarDate items by title using String.compareTo, taking description when noCount is
 * set and info.title otherwise. A null title counts as empty, so it compares as less than any
 * non-empty title. Direction comes from SortComparator's order.
 */
package app.sort;

import alarm.CalendarDate;

public final class TitleComparator extends SortComparator {
    public TitleComparator(int order) {
        super(order);
    }

    private String titleOf(CalendarDate date) {
        String title = date.noCount ? date.description : date.info.title;
        return title != null ? title : "";
    }

    public int compareTitle(CalendarDate first, CalendarDate second) {
        int result = titleOf(first).compareTo(titleOf(second));
        if (result < 0) {
            return this.lessResult;
        }
        if (result > 0) {
            return this.greaterResult;
        }
        return 0;
    }

    @Override
    public int compare(Object first, Object second) {
        return compareTitle((CalendarDate) first, (CalendarDate) second);
    }
}
