/*
 * Per-row view cache for ScheduleAdapter, holding the row's views, event and last-drawn photo
 * JSON.
 */
package app.search;

import alarm.CalendarDate;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ScheduleViewHolder {
    public View rowView;
    public TextView titleText;
    public LinearLayout photoLayout;
    public String photoJson;
    public CalendarDate event;
}
