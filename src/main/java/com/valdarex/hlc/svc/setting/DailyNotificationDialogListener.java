/*
 * Converts the edited selection array into a kind bit mask when the dialog's OK button fires, and
 * saves it and refreshes the cell summary only when that mask differs from the last saved one.
 */
package com.valdarex.hlc.svc.setting;

import android.content.DialogInterface;

import app.util.PrefsUtils;

class DailyNotificationDialogListener implements DialogInterface.OnClickListener {
    final DailyNotificationClickListener clickListener;

    DailyNotificationDialogListener(DailyNotificationClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DailyNotificationClickListener listener = clickListener;
        // Each of the six entries maps to one bit, skipping 0x08; for example selected {true,
        // false, true, false, false, true} gives 0x01|0x04|0x40 = 0x45. Bits outside these six
        // never survive a save.
        int newKinds = 0;
        if (listener.selected[0]) {
            newKinds = 0 | 0x01;
        }
        if (listener.selected[1]) {
            newKinds |= 0x02;
        }
        if (listener.selected[2]) {
            newKinds |= 0x04;
        }
        if (listener.selected[3]) {
            newKinds |= 0x10;
        }
        if (listener.selected[4]) {
            newKinds |= 0x20;
        }
        if (listener.selected[5]) {
            newKinds |= 0x40;
        }
        // savedKinds holds the last saved value and is updated after each save.
        if (newKinds != listener.savedKinds) {
            PrefsUtils.putInt("094615902", newKinds);
            listener.savedKinds = newKinds;
            DailyNotificationClickListener currentListener = clickListener;
            currentListener.activity.updateDailyNotificationSummary(currentListener.cell, currentListener.selected);
        }
    }
}
