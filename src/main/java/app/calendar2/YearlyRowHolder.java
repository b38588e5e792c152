/*
 * Holds the views of one yearly list row so that getView looks them up only once; the header
 * group, month label and dates group are shown one at a time.
 */
package app.calendar2;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class YearlyRowHolder
{
    public RelativeLayout headerLayout;
    public TextView yearTitleView;
    public TextView holidayView;
    public TextView monthView;
    
    public LinearLayout datesLayout;
    public TextView dayNumberView;
    public TextView eventTitleView;
    public TextView ddayView;
    
    public TextView solarDateView;
    public TextView dateDescView;
    public TextView lunarDateView;
}
