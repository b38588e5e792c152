package app.sort;

import alarm.CalendarDate;

public final class DurationComparator extends SortComparator {
    public DurationComparator(int i) {
        super(i);
    }

    /**
     * In ascending order, entries whose lunarIndex is 0 come first, and the signs of two positive
     * values are flipped so larger indexes sort earlier. Descending order compares the raw values
     * with larger first.
     */
    public int compareDuration(CalendarDate calendarDate, CalendarDate calendarDate2) {
        int i = calendarDate.lunarIndex;
        int i2 = calendarDate2.lunarIndex;
        if (this.order == 1) {
            if (i == 0) {
                return i2 == 0 ? 0 : this.lessResult;
            }
            if (i2 == 0) {
                return this.greaterResult;
            }
            if (i > 0 && i2 > 0) {
                i *= -1;
                i2 *= -1;
            }
        }
        if (i > i2) {
            return this.lessResult;
        }
        if (i < i2) {
            return this.greaterResult;
        }
        return 0;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        return compareDuration((CalendarDate) obj, (CalendarDate) obj2);
    }
}
