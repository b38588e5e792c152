package app.calendar;

import com.valdarex.hlc.R;

/** The app's layout resource ids, as R (written by aapt) numbers them. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int ad_dialog = R.layout.ad_dialog;
    public static final int day_fragment = R.layout.day_fragment;
    public static final int day_schedule_item = R.layout.day_schedule_item;
    public static final int day_viewpager_fragment = R.layout.day_viewpager_fragment;
    public static final int md_simplelist_item = R.layout.md_simplelist_item;
    public static final int monthly_calendar = R.layout.monthly_calendar;
    public static final int monthlycal_big_month = R.layout.monthlycal_big_month;
    public static final int monthlycal_big_month_w720 = R.layout.monthlycal_big_month_w720;
    public static final int monthlycal_day_memoitem = R.layout.monthlycal_day_memoitem;
    public static final int monthlycal_month = R.layout.monthlycal_month;
    public static final int monthlycal_month_w720 = R.layout.monthlycal_month_w720;
    public static final int ui_alarm_permission_dialog = R.layout.ui_alarm_permission_dialog;
    public static final int ui_alarmtimepicker_dialog = R.layout.ui_alarmtimepicker_dialog;
    public static final int ui_circle_progress = R.layout.ui_circle_progress;
    public static final int ui_custom_list_dialog_img_row = R.layout.ui_custom_list_dialog_img_row;
    public static final int ui_custom_list_dialog_txt_row = R.layout.ui_custom_list_dialog_txt_row;
    public static final int ui_datepicker_dialog = R.layout.ui_datepicker_dialog;
    public static final int ui_inputext_dialog = R.layout.ui_inputext_dialog;
    public static final int viewpager_activity = R.layout.viewpager_activity;
    public static final int viewpager_fragment = R.layout.viewpager_fragment;
    public static final int yearly_calendar_fragment = R.layout.yearly_calendar_fragment;
    public static final int yearly_list_row = R.layout.yearly_list_row;
}
