package app.settings;

import android.view.View;
import android.widget.TextView;

import app.helper.FragmentUtils;

/**
 * Opens the on/off choice for the calendar background color. It holds the last saved value, first
 * the one read when the row was built, and the pick listener compares against it.
 */
class CalendarBgColorClickListener implements View.OnClickListener {

    boolean wasEnabled;
    final TextView valueView;
    final CalendarSettingsFragment fragment;

    CalendarBgColorClickListener(CalendarSettingsFragment fragment, boolean wasEnabled, TextView valueView) {
        this.fragment = fragment;
        this.wasEnabled = wasEnabled;
        this.valueView = valueView;
    }

    @Override
    public void onClick(View v) {
        FragmentUtils.showBooleanChoiceDialog(fragment.getHostActivity(), new CalendarBgColorPickListener(this));
    }
}
