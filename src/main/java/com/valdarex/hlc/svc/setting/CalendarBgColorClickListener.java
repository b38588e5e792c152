package com.valdarex.hlc.svc.setting;

import app.helper.FragmentUtils;

import android.view.View;
import android.widget.TextView;

/**
 * Carries the last saved enabled state (first the one at setup) and the summary view for the choice dialog.
 */
class CalendarBgColorClickListener implements View.OnClickListener {
    final HlcSettingsActivity activity;
    boolean enabled;
    final TextView colorText;

    CalendarBgColorClickListener(HlcSettingsActivity activity, boolean enabled, TextView colorText) {
        this.activity = activity;
        this.enabled = enabled;
        this.colorText = colorText;
    }

    @Override
    public void onClick(View v) {
        FragmentUtils.showBooleanChoiceDialog(activity, new CalendarBgColorPickListener(this));
    }
}
