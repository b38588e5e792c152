package app.calendar;

import com.valdarex.hlc.R;

/** The app's layout resource ids, as R (written by aapt) numbers them. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int ad_dialog = R.layout.ad_dialog;
    public static final int alarm_noti_popup_activity = R.layout.alarm_noti_popup_activity;
    public static final int colorpick_cell = R.layout.colorpick_cell;
    public static final int day_schedule_item = R.layout.day_schedule_item;
    public static final int dday_list_fragment = R.layout.dday_list_fragment;
    public static final int dday_list_row = R.layout.dday_list_row;
    public static final int event_edit_fragment = R.layout.event_edit_fragment;
    public static final int md_simplelist_item = R.layout.md_simplelist_item;
    public static final int monthlycal_big_month = R.layout.monthlycal_big_month;
    public static final int monthlycal_big_month_w720 = R.layout.monthlycal_big_month_w720;
    public static final int monthlycal_day_memoitem = R.layout.monthlycal_day_memoitem;
    public static final int monthlycal_month = R.layout.monthlycal_month;
    public static final int monthlycal_month_w720 = R.layout.monthlycal_month_w720;
    public static final int notification_bar = R.layout.notification_bar;
    public static final int notification_daily = R.layout.notification_daily;
    public static final int notification_dayofweek_bar = R.layout.notification_dayofweek_bar;
    public static final int search_list = R.layout.search_list;
    public static final int search_list_fragment = R.layout.search_list_fragment;
    public static final int ui_alarm_permission_dialog = R.layout.ui_alarm_permission_dialog;
    public static final int ui_alarmtimepicker_dialog = R.layout.ui_alarmtimepicker_dialog;
    public static final int ui_circle_progress = R.layout.ui_circle_progress;
    public static final int ui_custom_list_dialog_img_row = R.layout.ui_custom_list_dialog_img_row;
    public static final int ui_custom_list_dialog_txt_row = R.layout.ui_custom_list_dialog_txt_row;
    public static final int ui_datepicker_dialog = R.layout.ui_datepicker_dialog;
    public static final int ui_inputext_dialog = R.layout.ui_inputext_dialog;
    public static final int user_event_ctg = R.layout.user_event_ctg;
    public static final int user_event_edit = R.layout.user_event_edit;
    public static final int user_event_list = R.layout.user_event_list;
    public static final int viewpager_activity = R.layout.viewpager_activity;
    public static final int viewpager_fragment = R.layout.viewpager_fragment;
    public static final int widget_all_today = R.layout.widget_all_today;
    public static final int widget_all_today_list = R.layout.widget_all_today_list;
    public static final int widget_dayofweek1x1 = R.layout.widget_dayofweek1x1;
    public static final int widget_dayofyesr1x1 = R.layout.widget_dayofyesr1x1;
    public static final int widget_month_calendar4x4 = R.layout.widget_month_calendar4x4;
    public static final int widget_month_calendar4x5 = R.layout.widget_month_calendar4x5;
    public static final int widget_month_calendar5 = R.layout.widget_month_calendar5;
    public static final int widget_month_calendar_day4 = R.layout.widget_month_calendar_day4;
    public static final int widget_month_calendar_day5 = R.layout.widget_month_calendar_day5;
    public static final int widget_month_calendar_day_simple = R.layout.widget_month_calendar_day_simple;
    public static final int widget_today1x1 = R.layout.widget_today1x1;
    public static final int widget_today_square = R.layout.widget_today_square;
    public static final int yearly_calendar_fragment = R.layout.yearly_calendar_fragment;
}
