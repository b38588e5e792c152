/*
 * Opens the first-day-of-week list dialog for the row that
 * CalendarSettingsFragment.setupFirstDayOfWeekItem builds, using the same option array that
 * getWeekdayName indexes. The FirstDayOfWeekDialogListener it creates reads the fragment, the
 * value view and the week-start value fixed at row build time back from this object.
 */
package app.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.dialog.DialogHelper;

class FirstDayOfWeekClickListener implements View.OnClickListener {

    final int currentWeekStart;
    final TextView valueView;
    final CalendarSettingsFragment fragment;

    FirstDayOfWeekClickListener(CalendarSettingsFragment fragment, TextView valueView, int currentWeekStart) {
        this.fragment = fragment;
        this.valueView = valueView;
        this.currentWeekStart = currentWeekStart;
    }

    @Override
    public void onClick(View v) {
        DialogInterface.OnClickListener listener = new FirstDayOfWeekDialogListener(this);

        DialogHelper.showListDialogRes(fragment.getHostActivity(),
                0, 0,
                ResourceIds.calendarFirstDayOfWeek,
                SolarTermIds.firstWeekOptions,
                ResourceIds.close,
                listener);
    }
}
