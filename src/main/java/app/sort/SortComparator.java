/*
 * Base for CalendarDate comparators: order 1 sets lessResult -1 and greaterResult 1 (ascending);
 * any other order swaps them, so subclasses reverse direction just by returning these fields.
 */
package app.sort;

import java.util.Comparator;

public abstract class SortComparator implements Comparator {
    protected int greaterResult;
    protected int lessResult;
    protected int order;

    public SortComparator(int order) {
        setOrder(order);
    }

    public final void setOrder(int order) {
        this.order = order;
        if (order == 1) {
            this.lessResult = -1;
            this.greaterResult = 1;
            return;
        }
        this.lessResult = 1;
        this.greaterResult = -1;
    }
}
