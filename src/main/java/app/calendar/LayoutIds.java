package app.calendar;

import com.valdarex.hlc.R;

/** The app's layout resource ids, as R (written by aapt) numbers them. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int ad_dialog = R.layout.ad_dialog;
    public static final int alarm_noti_popup_activity = R.layout.alarm_noti_popup_activity;
    public static final int backup_activity = R.layout.backup_activity;
    public static final int category_fragment = R.layout.category_fragment;
    public static final int colorpick_cell = R.layout.colorpick_cell;
    public static final int day_fragment = R.layout.day_fragment;
    public static final int day_schedule_item = R.layout.day_schedule_item;
    public static final int day_viewpager_fragment = R.layout.day_viewpager_fragment;
    public static final int dday_list_fragment = R.layout.dday_list_fragment;
    public static final int dday_list_row = R.layout.dday_list_row;
    public static final int draw_canvas_activity = R.layout.draw_canvas_activity;
    public static final int draw_canvas_fragment = R.layout.draw_canvas_fragment;
    public static final int event_edit_fragment = R.layout.event_edit_fragment;
    public static final int filepicker_activity = R.layout.filepicker_activity;
    public static final int filepicker_fragment = R.layout.filepicker_fragment;
    public static final int filepicker_list_cell = R.layout.filepicker_list_cell;
    public static final int filepicker_path_cell = R.layout.filepicker_path_cell;
    public static final int iconpicker_activity = R.layout.iconpicker_activity;
    public static final int lock_finger_activity = R.layout.lock_finger_activity;
    public static final int lock_passcode_activity = R.layout.lock_passcode_activity;
    public static final int md_simplelist_item = R.layout.md_simplelist_item;
    public static final int monthly_calendar = R.layout.monthly_calendar;
    public static final int monthlycal_big_month = R.layout.monthlycal_big_month;
    public static final int monthlycal_big_month_w720 = R.layout.monthlycal_big_month_w720;
    public static final int monthlycal_day_memoitem = R.layout.monthlycal_day_memoitem;
    public static final int monthlycal_month = R.layout.monthlycal_month;
    public static final int monthlycal_month_w720 = R.layout.monthlycal_month_w720;
    public static final int notification_bar = R.layout.notification_bar;
    public static final int notification_daily = R.layout.notification_daily;
    public static final int notification_dayofweek_bar = R.layout.notification_dayofweek_bar;
    public static final int permission_activity = R.layout.permission_activity;
    public static final int search_list = R.layout.search_list;
    public static final int search_list_fragment = R.layout.search_list_fragment;
    public static final int settings_activity = R.layout.settings_activity;
    public static final int settings_calendar_fragment = R.layout.settings_calendar_fragment;
    public static final int settings_fragment = R.layout.settings_fragment;
    public static final int settings_notialarm_fragment = R.layout.settings_notialarm_fragment;
    public static final int svc_image_viewpager = R.layout.svc_image_viewpager;
    public static final int svc_image_viewpager_cell = R.layout.svc_image_viewpager_cell;
    public static final int svc_image_viewpager_fragment = R.layout.svc_image_viewpager_fragment;
    public static final int svc_photo_picker_folder = R.layout.svc_photo_picker_folder;
    public static final int svc_photo_picker_folder_cell = R.layout.svc_photo_picker_folder_cell;
    public static final int svc_photo_picker_folder_fragment = R.layout.svc_photo_picker_folder_fragment;
    public static final int svc_photo_picker_image = R.layout.svc_photo_picker_image;
    public static final int svc_photo_picker_image_cell = R.layout.svc_photo_picker_image_cell;
    public static final int svc_photo_picker_image_crop = R.layout.svc_photo_picker_image_crop;
    public static final int svc_photo_picker_image_crop_fragment = R.layout.svc_photo_picker_image_crop_fragment;
    public static final int svc_photo_picker_image_edit = R.layout.svc_photo_picker_image_edit;
    public static final int svc_photo_picker_image_edit_fragment = R.layout.svc_photo_picker_image_edit_fragment;
    public static final int svc_photo_picker_image_fragment = R.layout.svc_photo_picker_image_fragment;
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
    public static final int webview_activity = R.layout.webview_activity;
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
    public static final int yearly_list_row = R.layout.yearly_list_row;
}
