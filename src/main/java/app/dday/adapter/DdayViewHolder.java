/*
 * Holds only public view references and no logic. Every field is null until the code that builds a
 * row assigns it, and binding code reads the fields back directly.
 */
package app.dday.adapter;

import android.view.View;
import android.widget.TextView;

/**
 * Per-row view cache of the D-day list, stored as the row's tag so recycled rows skip findViewById.
 */
final class DdayViewHolder {
    public View dateLayout;
    public View contentLayout;
    public TextView yearText;
    public TextView monthDayText;
    public TextView dayOfWeekText;
    public TextView ddayText;
    public TextView solarDateText;
    public TextView lunarDateText;
    public TextView titleText;
    public TextView repeatInfoText;
    public TextView categoryNameText;
}
