package app.calendar;

import com.valdarex.hlc.R;

/** The app's layout resource ids, as R (written by aapt) numbers them. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int ad_dialog = R.layout.ad_dialog;
    public static final int draw_canvas_activity = R.layout.draw_canvas_activity;
    public static final int draw_canvas_fragment = R.layout.draw_canvas_fragment;
    public static final int iconpicker_activity = R.layout.iconpicker_activity;
    public static final int md_simplelist_item = R.layout.md_simplelist_item;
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
}
