/*
 * Turns the six checked flags into a bit mask on OK, stores it under the same preference key the
 * fragment reads at setup, and refreshes the row summary.
 */
package app.settings;

import android.content.DialogInterface;

import app.util.PrefsUtils;

class DailyNotificationDialogListener implements DialogInterface.OnClickListener {
    final DailyNotificationClickListener fragmentClick;

    DailyNotificationDialogListener(DailyNotificationClickListener fragmentClick) {
        this.fragmentClick = fragmentClick;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Flags map to bits 1, 2, 4, 16, 32 and 64, skipping 8 to match the decoding in
        // setupDailyNotification; checking items 0 and 3 gives 1|16 = 17.
        int to = (fragmentClick.checked[0]) ? 1 : 0;
        if (fragmentClick.checked[1]) to |= 2;
        if (fragmentClick.checked[2]) to |= 4;
        if (fragmentClick.checked[3]) to |= 16;
        if (fragmentClick.checked[4]) to |= 32;
        if (fragmentClick.checked[5]) to |= 64;
        // Saves and refreshes only when the mask differs from the last saved one.
        if (to != PrefsUtils.getInt("094615902", 54)) {
            PrefsUtils.putInt("094615902", to);
            fragmentClick.fragment.refreshDailyNotificationSummary(fragmentClick.layout, fragmentClick.checked);
        }
    }
}
