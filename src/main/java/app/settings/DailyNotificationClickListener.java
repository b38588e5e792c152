/*
 * Opens the daily-notification multi-choice dialog when its settings row is tapped, handing it the
 * fragment's shared checked array and a listener that saves the result on OK; Cancel gets no
 * listener.
 */
package app.settings;

import android.view.View;
import android.widget.RelativeLayout;

import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.dialog.DialogHelper;

class DailyNotificationClickListener implements View.OnClickListener {
    final NotiAlarmSettingsFragment fragment;
    /**
     * The same array the fragment built from the saved mask and the dialog listener reads back,
     * one entry per notification kind.
     */
    final boolean[] checked;
    final int originalBits;
    final RelativeLayout layout;

    DailyNotificationClickListener(NotiAlarmSettingsFragment fragment, boolean[] checked, int originalBits, RelativeLayout layout) {
        this.fragment = fragment;
        this.checked = checked;
        this.originalBits = originalBits;
        this.layout = layout;
    }

    @Override
    public void onClick(View view) {
        DialogHelper.showMultiChoiceByRes(fragment.getHostActivity(), 0, ResourceIds.dailyNotificationSettings,
                SolarTermIds.daily_notification_kinds, checked, ResourceIds.ok,
                new DailyNotificationDialogListener(this), ResourceIds.cancel, null);
    }
}
