/*
 * Applies a first-day-of-week choice: it flags the fragment for a restart, shows the chosen name
 * in the row and saves the index, adding a toast when the index differs from the starting value.
 */
package app.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import app.calendar.ResourceIds;
import app.toast.ToastHelper;
import app.util.PrefsUtils;

class FirstDayOfWeekDialogListener implements DialogInterface.OnClickListener {

    final FirstDayOfWeekClickListener clickListener;

    FirstDayOfWeekDialogListener(FirstDayOfWeekClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only indexes 0 to 2 are applied; negative values such as the dialog's button codes are
        // ignored.
        if(which >= 0 && which <= 2) {
            clickListener.fragment.restartNeeded = true;

            clickListener.valueView.setText(clickListener.fragment.getWeekdayName(which));
            PrefsUtils.putInt("29074391562", which);
            // currentWeekStart is final, so the toast compares against the value read when the row
            // was built, not against the previous pick.
            if(clickListener.currentWeekStart != which) {
                ToastHelper.showMessage(clickListener.fragment.getHostActivity(),
                        ResourceIds.calendarFirstDayOfWeek,
                        ResourceIds.restartAppForChanges,
                        Toast.LENGTH_SHORT);
            }
        }
    }
}
