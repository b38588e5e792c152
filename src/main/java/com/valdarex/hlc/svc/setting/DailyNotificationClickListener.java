/*
 * Opens the daily notification multi-choice dialog for one settings cell, holding what the dialog
 * listener needs: the shared selection array, the last saved kind mask and the cell whose summary
 * it refreshes.
 */
package com.valdarex.hlc.svc.setting;

import android.view.View;
import android.widget.RelativeLayout;

import app.dialog.DialogHelper;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;

class DailyNotificationClickListener implements View.OnClickListener {
    final HlcSettingsActivity activity;
    final boolean[] selected;
    /**
     * Mutable on purpose: the dialog listener overwrites it after each save, so the next
     * comparison runs against the newest mask.
     */
    int savedKinds;
    final RelativeLayout cell;

    DailyNotificationClickListener(HlcSettingsActivity activity, boolean[] selected, int savedKinds, RelativeLayout cell) {
        this.activity = activity;
        this.selected = selected;
        this.savedKinds = savedKinds;
        this.cell = cell;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.showMultiChoiceByRes(activity, 0, ResourceIds.dailyNotificationSettings,
                SolarTermIds.daily_notification_kinds, selected, ResourceIds.ok,
                new DailyNotificationDialogListener(this), ResourceIds.cancel, null);
    }
}
