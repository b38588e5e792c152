package app.calendar;

import com.valdarex.hlc.R;

/** The app's layout resource ids, as R (written by aapt) numbers them. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int ad_dialog = R.layout.ad_dialog;
    public static final int birthdate_pick_activity = R.layout.birthdate_pick_activity;
    public static final int birthdate_pick_fragment = R.layout.birthdate_pick_fragment;
    public static final int birthdate_pick_list_line = R.layout.birthdate_pick_list_line;
    public static final int feature_afterdays_calc = R.layout.feature_afterdays_calc;
    public static final int feature_age_calc = R.layout.feature_age_calc;
    public static final int feature_date_calc = R.layout.feature_date_calc;
    public static final int feature_dday_calc = R.layout.feature_dday_calc;
    public static final int feature_fortynine = R.layout.feature_fortynine;
    public static final int feature_leap_months = R.layout.feature_leap_months;
    public static final int feature_leap_years = R.layout.feature_leap_years;
    public static final int feature_list = R.layout.feature_list;
    public static final int feature_list_cell = R.layout.feature_list_cell;
    public static final int feature_mense_calc = R.layout.feature_mense_calc;
    public static final int feature_samjae = R.layout.feature_samjae;
    public static final int feature_text_row = R.layout.feature_text_row;
    public static final int md_simplelist_item = R.layout.md_simplelist_item;
    public static final int svc_monthly_dayview_dialog = R.layout.svc_monthly_dayview_dialog;
    public static final int ui_alarm_permission_dialog = R.layout.ui_alarm_permission_dialog;
    public static final int ui_alarmtimepicker_dialog = R.layout.ui_alarmtimepicker_dialog;
    public static final int ui_circle_progress = R.layout.ui_circle_progress;
    public static final int ui_custom_list_dialog_img_row = R.layout.ui_custom_list_dialog_img_row;
    public static final int ui_custom_list_dialog_txt_row = R.layout.ui_custom_list_dialog_txt_row;
    public static final int ui_datepicker_dialog = R.layout.ui_datepicker_dialog;
    public static final int ui_inputext_dialog = R.layout.ui_inputext_dialog;
}
