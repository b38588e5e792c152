/*
 * Handles the on/off pick from the background-color dialog that CalendarBgColorClickListener
 * opens, reading and updating the last saved value held on that listener. A real change rewrites
 * the row's value text, saves the preference, stores the new value back on the listener and flags
 * the fragment for an app restart.
 */
package app.settings;

import android.widget.Toast;

import app.helper.FragmentUtils;
import app.toast.ToastHelper;
import app.util.PrefsUtils;
import app.calendar.ResourceIds;

class CalendarBgColorPickListener implements FragmentUtils.CheckedListener {

    final CalendarBgColorClickListener clickListener;

    CalendarBgColorPickListener(CalendarBgColorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onChoice(boolean isChecked) {
        // Compared against the last saved value. Choosing the same value again
        // makes no change and shows no toast.
        if(clickListener.wasEnabled != isChecked) {
            if(isChecked) {
                clickListener.valueView.setText(FragmentUtils.buildColorLegend());
            }
            else {
                clickListener.valueView.setText(ResourceIds.calendarBgColorNone);
            }
            PrefsUtils.putBoolean("4374124773", isChecked);
            // Writing the value back makes the next dialog compare against what was just saved,
            // not against the value read when the row was built.
            clickListener.wasEnabled = isChecked;

            // navigateBack in CalendarSettingsFragment reads this flag and turns it into an extra
            // on the result intent.
            clickListener.fragment.restartNeeded = true;
            ToastHelper.showMessage(clickListener.fragment.getHostActivity(),
                    ResourceIds.calendarBgColorSet,
                    ResourceIds.restartAppForChanges,
                    Toast.LENGTH_SHORT);
        }
    }
}
