package com.valdarex.hlc.svc.setting;

import app.helper.FragmentUtils;
import app.calendar.ResourceIds;
import app.util.PrefsUtils;

/**
 * Saves the background color choice and marks the screen changed, but only when it differs from
 * the last saved state (first the state at setup).
 */
class CalendarBgColorPickListener implements FragmentUtils.CheckedListener {
    final CalendarBgColorClickListener clickListener;

    CalendarBgColorPickListener(CalendarBgColorClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onChoice(boolean enabled) {
        CalendarBgColorClickListener listener = clickListener;
        if (listener.enabled != enabled) {
            if (enabled) {
                listener.colorText.setText(FragmentUtils.buildColorLegend());
            } else {
                listener.colorText.setText(ResourceIds.calendarBgColorNone);
            }
            PrefsUtils.putBoolean("4374124773", enabled);
            listener.enabled = enabled;
            listener.activity.settingsChanged = true;
        }
    }
}
