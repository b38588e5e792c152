/*
 * A full-screen editor that creates or changes one calendar event: title, comment, color, solar or
 * lunar date, alarm time and notification kinds, category, up to ten photos, and yearly, monthly
 * or custom repeat rules. The static factories pass an existing event through a static field, or
 * pass a title, category and date as arguments. onCreateView copies the event and its HolidayRule
 * into working objects, builds the option tables and wires the views. Taps arrive at onClick and
 * open dialogs that change the working event and rule. The toolbar confirm button runs a save path
 * that validates, may stop for permission or change-scope prompts and then runs itself again,
 * writes repeat and photo data into the option JSON, saves, schedules alarms, updates repeat
 * occurrences and closes.
 */
package R;

import alarm.AlarmEvent;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;
import alarm.CalendarSettings;
import alarm.HolidayRule;
import alarm.RecurrenceCalculator;

import alert.AlertBuilder;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.base.BaseFragment;
import app.base.ResultListener;

import com.valdarex.hlc.base.activity.HlcBaseFragmentActivity;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import app.constants.ResourceTables;

import app.dialog.AlarmPermissionDialog;
import app.dialog.AlarmTimePickerDialog;
import app.dialog.DatePickerDialog2;
import app.dialog.DialogHelper;

import app.photo.PhotoFolderFragment;

import app.helper.ConfigUtil;
import app.helper.FragmentUtils;

import app.photo2.PhotoEntry;
import app.photo2.ThumbnailGenerator;

import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;

import screen.ScreenMetrics;

import app.store.Category;
import app.store.CategoryCache;
import app.store.ImageFile;

import app.toast.ToastHelper;
import ui.ToolbarBuilder;

import app.util.AppIntents;
import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FeedbackHelper;
import app.util.FileUtils;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.PermissionRequester;
import app.util.PrefsUtils;

import app.widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener for three sources: the custom date picker, the alarm time
 * picker, and every clickable view, which all pass through the single onClick dispatcher. The
 * toolbar and bottom buttons go through the separate actionClickListener field, so save and close
 * logic lives in one place and can be started again by clicking the toolbar view.
 */
public final class EventEditorFragment extends BaseFragment
        implements DatePickerDialog2.Callback,
        AlarmTimePickerDialog.TimeSetListener,
        View.OnClickListener {

    private LinearLayout rootLayout;
    private EditText titleEdit;
    private EditText commentEdit;
    private TextView alarmText;
    private ImageView alarmImage;
    /**
     * The fifteen ordinary color cells, indexed like colorValues and colorResources. In each cell,
     * child 0 shows the swatch and child 1 is the check mark that selectColorCell toggles. The "no
     * color" cell is created separately and is not in this array.
     */
    private RelativeLayout[] colorCells;
    private RelativeLayout colorLayout;
    private LinearLayout colorPicker;
    private TextView dateText;
    private ImageView yearlyRepeatImage;
    private ImageView monthlyRepeatImage;
    private LinearLayout repeatCustomLayout;
    private ImageView repeatCustomImage;
    private TextView repeatFromDateText;
    private TextView repeatToDateText;
    private TextView repeatRuleText;
    private Button repeatType1Button;
    private Button repeatType2Button;
    private TextView titleLimitText;
    private TextView commentLimitText;
    private TextView categoryText;
    private TextView photoCountText;
    private LinearLayout photos6to10Layout;
    /**
     * photoContainers and photoViews are filled in initViews with exactly ten entries in slot
     * order, 0 to 4 from the first row and 5 to 9 from the second. refreshPhotoGrid and onDestroy
     * index them by slot number, so the order must stay that way.
     */
    private ArrayList photoContainers;
    private ArrayList photoViews;
    private LinearLayout notiTypeLayout;
    private ImageView notiVoiceImage;
    private ImageView notiVibrationImage;
    private ImageView notiSoundImage;
    private Button deleteButton;
    /**
     * colorResources holds the round-rect drawables for each color index, parallel to colorValues,
     * which holds the matching ARGB ints. An event color is matched by value against colorValues,
     * and the drawable at the same index is then shown. The TypedArray is recycled in onDestroy.
     */
    private TypedArray colorResources;
    private String[] dailyRepeatNames;
    private String[] weeklyRepeatNames;
    private String[] categoryNames;
    private DialogHelper.InputHolder newCategoryDialog;
    private int[] colorValues;
    private String[] monthlyRepeatNames;
    String[] weekdayNames;
    String[] repeatWeekNames;
    String[] monthDayNames;
    String[] endDayNames;
    String[] monthNames;
    String[] yearlyRepeatNames;
    private Drawable checkDrawable;
    /**
     * event is a working copy that the UI changes freely. originalEvent is the stored instance it
     * came from, or null for a new event. On save the two are compared with equals, and only a
     * real difference is written, after which originalEvent.assign copies the edit back.
     */
    private CalendarEvent event;
    private CalendarEvent originalEvent;
    /**
     * photos is the in-memory photo list, in display order. Only entries with a thumbnail take a
     * grid slot. A tapped slot's tag is used as an index into this list.
     */
    private ArrayList photos;
    /**
     * The parsed option JSON of the event. The save path parses it again from event.option before
     * buildRepeatRule and savePhotosToJson add or remove the "reptCustom", "photo" and "currPhoto"
     * keys.
     */
    private JSONObject eventJson;
    /**
     * The same HolidayRule object is also stored in event.repeatInfo, so every dialog that changes
     * this field changes the event's repeat data directly. When editing, it is a copy of the
     * original event's rule, not the original itself.
     */
    HolidayRule repeatRule;
    private String imageDir;
    private Category category;
    private CalendarEventStore eventStore;
    private int[] initialDate;
    private String initialTitle;
    /**
     * newPhotoPaths lists the image and thumbnail paths of photos removed while editing. They are
     * not deleted at once because the stored event still points at them. deletePendingPhotos
     * removes them in onDestroy, and only after a save or a delete.
     */
    private ArrayList newPhotoPaths;
    /**
     * tempPhotoPaths is the list handed to ThumbnailGenerator when photos are picked.
     * deleteTempPhotos deletes every path in it whenever the editor is left without saving,
     * through back, the close button, or a cancelled date pick on a repeat occurrence.
     */
    private final ArrayList tempPhotoPaths = new ArrayList();
    private boolean isNewEvent;
    private boolean isEditing;
    /**
     * isRepeatEvent marks an occurrence generated from another event's repeat rule (parentEvent is
     * set). isFirstRepeatEvent marks the event that owns the rule. Both are set in initViews and
     * only when editing. Most edit controls are blocked for an occurrence.
     */
    private boolean isRepeatEvent;
    private boolean isFirstRepeatEvent;
    /**
     * Set only after a successful photo rotation. Rotation rewrites the photo files in place
     * without changing the event, so when the event still equals the original on save, this flag
     * decides whether the result reports a change.
     */
    private boolean firstRepeatAdded;
    private boolean eventDeleted;
    private boolean keyboardVisible;
    /**
     * waitingNotifPermission stops the save path from showing the permission dialog again while
     * one request is in progress. notifPermissionRequested and exactAlarmRequested record a trip
     * to system settings, so onResume can check again and continue the save.
     */
    private boolean waitingNotifPermission;
    private boolean notifPermissionRequested;
    private boolean exactAlarmRequested;
    /**
     * These flags carry answers from confirmation dialogs into the next pass of the delete or save
     * handler. Each dialog sets its flag and clicks the same button again, so the second pass
     * skips the prompt and goes on.
     */
    private boolean deleteConfirmed;
    private boolean changeThisOnly;
    private boolean changeAllConfirmed;
    private boolean repeatChanged;
    private boolean repeatSaved;
    private boolean titleChanged;
    private boolean repeatAllChangeConfirmed;
    private boolean startDateChangeConfirmed;
    /**
     * The event the delete dialog will remove: the edited event, or its parent when the user
     * chooses to delete the whole series. It is cleared after every confirm or cancel.
     */
    private CalendarEvent deleteTarget;
    private final int maxPhotos = 10;
    private final int photosPerRow = 5;
    /**
     * pendingEvent hands an event from createForEvent to onCreateView, which takes it and sets the
     * field back to null. Because it is static, only one editor can be opened for an existing
     * event at a time.
     */
    private static CalendarEvent pendingEvent;
    /**
     * Shared by all instances. isRapidClick compares against it to ignore editor launches less
     * than two seconds apart.
     */
    private static long lastClickTime;

    final void onRepeatChanged() {
    }

    /**
     * Rotates a photo by the given degrees and keeps its file names. It decodes the full image,
     * rotates it, writes a timestamped JPEG and a "_thumb" square thumbnail into imageDir, shows
     * the new thumbnail in the photo's slot, deletes the old files, and then moves the new files
     * onto the old paths. The event's stored file names therefore stay valid. Failures show a
     * toast with a code for the step that failed.
     */
    private void rotatePhoto(PhotoEntry photo, int degrees) {
        Bitmap source = BitmapFactory.decodeFile(photo.path);
        if (source == null) {
            return;
        }
        Bitmap rotated = BitmapUtils.rotate(source, degrees);
        if (rotated != null && rotated != source) {
            // The temporary name is the current millisecond time under imageDir. The thumbnail
            // path is this name with "_thumb" appended, the same suffix deletePendingPhotos
            // strips.
            String tempPath = imageDir + System.currentTimeMillis() + ".jpg";
            if (BitmapUtils.saveAsJpeg(rotated, tempPath)) {
                String tempThumbPath = tempPath + "_thumb";
                Bitmap thumbnail = BitmapUtils.squareThumbnail(rotated);
                if (thumbnail != null) {
                    BitmapUtils.saveAsJpeg(thumbnail, tempThumbPath);
                    int position = photos.indexOf(photo);
                    if (position != -1) {
                        ImageView imageView = (ImageView) photoViews.get(position);
                        BitmapUtils.releaseImage(imageView);
                        imageView.setImageBitmap(thumbnail);
                        imageView.setBackgroundResource(DrawableRes.btn_add_photo);
                    }
                    photo.setPrimaryBitmap(thumbnail, true);
                    photo.deleteThumbnailFile();
                    photo.deleteImageFile();
                    // If the photo already has a path, the rotated file replaces it there, so the
                    // option JSON keeps pointing at the same name. A photo with no path takes the
                    // temporary path as its own. The same rule applies to the thumbnail below.
                    if (!TextUtils.isEmpty(photo.path) && !TextUtils.equals(tempPath, photo.path)) {
                        FileUtils.moveFileByPath(tempPath, photo.path);
                    } else {
                        photo.path = tempPath;
                    }
                    if (!TextUtils.isEmpty(photo.fileName) && !TextUtils.equals(tempThumbPath, photo.fileName)) {
                        FileUtils.moveFileByPath(tempThumbPath, photo.fileName);
                    } else {
                        photo.fileName = tempThumbPath;
                    }
                    firstRepeatAdded = true;
                } else {
                    // E:3 means the thumbnail could not be made, E:2 means the rotated JPEG could
                    // not be written, and E:1 means rotation returned null or the unchanged source
                    // bitmap.
                    ScreenMetrics.showCenteredToast(activity, getString(ResourceIds.photoRotationError) + "(E:3)", Gravity.CENTER);
                }
            } else {
                ScreenMetrics.showCenteredToast(activity, getString(ResourceIds.photoRotationError) + "(E:2)", Gravity.CENTER);
            }
        } else {
            ScreenMetrics.showCenteredToast(activity, getString(ResourceIds.photoRotationError) + "(E:1)", Gravity.CENTER);
        }
        // The thumbnail is not recycled here, because it is now shown in the slot and held as the
        // photo's primary bitmap.
        BitmapUtils.recycle(rotated);
        BitmapUtils.recycle(source);
        photo.setSecondaryBitmap(null, true);
    }

    /**
     * Shows the check mark on exactly one of the fifteen cells. An index outside 0 to 14, such as
     * -1 for "no color", hides all of them.
     */
    private void selectColorCell(int selectedIndex) {
        for (int i = 0; i < 15; i++) {
            colorCells[i].getChildAt(1).setVisibility(selectedIndex == i ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Makes the event a solar date (kind 0) and refreshes the date label. The filter dialog uses
     * it to move the event onto the first matching day.
     */
    final void setEventDate(int year, int month, int day) {
        event.setKind(0);
        event.setSolarDate(year, month, day, true);
        dateText.setText(event.getSolarDisplayString());
    }

    /**
     * Shows or hides the custom repeat panel and returns true only if its visibility changed.
     * Turning it on first switches yearly or monthly repeat off by clicking their switches,
     * because onClickRepeat turns the other simple repeat off. The rule's start is then set to the
     * event date. The end is the event's stored end date if one exists, otherwise the date
     * LunarCalendar.addMonths gives six months later.
     */
    private boolean toggleRepeatCustom(boolean enabled) {
        if (enabled) {
            if (repeatCustomLayout.getVisibility() != View.VISIBLE) {
                // A switch that is on is clicked to turn it off, so the custom rule is never
                // active together with a yearly or monthly repeat.
                if (event.isYearlyRepeat()) {
                    yearlyRepeatImage.performClick();
                }
                if (event.isMonthlyRepeat()) {
                    monthlyRepeatImage.performClick();
                }
                repeatCustomLayout.setVisibility(View.VISIBLE);
                repeatCustomImage.setImageResource(DrawableRes.btn_switch_on);
                // The date array is cloned so later changes to the rule's start do not move the
                // event's own date parts.
                repeatRule.setStartDate(event.solarParts.clone());
                repeatFromDateText.setText(String.format(Locale.getDefault(), "%d.%02d.%02d",
                        repeatRule.startArr[0], repeatRule.startArr[1], repeatRule.startArr[2]));
                if (event.endYyyymmdd > 0) {
                    repeatRule.setEndDate(LunarCalendar.decodeYmd(event.endYyyymmdd));
                } else {
                    int[] endDate = LunarCalendar.addMonths(repeatRule.startArr, 6);
                    repeatRule.setEndDate(endDate);
                }
                repeatToDateText.setText(String.format(Locale.getDefault(), "%d.%02d.%02d",
                        repeatRule.endArr[0], repeatRule.endArr[1], repeatRule.endArr[2]));
                return true;
            }
        } else if (repeatCustomLayout.getVisibility() == View.VISIBLE) {
            repeatCustomLayout.setVisibility(View.GONE);
            repeatCustomImage.setImageResource(DrawableRes.btn_switch_off);
            // Turning the panel off clears the rule, sets the summary to "none" with type 0, and
            // removes both check icons. The cached check drawable is dropped and loaded again on
            // next use.
            repeatRule.reset();
            setRepeatSummary(0, 0);
            setRepeatTypeIcon(0);
            checkDrawable = null;
            return true;
        }
        return false;
    }

    /**
     * Writes the start date in two forms that must agree: the year, month, day array used by
     * RecurrenceCalculator and the JSON, and the encoded int used for range checks. It also
     * updates the label as year.MM.dd with zero-padded month and day.
     */
    final void setRepeatFromDate(int year, int month, int day) {
        repeatRule.startArr[0] = year;
        repeatRule.startArr[1] = month;
        repeatRule.startArr[2] = day;
        repeatRule.startDate = LunarCalendar.encodeYmd(year, month, day);
        repeatFromDateText.setText(String.format(Locale.getDefault(), "%d.%02d.%02d", year, month, day));
    }

    /**
     * The label is the rule description, followed by the event's own repeat label only while
     * editing.
     */
    private void updateRepeatRuleText() {
        String repeatLabel = isEditing ? event.getRepeatLabel(activity) : "";
        repeatRuleText.setText(repeatRule.desc + repeatLabel);
    }

    /**
     * Same double write as setRepeatFromDate, for the end date.
     */
    private void setRepeatToDate(int year, int month, int day) {
        repeatRule.endArr[0] = year;
        repeatRule.endArr[1] = month;
        repeatRule.endArr[2] = day;
        repeatRule.endDate = LunarCalendar.encodeYmd(year, month, day);
        repeatToDateText.setText(String.format(Locale.getDefault(), "%d.%02d.%02d", year, month, day));
    }

    /**
     * Puts the check drawable on the button of the active repeat type: 1 for single-rule repeats,
     * 2 for filter repeats. Any other value clears both buttons.
     */
    final void setRepeatTypeIcon(int activeType) {
        if (checkDrawable == null) {
            checkDrawable = ContextCompat.getDrawable(app.getAppContext(), DrawableRes.btn_check2_nm);
        }

        Drawable left1 = null;
        Drawable left2 = null;
        if (activeType == 1) {
            left1 = checkDrawable;
        } else if (activeType == 2) {
            left2 = checkDrawable;
        }
        repeatType1Button.setCompoundDrawablesWithIntrinsicBounds(left1, null, null, null);
        repeatType2Button.setCompoundDrawablesWithIntrinsicBounds(left2, null, null, null);
    }

    /**
     * Shows the alarm-permission dialog and handles its buttons. The notification button either
     * asks for the runtime permission once or opens app settings. The exact-alarm button opens the
     * system screen for exact alarms. Close either warns that notifications are still denied or
     * continues the save. Every path that can continue the save does so by clicking the toolbar
     * confirm view, so the save path runs again with the new permission state.
     */
    private void showNotificationPermissionDialog() {
        final AlarmPermissionDialog dialog = new AlarmPermissionDialog(this.activity);
        dialog.setExtraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == ViewIds.btnRegNotiBarOnOff) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // On Android 13 and later, once the one-time request has already been
                        // made, the app settings screen is opened instead. onResume sees
                        // notifPermissionRequested and checks again when the user returns.
                        if (PrefsUtils.getBoolean("379813268", false)) {
                            AppIntents.openAppSettings(EventEditorFragment.this.activity);
                            EventEditorFragment.this.notifPermissionRequested = true;
                        } else {
                            // The runtime permission request is attempted only once.
                            PrefsUtils.putBoolean("379813268", true);
                            HlcViewPagerActivity pagerActivity = HlcViewPagerActivity.getInstance();
                            PermissionRequester permissionRequester = null;
                            if (pagerActivity != null) {
                                permissionRequester = pagerActivity.getNotificationPermission();
                            }

                            // The request receives two callbacks: one runs the save path again,
                            // the other shows a dialog that points to settings. If no requester is
                            // available, or requestPermission returns true, the save continues at
                            // once. A false return only clears waitingNotifPermission.
                            if (permissionRequester != null
                                    && !permissionRequester.requestPermission(new Runnable() {
                                @Override
                                public void run() {
                                    actionClickListener.onClick(EventEditorFragment.this.rootLayout.findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn));
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    new AlertBuilder.DialogBuilder(EventEditorFragment.this.activity)
                                            .setTitle(ResourceIds.permissionsGuideSettings)
                                            .setMessage(ResourceIds.regNotibarPermissionGuide)
                                            .setPositiveButton(ResourceIds.ok)
                                            .show();
                                }
                            })) {
                                EventEditorFragment.this.waitingNotifPermission = false;
                            } else {
                                actionClickListener.onClick(rootLayout.findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn));
                            }
                        }
                    }

                    dialog.dismiss();
                } else if (id == ViewIds.btnSetExactOnOff) {
                    // Opens the system screen for scheduling exact alarms for this package, in a
                    // new task. exactAlarmRequested lets onResume continue the save after the user
                    // returns.
                    final Intent intent = new Intent(
                            "android.settings.REQUEST_SCHEDULE_EXACT_ALARM",
                            Uri.parse(getString(ResourceIds.package_) + activity.getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    exactAlarmRequested = true;
                    dialog.dismiss();
                } else if (id == ViewIds.btnClose) {
                    // If notifications are still denied on Android 13 and later, closing only
                    // shows a guide and clears the waiting flag, so the next confirm tap can ask
                    // again. Otherwise the save goes on.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                            != PackageManager.PERMISSION_GRANTED) {
                        DialogHelper.showSimpleAlert(activity, 0, 0,
                                ResourceIds.notice,
                                ResourceIds.regNotibarPermissionGuide,
                                ResourceIds.ok,
                                null,
                                null);
                        waitingNotifPermission = false;
                    } else {
                        actionClickListener.onClick(rootLayout.findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn));
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Tells the user that only the first event of a series can be edited, with the parent's date
     * added as year.MM.dd. Does nothing for an event without a parent.
     */
    private void showRepeatEditBlocked() {
        CalendarEvent parentEvent = event.parentEvent;
        if (parentEvent == null) {
            return;
        }
        String message = String.format(Locale.getDefault(), "%s\n(%d.%02d.%02d)",
                getString(ResourceIds.msg_first_repeat_event_can_edited),
                parentEvent.solarParts[0], parentEvent.solarParts[1], parentEvent.solarParts[2]);
        DialogHelper.showAlertWithMessage(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice, message,
                ResourceIds.ok, null, null);
    }

    /**
     * Lists "every day" and "every N days". The chosen index goes straight into rule.day, so index
     * 2 means every 3 days, and the rule becomes single-rule kind 1. A negative index means the
     * dialog was cancelled and reopens the single-rule type menu.
     */
    private void showDayRepeatDialog() {
        DialogHelper.showItemsDialogRes(activity, 0, android.R.drawable.ic_menu_day, ResourceIds.dayRepeat,
                dailyRepeatNames, ResourceIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            repeatRule.clearRule();
                            repeatRule.day = which;
                            setRepeatSummary(1, 1, dailyRepeatNames[which]);
                            setRepeatTypeIcon(1);
                            onRepeatChanged();
                        } else {
                            repeatType1Button.performClick();
                        }
                    }
                });
    }

    /**
     * Second step of a monthly repeat. It offers seven choices for the chosen interval: the
     * event's day of month, the last day, then the five week-number names from repeatWeekNames.
     * MonthDayClickListener turns the chosen index into the rule fields.
     */
    final void showMonthDayDialog(final int monthIndex) {
        String[] items = new String[7];
        items[0] = monthlyRepeatNames[monthIndex] + " " + monthDayNames[event.solarParts[2] - 1];
        items[1] = monthlyRepeatNames[monthIndex] + " " + getString(ResourceIds.repeat_month_specific_endday);
        for (int i = 0, j = 2; j < 7; i++) {
            items[j] = repeatWeekNames[i];
            j++;
        }
        DialogHelper.showItemsDialog(activity, 0, android.R.drawable.ic_menu_month,
                monthlyRepeatNames[monthIndex], items, ResourceIds.cancel,
                new MonthDayClickListener(this, monthIndex));
    }

    /**
     * First step of a monthly repeat: pick the interval, from every month to every sixth month.
     * The chosen index is later stored in rule.month.
     */
    final void showMonthRepeatDialog() {
        DialogHelper.showItemsDialogRes(activity, 0, android.R.drawable.ic_menu_week, ResourceIds.monthRepeat,
                monthlyRepeatNames, ResourceIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            showMonthDayDialog(which);
                        } else {
                            repeatType1Button.performClick();
                        }
                    }
                });
    }

    /**
     * Weekly repeat. The chosen index becomes weekNo, from every week to every fifth week. The
     * weekday is always taken from the event's own date, converted to a 0-based index because
     * dayOfWeekOf counts from 1.
     */
    private void showWeekRepeatDialog() {
        DialogHelper.showItemsDialogRes(activity, 0, android.R.drawable.ic_menu_week, ResourceIds.weekRepeat,
                weeklyRepeatNames, ResourceIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            repeatRule.clearRule();
                            repeatRule.weekNo = which;
                            repeatRule.weekday = LunarCalendar.dayOfWeekOf(event.solarParts) - 1;
                            setRepeatSummary(1, 2, weeklyRepeatNames[which], weekdayNames[repeatRule.weekday]);
                            setRepeatTypeIcon(1);
                            onRepeatChanged();
                        } else {
                            repeatType1Button.performClick();
                        }
                    }
                });
    }

    /**
     * Second step of a yearly repeat for the chosen month. It uses the 36 combined names built in
     * initRepeatOptions: five week numbers, then 31 days.
     */
    private void showYearDayDialog(final int monthIndex) {
        final String title = getString(ResourceIds.everyYear);
        DialogHelper.showItemsDialog(activity, 0, android.R.drawable.ic_menu_month, title + " " + monthNames[monthIndex],
                yearlyRepeatNames, ResourceIds.cancel, new YearDayClickListener(this, title, monthIndex));
    }

    /**
     * First step of a yearly repeat: pick the month index, 0 to 11. A cancel reopens the
     * single-rule type menu.
     */
    final void showYearRepeatDialog() {
        DialogHelper.showItemsDialogRes(activity, 0, android.R.drawable.ic_menu_month, ResourceIds.everyYear,
                monthNames, ResourceIds.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            showYearDayDialog(which);
                        } else {
                            repeatType1Button.performClick();
                        }
                    }
                });
    }

    /**
     * Shows a multi-choice list for one filter kind: months, days of month, weekdays or week
     * numbers. The array passed as selection is the rule's own flag array, and the OK handler
     * reads the rule's arrays, so checked items reach the rule through that shared array. Cancel
     * reopens the filter type menu.
     */
    private void showRepeatFilterDialog(int dialogType, int title, int icon, int itemsRes,
                                        boolean[] selection) {
        DialogHelper.showMultiChoiceByRes(activity, icon, title, itemsRes,
                selection, ResourceIds.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If nothing is checked in any of the four filters, OK leaves the rule and
                        // summary unchanged.
                        if (CursorUtils.allEqualTo(repeatRule.monthFlags, false)
                                && CursorUtils.allEqualTo(repeatRule.dayFlags, false)
                                && CursorUtils.allEqualTo(repeatRule.weekdayFlags, false)
                                && CursorUtils.allEqualTo(repeatRule.weekNoFlags, false)) {
                            return;
                        }

                        // Each filter with checked items adds one line to the summary and sets its
                        // has flag. A filter with none clears its flag and gets a fresh all-false
                        // array of its fixed size: 12 months, 31 days, 7 weekdays, 6 week numbers.
                        String summary1 = joinSelectedNames(monthNames, repeatRule.monthFlags);
                        String summary = null;
                        if (summary1 != null) {
                            repeatRule.hasMonths = true;
                            summary = summary1;
                        } else {
                            repeatRule.hasMonths = false;
                            repeatRule.monthFlags = new boolean[12];
                        }

                        summary1 = joinSelectedNames(monthDayNames, repeatRule.dayFlags);
                        if (summary1 != null) {
                            repeatRule.hasDays = true;
                            if (summary != null) {
                                summary = summary + '\n' + summary1;
                            } else {
                                summary = summary1;
                            }
                        } else {
                            repeatRule.hasDays = false;
                            repeatRule.dayFlags = new boolean[31];
                        }

                        summary1 = joinSelectedNames(weekdayNames, repeatRule.weekdayFlags);
                        if (summary1 != null) {
                            repeatRule.hasWeekdays = true;
                            if (summary != null) {
                                summary = summary + '\n' + summary1;
                            } else {
                                summary = summary1;
                            }
                        } else {
                            repeatRule.hasWeekdays = false;
                            repeatRule.weekdayFlags = new boolean[7];
                        }

                        summary1 = joinSelectedNames(repeatWeekNames, repeatRule.weekNoFlags);
                        if (summary1 != null) {
                            repeatRule.hasWeekNos = true;
                            if (summary != null) {
                                summary = summary + '\n' + summary1;
                            } else {
                                summary = summary1;
                            }
                        } else {
                            repeatRule.hasWeekNos = false;
                            repeatRule.weekNoFlags = new boolean[6];
                        }

                        // Move the event date to the first date matching the filters.
                        int[] nextDate = RecurrenceCalculator.getInstance().nextMatch(repeatRule);
                        if (nextDate != null) {
                            // If the first matching day falls before the rule start, the start is
                            // moved back to it, so the range always includes the event date.
                            if (repeatRule.startDate > LunarCalendar.encodeYmdArray(nextDate)) {
                                setRepeatFromDate(nextDate[0], nextDate[1], nextDate[2]);
                            }
                            setEventDate(nextDate[0], nextDate[1], nextDate[2]);
                        }

                        // The whole multi-line summary is passed as one name. Type 2 forces
                        // ruleKind to 0 in setRepeatSummary.
                        setRepeatSummary(2, 0, summary);
                        if (summary != null) {
                            setRepeatTypeIcon(2);
                        } else {
                            setRepeatTypeIcon(0);
                        }
                        onRepeatChanged();
                    }
                }, ResourceIds.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        repeatType2Button.performClick();
                    }
                });
    }

    /**
     * Opens the editor for an existing event. The event goes through the static pendingEvent
     * field, not through arguments. Returns null without opening anything if another editor was
     * launched less than two seconds before.
     */
    public static EventEditorFragment createForEvent(HlcBaseFragmentActivity activity, CalendarEvent event,
                                                 ResultListener listener) {
        if (isRapidClick()) {
            return null;
        }
        pendingEvent = event;
        return (EventEditorFragment) FragmentUtils.addFragment(activity, null, new EventEditorFragment(), listener);
    }

    public static EventEditorFragment createForDate(HlcBaseFragmentActivity activity, int categoryId, int[] date,
                                                   ResultListener listener) {
        return showNewEventWithTitle(activity, null, categoryId, date, listener);
    }

    /**
     * Opens the editor for a new event. The title is stored only when it is not empty, and the
     * date only when it has at least year, month and day. onCreateView uses today when no date was
     * given, and category 100 when the id is below 100 or unknown.
     */
    public static EventEditorFragment showNewEventWithTitle(HlcBaseFragmentActivity activity, String title,
                                                            int categoryId, int[] date, ResultListener listener) {
        if (isRapidClick()) {
            return null;
        }
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("542374410421234", title);
        }
        bundle.putInt("542374410421231", categoryId);
        if (date != null && date.length >= 3) {
            bundle.putIntArray("542374410421232", date);
        }
        return (EventEditorFragment) FragmentUtils.addFragment(activity, bundle, new EventEditorFragment(), listener);
    }

    /**
     * A new event with no category, date or title. It goes through createForDate and so through
     * the double-tap check.
     */
    public static EventEditorFragment createNew(HlcBaseFragmentActivity activity, ResultListener listener) {
        return createForDate(activity, -1, null, listener);
    }

    private void toggleRepeatCustomSetting() {
        toggleRepeatCustom(repeatCustomLayout.getVisibility() != View.VISIBLE);
    }

    /**
     * Redraws the ten photo slots. Photos with a thumbnail fill slots from 0 in list order. The
     * slot after the last photo shows the add-photo button, and later slots are INVISIBLE so the
     * rows keep their size. For example, three photos fill slots 0 to 2, slot 3 is the add button,
     * slots 4 to 9 are hidden, and the counter reads "3/10".
     */
    private void refreshPhotoGrid() {
        FileUtils.noOp(imageDir);
        int photoCount = 0;
        if (!photos.isEmpty()) {
            int index = 0;
            int total = photos.size();
            while (index < total) {
                PhotoEntry photo = (PhotoEntry) photos.get(index);
                // A photo without a thumbnail takes no slot, so photoCount, not index, picks the
                // next view.
                if (photo.thumbnail != null) {
                    ImageView thumbnailView = (ImageView) photoViews.get(photoCount);
                    BitmapUtils.releaseImage(thumbnailView);
                    thumbnailView.setBackgroundColor(Color.TRANSPARENT);
                    thumbnailView.setImageBitmap(photo.thumbnail);
                    LinearLayout slotLayout = (LinearLayout) photoContainers.get(photoCount);
                    slotLayout.setVisibility(View.VISIBLE);
                    photoCount++;
                    // The second row is shown once the first five slots are full, because that is
                    // when the add slot moves into it.
                    if (photoCount == 5) {
                        photos6to10Layout.setVisibility(View.VISIBLE);
                    }
                }
                index++;
            }
        }

        // Only the first empty slot stays visible as the add button.
        int slotIndex = photoCount;
        int maxSlot = maxPhotos;
        while (slotIndex < maxSlot) {
            ImageView emptyView = (ImageView) photoViews.get(slotIndex);
            BitmapUtils.releaseImage(emptyView);
            emptyView.setImageBitmap(null);
            emptyView.setBackgroundResource(DrawableRes.btn_add_photo);
            LinearLayout slotLayout = (LinearLayout) photoContainers.get(slotIndex);
            // Only the slot equal to photoCount stays visible. With ten photos the loop does not
            // run and no add slot exists.
            int visibility = photoCount != slotIndex ? View.INVISIBLE : View.VISIBLE;
            slotLayout.setVisibility(visibility);
            slotIndex++;
        }

        photoCountText.setText(String.format(Locale.getDefault(), "%d/%d", photoCount, maxPhotos));
    }

    /**
     * Sets the rule type and builds its description. ruleKind takes the period only for type 1 (1
     * day, 2 week, 3 month, 4 year) and is 0 otherwise. The description is the repeat symbol, a
     * space, then each name followed by a space. With no names it stays empty and the label shows
     * "none", which is how turning the panel off clears it.
     */
    final void setRepeatSummary(int type, int period, String... names) {
        repeatRule.ruleType = type;
        repeatRule.ruleKind = type != 1 ? 0 : period;
        StringBuilder builder = new StringBuilder();
        if (names != null && names.length > 0) {
            builder.append(getString(ResourceIds.symbolRepeat1));
            builder.append(' ');
            for (String name : names) {
                builder.append(name);
                builder.append(' ');
            }
        }
        repeatRule.desc = builder.toString();
        if (TextUtils.isEmpty(repeatRule.desc)) {
            repeatRuleText.setText(ResourceIds.none);
            return;
        }
        updateRepeatRuleText();
    }

    /**
     * Builds the color picker. First comes a special "no color" cell whose view id is the drawable
     * id passed as pickerColor, which onClick checks against. Then come fifteen cells whose ids
     * run from ordinaryBaseViewId upward. onClick turns a clicked id back into an index by
     * subtracting the base, so the fifteen ids must be consecutive.
     */
    private RelativeLayout[] createColorCells(View root, int baseViewId, int ordinaryBaseViewId, int pickerColor) {
        LinearLayout topRow = root.findViewById(ViewIds.lytLine1Color);
        LinearLayout bottomRow = root.findViewById(ViewIds.lytLine2Color);
        int cellSize = resources.getDimensionPixelSize(DimenRes.colorPickCellWidthHeight);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(0, cellSize);
        cellParams.weight = 1;
        cellParams.rightMargin = resources.getDimensionPixelSize(DimenRes.colorPickCellMarginRight);
        String description = getString(ResourceIds.imgCtntDesc);
        RelativeLayout specialCell = (RelativeLayout) View.inflate(activity, LayoutIds.colorpick_cell, null);
        // Using a drawable resource id as a view id is what lets onClick recognise this cell
        // through DrawableRes.rs_empty.
        specialCell.setId(pickerColor);
        specialCell.setOnClickListener(this);
        specialCell.setContentDescription(description);
        View specialImage = specialCell.getChildAt(0);
        specialImage.setBackgroundResource(pickerColor);
        specialImage.setContentDescription(description);
        topRow.addView(specialCell, cellParams);

        RelativeLayout[] cells = new RelativeLayout[15];
        int index = 0;
        while (index < 15) {
            RelativeLayout cell = (RelativeLayout) View.inflate(activity, LayoutIds.colorpick_cell, null);
            cells[index] = cell;
            cell.setId(ordinaryBaseViewId + index);
            cell.setContentDescription(description + index);
            cell.setOnClickListener(this);
            View indexedImage = cell.getChildAt(0);
            indexedImage.setContentDescription(description + index);
            int drawableId = colorResources.getResourceId(index, 0);
            indexedImage.setBackgroundResource(drawableId);
            // Cells 0 to 6 join the special cell in the top row, eight cells in all. Cells 7 to 14
            // fill the bottom row, also eight, so both rows have the same weight split.
            if (index <= 6) {
                topRow.addView(cell, cellParams);
            } else {
                bottomRow.addView(cell, cellParams);
            }
            index++;
        }
        return cells;
    }

    /**
     * Remembers a removed photo's image and thumbnail paths for deletion after a save. It ignores
     * a null photo, a missing image directory, and paths that are not existing files.
     */
    private void addPendingPhoto(PhotoEntry photo) {
        if (photo == null || imageDir == null) {
            return;
        }
        if (newPhotoPaths == null) {
            newPhotoPaths = new ArrayList();
        }
        if (FileUtils.isFile(photo.path)) {
            newPhotoPaths.add(photo.path);
        }
        if (FileUtils.isFile(photo.fileName)) {
            newPhotoPaths.add(photo.fileName);
        }
    }

    private void setupActionBar() {
        ToolbarBuilder toolbarBuilder = new ToolbarBuilder(activity, rootLayout, actionClickListener);
        toolbarBuilder.setTitle(isEditing ? ResourceIds.editEvent : ResourceIds.newEvent);
        toolbarBuilder.setLeftButton(DrawableRes.icons8_arrow_pointing_left, getString(ResourceIds.close));
        toolbarBuilder.setRightButton(DrawableRes.icons8_checkmark_filled, getString(ResourceIds.ok));
    }

    /**
     * Detaches the event from its series: no loop parent id, no parent object, and an empty rule.
     * Used when an occurrence's date is changed, so it is saved as a standalone event.
     */
    private void resetRepeatFields() {
        event.loopValue = 0;
        event.parentEvent = null;
        if (repeatRule != null) {
            repeatRule.reset();
        }
    }

    /**
     * Builds the label tables that the repeat dialogs and the restored summary index into. In each
     * interval table, index i means every i+1 units: index 0 uses the plain "every" string and
     * index 4 of the day table is "every 5 days". The index stored in the rule therefore picks its
     * label directly.
     */
    private void initRepeatOptions() {
        dailyRepeatNames = new String[100];
        dailyRepeatNames[0] = getString(ResourceIds.everyDay);
        String everyNDaysFormat = getString(ResourceIds.every_N_daysFmt);
        int dayIndex = 1;
        while (dayIndex < 100) {
            // The day table has 100 entries, so a daily repeat can be every 1 to every 100 days.
            dailyRepeatNames[dayIndex] = String.format(everyNDaysFormat, dayIndex + 1);
            dayIndex++;
        }

        weeklyRepeatNames = new String[5];
        weeklyRepeatNames[0] = getString(ResourceIds.everyWeek);
        String everyNWeeksFormat = getString(ResourceIds.every_N_WeekFmt);
        dayIndex = 1;
        while (dayIndex < 5) {
            weeklyRepeatNames[dayIndex] = String.format(everyNWeeksFormat, dayIndex + 1);
            dayIndex++;
        }

        monthlyRepeatNames = new String[6];
        monthlyRepeatNames[0] = getString(ResourceIds.monthly2);
        String everyNMonthsFormat = getString(ResourceIds.every_N_monthFmt);
        dayIndex = 1;
        while (dayIndex < 6) {
            monthlyRepeatNames[dayIndex] = String.format(everyNMonthsFormat, dayIndex + 1);
            ++dayIndex;
        }

        weekdayNames = resources.getStringArray(SolarTermIds.day_of_week);
        repeatWeekNames = resources.getStringArray(SolarTermIds.repeatWeeks);
        monthDayNames = resources.getStringArray(SolarTermIds.days_of_month);
        monthNames = resources.getStringArray(SolarTermIds.months);

        String lastWeek = getString(ResourceIds.repeat_month_specific_endday1);
        String lastDayPrefix = getString(ResourceIds.repeat_month_specific_endday2);

        // endDayNames index 0 is the plain end-day label, and index k adds the number k with the
        // suffix string. MonthDayClickListener only stores index 0, but the restore code reads any
        // stored index.
        endDayNames = new String[16];
        endDayNames[0] = lastWeek;
        dayIndex = 1;
        while (dayIndex < 16) {
            endDayNames[dayIndex] = String.format("%s %d%s", lastWeek, dayIndex, lastDayPrefix);
            ++dayIndex;
        }

        // The first five entries are week numbers, the rest are days of the month.
        yearlyRepeatNames = new String[36];
        int weekWriteIndex = 0;
        int dayWriteIndex = 0;
        while (weekWriteIndex < 36) {
            if (weekWriteIndex < 5) {
                yearlyRepeatNames[weekWriteIndex] = repeatWeekNames[weekWriteIndex];
            } else {
                yearlyRepeatNames[weekWriteIndex] = monthDayNames[dayWriteIndex];
                dayWriteIndex++;
            }
            weekWriteIndex++;
        }
    }

    /**
     * Deletes files removed during editing unless an event's option still names them. For a
     * thumbnail, the trailing "_thumb" (six characters) is removed before the check, so
     * "a.jpg_thumb" is checked as "a.jpg". Returns false when nothing was pending.
     */
    private boolean deletePendingPhotos() {
        if (newPhotoPaths == null || newPhotoPaths.isEmpty()) {
            return false;
        }
        Iterator iterator = newPhotoPaths.iterator();
        while (iterator.hasNext()) {
            String photoPath = (String) iterator.next();
            String checkName = FileUtils.getFileName(photoPath);
            if (checkName != null && checkName.endsWith("_thumb")) {
                checkName = checkName.substring(0, checkName.length() - 6);
            }
            if (!CalendarEvent.existsWithOption(checkName, event.id)) {
                FileUtils.deleteFile(photoPath);
            }
        }
        return true;
    }

    /**
     * Deletes every temporary photo path and empties the list. Returns false when there was
     * nothing to delete.
     */
    private boolean deleteTempPhotos() {
        if (tempPhotoPaths == null || tempPhotoPaths.isEmpty()) {
            return false;
        }
        Iterator iterator = tempPhotoPaths.iterator();
        while (iterator.hasNext()) {
            String photoPath = (String) iterator.next();
            FileUtils.deleteFile(photoPath);
        }
        tempPhotoPaths.clear();
        return true;
    }

    /**
     * Joins the names whose flag is set, separated by ", ", or returns null when none is set. For
     * example, names Jan to Dec with flags set at 0 and 2 give "Jan, Mar". selection must be at
     * least as long as names.
     */
    private String joinSelectedNames(String[] names, boolean[] selection) {
        StringBuilder result = null;
        if (!CursorUtils.allEqualTo(selection, false)) {
            int index = 0;
            int size = names.length;
            while (index < size) {
                if (selection[index]) {
                    if (result == null) {
                        result = new StringBuilder(names[index]);
                    } else {
                        result.append(", ").append(names[index]);
                    }
                }
                index++;
            }
        }
        if (result != null) {
            return result.toString();
        }
        return null;
    }

    private void hideKeyboard() {
        ScreenMetrics.hideKeyboard(activity, titleEdit);
        ScreenMetrics.hideKeyboard(activity, commentEdit);
    }

    /**
     * Returns true for a launch within two seconds of the last accepted one. Only accepted
     * launches update the timestamp, so repeated taps do not push the window forward.
     */
    private static boolean isRapidClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 2000L) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * Fills photos from the option JSON's "photo" array. Each thumbnail is decoded from its file,
     * or rebuilt from a scaled decode of the full image and saved back when the file is missing.
     * Entries that still have no thumbnail are skipped. Returns true whenever the array has
     * entries, even if all were skipped, and false on no JSON, no key, an empty array or a parse
     * error.
     */
    private boolean loadPhotosFromJson() {
        if (eventJson == null) {
            return false;
        }
        ImageFile.initDirectory(activity);
        try {
            if (!eventJson.has("photo")) {
                return false;
            }
            JSONArray photoArray = (JSONArray) eventJson.get("photo");
            int photoCount = photoArray.length();
            if (photoCount > 0) {
                for (int i = 0; i < photoCount; i++) {
                    ImageFile imageFile = new ImageFile(photoArray.getJSONObject(i));
                    Bitmap thumbnail = null;
                    if (FileUtils.existsAs(imageFile.thumbPath, false)) {
                        thumbnail = BitmapFactory.decodeFile(imageFile.thumbPath);
                    }
                    // Rebuild a missing thumbnail from the original image.
                    if (thumbnail == null) {
                        Bitmap decoded = BitmapUtils.decodeScaled(imageFile.path);
                        if (decoded != null) {
                            thumbnail = BitmapUtils.squareThumbnail(decoded);
                            if (thumbnail != null) {
                                BitmapUtils.saveAsJpeg(thumbnail, imageFile.thumbPath);
                            }
                        }
                        BitmapUtils.recycle(decoded);
                    }
                    if (thumbnail == null) {
                        continue;
                    }
                    PhotoEntry photo = new PhotoEntry();
                    photo.setPrimaryBitmap(thumbnail, false);
                    photo.fileName = imageFile.thumbPath;
                    photo.path = imageFile.path;
                    photos.add(photo);
                }
                // Returns true once the array had entries, even if every entry was skipped for
                // lack of a thumbnail.
                return true;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * Finds and wires every view, fills them from the working event, and sets up the derived
     * state. The order matters: photos is created before loadPhotosFromJson fills it, the repeat
     * tables from initRepeatOptions must exist before a stored rule is shown, and isRepeatEvent
     * and isFirstRepeatEvent are set here, so the handlers can only rely on them after this
     * method.
     */
    private void initViews(View content) {
        rootLayout = content.findViewById(ViewIds.lytAllTodayMain);
        setupActionBar();
        applyBottomButtonStyle(content, this);
        titleEdit = rootLayout.findViewById(ViewIds.edtTitle);
        commentEdit = rootLayout.findViewById(ViewIds.commentInputEditText);
        rootLayout.findViewById(ViewIds.lytClearTitle).setOnClickListener(this);
        titleLimitText = rootLayout.findViewById(ViewIds.titleHeadLimitTextView);
        titleLimitText.setText("0 / 48");
        titleLimitText.setVisibility(View.VISIBLE);
        // The length filter and the counter both use 48. The min keeps the counter at the limit
        // even if longer text is set in code.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(48)});
        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                titleLimitText.setText(Math.min(48, s.length()) + " / 48");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentLimitText = rootLayout.findViewById(ViewIds.commentHeadLimitTextView);
        commentLimitText.setText("0 / 128");
        commentLimitText.setVisibility(View.VISIBLE);
        commentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(128)});
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                commentLimitText.setText(Math.min(128, s.length()) + " / 128");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        colorResources = getResources().obtainTypedArray(SolarTermIds.roundRects);
        // colorValues is resolved once from ResourceTables.thumbColors, so colors can be compared
        // by int value. Its index matches colorResources and the fifteen cells.
        colorValues = new int[ResourceTables.thumbColors.length];
        int itemCount = ResourceTables.thumbColors.length;
        for (int index = 0; index < itemCount; ++index) {
            colorValues[index] = resources.getColor(ResourceTables.thumbColors[index]);
        }
        colorLayout = (RelativeLayout) ScreenMetrics.findAndClick(content, ViewIds.lytColor, this);
        colorPicker = content.findViewById(ViewIds.lytColorPicker);
        // The lytLineColor id passed as the base is not used by createColorCells. The ordinary
        // cell ids start at eventColor01ORANGE, which onClick expects.
        colorCells = createColorCells(rootLayout, ViewIds.lytLineColor, ViewIds.eventColor01ORANGE, DrawableRes.rs_empty);

        dateText = (TextView) ScreenMetrics.findAndClick(rootLayout, ViewIds.txtDateValue, this);
        ScreenMetrics.findAndClick(rootLayout, ViewIds.imgDate, this);
        alarmText = (TextView) ScreenMetrics.findAndClick(rootLayout, ViewIds.txtAlarm, this);
        alarmImage = (ImageView) ScreenMetrics.findAndClick(rootLayout, ViewIds.imgAlarm, this);
        notiTypeLayout = rootLayout.findViewById(ViewIds.lytNotiType);
        notiVoiceImage = (ImageView) ScreenMetrics.findAndClick(rootLayout, ViewIds.imgNotiVoice, this);
        notiVibrationImage = (ImageView) ScreenMetrics.findAndClick(rootLayout, ViewIds.imgNotiVibration, this);
        notiSoundImage = (ImageView) ScreenMetrics.findAndClick(rootLayout, ViewIds.imgNotiSound, this);
        repeatCustomLayout = rootLayout.findViewById(ViewIds.lytRepeatCustomSetting);
        repeatCustomImage = (ImageView) ScreenMetrics.findAndClick(rootLayout, ViewIds.imgRepeatCustom1, this);
        repeatFromDateText = (TextView) ScreenMetrics.findAndClick(rootLayout, ViewIds.txtRepeatFromDate, this);
        repeatToDateText = (TextView) ScreenMetrics.findAndClick(rootLayout, ViewIds.txtRepeatToDate, this);
        repeatRuleText = rootLayout.findViewById(ViewIds.txtRepeatCustomRule);
        // 8 is Paint.UNDERLINE_TEXT_FLAG, so the rule summary is drawn underlined.
        repeatRuleText.setPaintFlags(repeatRuleText.getPaintFlags() | 8);

        repeatType1Button = (Button) ScreenMetrics.findAndClick(rootLayout, ViewIds.txtRepeatType1, this);
        repeatType2Button = (Button) ScreenMetrics.findAndClick(rootLayout, ViewIds.txtRepeatType2, this);
        photos = new ArrayList(maxPhotos);
        photoViews = new ArrayList(maxPhotos);
        photoContainers = new ArrayList(maxPhotos);

        photoCountText = rootLayout.findViewById(ViewIds.photoCount);
        // Slot frames are looked up as photo01 plus an offset, so photo01 to photo05 and photo06
        // to photo10 must be consecutive ids. The tag on each frame and image is its slot number,
        // 0 to 9, which onClick reads to index photos.
        int photoId = ViewIds.photo01;
        LinearLayout photoRow = rootLayout.findViewById(ViewIds.photos_1_5_layout);
        String photoDescription = getString(ResourceIds.selectPhoto);
        int photoIndex = 0;
        int displayNumber = 1;
        while (photoIndex < 5) {
            LinearLayout photoFrame = photoRow.findViewById(photoId + photoIndex);
            photoFrame.setTag(photoIndex);
            ImageView photoView = (ImageView) photoFrame.getChildAt(0);
            photoView.setTag(photoIndex);
            photoView.setOnClickListener(this);
            photoView.setContentDescription(photoDescription + displayNumber);
            photoViews.add(photoView);
            photoContainers.add(photoFrame);
            photoIndex++;
            displayNumber++;
        }

        photos6to10Layout = rootLayout.findViewById(ViewIds.photos_6_10_layout);
        photoId = ViewIds.photo06;
        photoIndex = 0;
        int photoSlot = 5;
        while (photoIndex < 5) {
            LinearLayout photoFrame = photos6to10Layout.findViewById(photoId + photoIndex);
            photoFrame.setTag(photoSlot);
            ImageView photoView = (ImageView) photoFrame.getChildAt(0);
            photoView.setTag(photoSlot);
            photoView.setOnClickListener(this);
            photoView.setContentDescription(photoDescription + displayNumber);
            photoViews.add(photoView);
            photoContainers.add(photoFrame);
            photoIndex++;
            photoSlot++;
            displayNumber++;
        }

        String dateString = null;
        int yearlyRepeatMode = 0;
        int monthlyRepeatMode = 0;
        // When editing, the event's fields, alarm switches, date label and photos are loaded into
        // the views. A new event gets its preset title and date, plus the last color chosen, from
        // preferences. The two branches only set dateString and the repeat modes, and the shared
        // code below shows them.
        if (isEditing) {
            titleEdit.setText(event.title);
            commentEdit.setText(event.comment);
            deleteButton = (Button) ScreenMetrics.findAndClick(rootLayout, ViewIds.btnDelete, this);
            deleteButton.setVisibility(View.VISIBLE);
            // txtAlarm and imgAlarm were already found above. The fields are set again from the
            // whole content view with the same ids.
            alarmText = content.findViewById(ViewIds.txtAlarm);
            alarmImage = content.findViewById(ViewIds.imgAlarm);
            if (event.timeParts != null) {
                alarmImage.setImageResource(DrawableRes.btn_switch_on);
                alarmText.setText(Html.fromHtml(event.getDisplayHtml(activity)));
                notiTypeLayout.setVisibility(View.VISIBLE);
                notiVoiceImage.setImageResource(event.isVoice() ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
                notiVibrationImage.setImageResource(event.isVibration() ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
                notiSoundImage.setImageResource(event.isSound() ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
            }
            if (event.isSolar()) {
                dateString = event.getSolarDisplayString();
            } else {
                dateString = event.getLunarDisplayString();
            }
            yearlyRepeatMode = event.isYearlyRepeat() ? 1 : 0;
            monthlyRepeatMode = event.isMonthlyRepeat() ? 1 : 0;
            if (TextUtils.isEmpty(event.option)) {
                eventJson = null;
            } else {
                eventJson = CursorUtils.parseJsonObject(event.option);
            }
            loadPhotosFromJson();
        } else {
            if (initialTitle != null) {
                titleEdit.setText(initialTitle);
            }
            if (initialDate != null) {
                // A preset date is stored as solar. The label is built here because the event's
                // own display string is only used when editing.
                event.setSolarDateArray(initialDate, true);
                String dayOfWeek = LunarCalendar.shortDayOfWeekNames[
                        LunarCalendar.dayOfWeek(initialDate[0], initialDate[1], initialDate[2]) - 1];
                // Korean locales get the year, month, day form with the Korean unit characters.
                // Other locales get "weekday month day, year" with the short month names.
                if (LocaleUtils.checkKorean(activity)) {
                    dateString = String.format("%d\ub144 %d\uc6d4 %d\uc77c %s",
                            initialDate[0], initialDate[1], initialDate[2], dayOfWeek);
                } else {
                    String[] monthShortNames = resources.getStringArray(SolarTermIds.simple_months2);
                    dateString = String.format("%s %s %d, %d", dayOfWeek,
                            monthShortNames[initialDate[1] - 1], initialDate[2], initialDate[0]);
                }
            }
            // A new event takes the color the user last picked, stored under this preference key
            // in onClick, with thumbYellow as the fallback.
            event.setColor(PrefsUtils.getInt("081725030", resources.getColor(ColorRes.thumbYellow)));
        }
        // The color layout's background is set to the drawable of the first matching color value.
        // A color with no match, such as 0 for "no color", leaves the layout's default background.
        int count = ResourceTables.thumbColors.length;
        for (int colorIndex = 0; colorIndex < count; colorIndex++) {
            if (event.color == colorValues[colorIndex]) {
                int drawableId = colorResources.getResourceId(colorIndex, 0);
                colorLayout.setBackgroundResource(drawableId);
                break;
            }
        }
        dateText.setText(dateString);
        yearlyRepeatImage = (ImageView) ScreenMetrics.findAndClick(rootLayout, ViewIds.imgRepeatYealy, this);
        monthlyRepeatImage = (ImageView) ScreenMetrics.findAndClick(rootLayout, ViewIds.imgRepeatMonthly, this);
        // Each simple repeat switch is set from the event only when editing and at least one
        // repeat is on. Otherwise both keep the layout's default image.
        if (isEditing && (yearlyRepeatMode != 0 || monthlyRepeatMode != 0)) {
            yearlyRepeatImage.setImageResource(yearlyRepeatMode != 0 ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
            monthlyRepeatImage.setImageResource(monthlyRepeatMode != 0 ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        }
        // A stored custom rule is shown by opening the panel and rebuilding its summary from the
        // rule fields. For type 1 the fields index the same tables the dialogs used, so the text
        // matches what was picked.
        if (repeatRule.ruleType != 0) {
            repeatCustomLayout.setVisibility(View.VISIBLE);
            repeatCustomImage.setImageResource(DrawableRes.btn_switch_on);
            repeatFromDateText.setText(String.format(Locale.getDefault(), "%d.%02d.%02d", repeatRule.startArr[0], repeatRule.startArr[1], repeatRule.startArr[2]));
            repeatToDateText.setText(String.format(Locale.getDefault(), "%d.%02d.%02d", repeatRule.endArr[0], repeatRule.endArr[1], repeatRule.endArr[2]));
            StringBuilder summaryBuilder;
            if (repeatRule.ruleType == 1) {
                if (repeatRule.ruleKind == 1) {
                    setRepeatSummary(1, 1, dailyRepeatNames[repeatRule.day]);
                } else if (repeatRule.ruleKind == 2) {
                    setRepeatSummary(1, 2, weeklyRepeatNames[repeatRule.weekNo], weekdayNames[repeatRule.weekday]);
                } else if (repeatRule.ruleKind == 3) {
                    // For a monthly rule, month holds the interval index, not a month of the year.
                    // The first field that is 0 or more decides the form: end day, then day of
                    // month, then week number with weekday.
                    if (repeatRule.endDay >= 0) {
                        setRepeatSummary(1, 3, monthlyRepeatNames[repeatRule.month],
                                endDayNames[repeatRule.endDay]);
                    } else if (repeatRule.day >= 0) {
                        setRepeatSummary(1, 3, monthlyRepeatNames[repeatRule.month],
                                monthDayNames[repeatRule.day]);
                    } else if (repeatRule.weekday >= 0) {
                        setRepeatSummary(1, 3, monthlyRepeatNames[repeatRule.month],
                                repeatWeekNames[repeatRule.weekNo], weekdayNames[repeatRule.weekday]);
                    }
                } else if (repeatRule.ruleKind == 4) {
                    String everyYear = getString(ResourceIds.everyYear);
                    if (repeatRule.weekNo >= 0) {
                        setRepeatSummary(1, 4, everyYear, monthNames[repeatRule.month],
                                yearlyRepeatNames[repeatRule.weekNo],
                                weekdayNames[repeatRule.weekday]);
                    } else {
                        // Yearly day choices sit after the five week-number names in
                        // yearlyRepeatNames, hence the offset of 5. Day 14, for example, uses
                        // entry 19.
                        setRepeatSummary(1, 4, everyYear, monthNames[repeatRule.month],
                                yearlyRepeatNames[repeatRule.day + 5]);
                    }
                }
            } else if (repeatRule.ruleType == 2) {
                // For a filter rule, the label is set from the stored description by
                // updateRepeatRuleText.
                summaryBuilder = new StringBuilder();
                if (repeatRule.hasMonths) {
                    String monthSummary = joinSelectedNames(monthNames, repeatRule.monthFlags);
                    if (monthSummary != null) {
                        summaryBuilder.append(monthSummary);
                    }
                }
                if (repeatRule.hasDays) {
                    String daySummary = joinSelectedNames(monthDayNames, repeatRule.dayFlags);
                    if (daySummary != null) {
                        summaryBuilder.append(summaryBuilder.length() == 0 ? ' ' : '\n');
                        summaryBuilder.append(daySummary);
                    }
                }
                if (repeatRule.hasWeekdays) {
                    String weekdaySummary = joinSelectedNames(weekdayNames, repeatRule.weekdayFlags);
                    if (weekdaySummary != null) {
                        summaryBuilder.append(summaryBuilder.length() == 0 ? ' ' : '\n');
                        summaryBuilder.append(weekdaySummary);
                    }
                }
                if (repeatRule.hasWeekNos) {
                    String weekNoSummary = joinSelectedNames(repeatWeekNames, repeatRule.weekNoFlags);
                    if (weekNoSummary != null) {
                        summaryBuilder.append(summaryBuilder.length() == 0 ? ' ' : '\n').append(weekNoSummary);
                    }
                }
                updateRepeatRuleText();
            }
        }
        // The category label is empty when the event's category is not in the cache.
        category = CategoryCache.getById(event.category);
        categoryText = (TextView) ScreenMetrics.findAndClick(rootLayout, ViewIds.txtCtgValue, this);
        categoryText.setText(category != null ? category.title : null);
        ScreenMetrics.findAndClick(rootLayout, ViewIds.imgCtg, this);
        refreshPhotoGrid();
        if (isEditing && event.hasRepeatSchedule()) {
            // Events generated from a repeat rule are shown with a read-only look.
            if (event.parentEvent != null) {
                isRepeatEvent = true;
                rootLayout.findViewById(ViewIds.lytDate).setBackgroundResource(DrawableRes.edittext_bg2);
                rootLayout.findViewById(ViewIds.loopYearLayout).setBackgroundResource(DrawableRes.edittext_bg2);
                rootLayout.findViewById(ViewIds.ctgInputLayout).setBackgroundResource(DrawableRes.edittext_bg2);
                rootLayout.findViewById(ViewIds.photoLayout).setBackgroundResource(DrawableRes.edittext_bg2);
                repeatFromDateText.setBackgroundColor(Color.TRANSPARENT);
                repeatToDateText.setBackgroundColor(Color.TRANSPARENT);
            } else {
                isFirstRepeatEvent = true;
            }
        }
        final Rect visibleFrame = new Rect();
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootLayout == null) {
                    return;
                }
                rootLayout.getWindowVisibleDisplayFrame(visibleFrame);
                int screenHeight = rootLayout.getRootView().getHeight();
                int keyboardHeight = screenHeight - visibleFrame.bottom;
                // The soft keyboard counts as shown when more than 15% of the root height is
                // hidden below the visible frame. For example, on a 2000 px root a visible bottom
                // of 1400 leaves 600 > 300. The bottom negative button reads this to close the
                // keyboard instead of the editor.
                keyboardVisible = keyboardHeight > screenHeight * 0.15;
            }
        });
    }

    /**
     * Writes the photo list into eventJson. Only photos whose image file exists are stored, and
     * only by file name. "currPhoto" is the first non-empty name. With no photos in memory both
     * keys are removed. It relies on eventJson having been set from event.option earlier in the
     * save path.
     */
    private void savePhotosToJson() {
        if (photos != null && !photos.isEmpty()) {
            JSONArray photoArray = new JSONArray();
            Iterator iterator = photos.iterator();
            while (iterator.hasNext()) {
                PhotoEntry photo = (PhotoEntry) iterator.next();
                if (FileUtils.existsAs(photo.path, false)) {
                    JSONObject photoJson = new JSONObject();
                    CursorUtils.putJsonString(photoJson, "fileName", FileUtils.getFileName(photo.path));
                    photoArray.put(photoJson);
                }
            }

            // When photos exist but none of their files are found, the array is empty and
            // eventJson is left unchanged.
            int photoCount = photoArray.length();
            if (photoCount > 0) {
                String currentPhotoName = null;
                for (int i = 0; i < photoCount; i++) {
                    JSONObject jsonObject = photoArray.optJSONObject(i);
                    if (jsonObject != null) {
                        currentPhotoName = jsonObject.optString("fileName");
                        if (!TextUtils.isEmpty(currentPhotoName)) {
                            break;
                        }
                    }
                }
                CursorUtils.putJsonString(eventJson, "currPhoto", currentPhotoName);
                CursorUtils.putJsonValue(eventJson, "photo", photoArray);
            }
            return;
        }
        // An empty photo list removes both keys, so the saved option keeps no old photo names.
        eventJson.remove("currPhoto");
        eventJson.remove("photo");
    }

    /**
     * Turns the working rule into the "reptCustom" JSON and the event's loopType and loopTerm. It
     * returns false and tells the user when the end date is before the start, or when a filter
     * rule matches no day. It sets repeatSaved only when a rule name was found, which the save
     * path uses to tell an incomplete rule from no rule.
     */
    private boolean buildRepeatRule() {
        if (repeatRule.ruleType == 0) {
            eventJson.remove("reptCustom");
            event.loopTerm = 0;
            event.loopType = 0;
            // Removing the rule counts as a change when the original event had a repeat, so the
            // save path treats it as a repeat change.
            titleChanged = originalEvent != null && originalEvent.hasRepeatSchedule();
            return true;
        }
        // Compares the encoded ints set by setRepeatFromDate and setRepeatToDate. An equal start
        // and end is accepted.
        if (repeatRule.endDate < repeatRule.startDate) {
            FeedbackHelper.shakeView(activity, repeatToDateText, 500L);
            ToastHelper.showToast(activity, ResourceIds.notice, ResourceIds.msg_check_repeat_enddate, Toast.LENGTH_SHORT);
            return false;
        }

        JSONObject repeatJson = new JSONObject();
        try {
            repeatJson.put("sdate", LunarCalendar.encodeYmdArray(repeatRule.startArr));
            repeatJson.put("edate", LunarCalendar.encodeYmdArray(repeatRule.endArr));
            repeatJson.put("desc", repeatRule.desc);
            String ruleName = null;
            if (repeatRule.ruleType == 1) {
                if (repeatRule.ruleKind == 1) {
                    ruleName = "r1day";
                } else if (repeatRule.ruleKind == 2) {
                    ruleName = "r1week";
                } else if (repeatRule.ruleKind == 3) {
                    ruleName = "r1month";
                } else if (repeatRule.ruleKind == 4) {
                    ruleName = "r1year";
                }
                // A type 1 rule with a kind other than 1 to 4 gets no name. Nothing is stored and
                // repeatSaved stays false, so the save path later reports the rule as incomplete
                // if the panel is open.
                if (ruleName != null) {
                    repeatJson.put("rule", ruleName);
                    repeatJson.put("month", repeatRule.month);
                    repeatJson.put("day", repeatRule.day);
                    repeatJson.put("eday", repeatRule.endDay);
                    repeatJson.put("weekno", repeatRule.weekNo);
                    repeatJson.put("weekday", repeatRule.weekday);
                    eventJson.put("reptCustom", repeatJson);
                    event.loopType = repeatRule.ruleType;
                    event.loopTerm = repeatRule.ruleKind;
                    repeatSaved = true;
                }
            } else {
                // A filter rule must have at least one matching day in its range before it is
                // stored.
                if (RecurrenceCalculator.getInstance().nextMatch(repeatRule) == null) {
                    DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
                            ResourceIds.msg_failed_repeat2_setting, ResourceIds.ok, null, null);
                    return false;
                }
                // The filter kinds are combined as bit flags in the loop term.
                int loopTerm = 0;
                if (repeatRule.hasMonths) {
                    JSONArray monthArray = buildRepeatDays(repeatRule.monthFlags, "m");
                    ruleName = "r2month";
                    if (monthArray != null) {
                        repeatJson.put(ruleName, monthArray);
                    }
                    loopTerm = 4096;
                }
                if (repeatRule.hasDays) {
                    if (ruleName == null) {
                        ruleName = "r2day";
                    } else {
                        ruleName = ruleName + "," + "r2day";
                    }
                    loopTerm |= 8192;
                    JSONArray dayArray = buildRepeatDays(repeatRule.dayFlags, "d");
                    if (dayArray != null) {
                        repeatJson.put("r2day", dayArray);
                    }
                }
                if (repeatRule.hasWeekdays) {
                    if (ruleName == null) {
                        ruleName = "r2weekday";
                    } else {
                        ruleName = ruleName + "," + "r2weekday";
                    }
                    loopTerm |= 16384;
                    JSONArray weekdayArray = buildRepeatDays(repeatRule.weekdayFlags, "w");
                    if (weekdayArray != null) {
                        repeatJson.put("r2weekday", weekdayArray);
                    }
                }
                if (repeatRule.hasWeekNos) {
                    if (ruleName == null) {
                        ruleName = "r2weekno";
                    } else {
                        ruleName = ruleName + "," + "r2weekno";
                    }
                    loopTerm |= 256;
                    JSONArray weekNoArray = buildRepeatDays(repeatRule.weekNoFlags, "w");
                    if (weekNoArray != null) {
                        repeatJson.put("r2weekno", weekNoArray);
                    }
                }
                // Each filter kind adds one bit to loopTerm and its key to the comma-joined rule
                // name. For example, months and weekdays give "r2month,r2weekday" and 4096 | 16384
                // = 20480.
                if (ruleName != null) {
                    repeatJson.put("rule", ruleName);
                    eventJson.put("reptCustom", repeatJson);
                    event.loopType = repeatRule.ruleType;
                    event.loopTerm = loopTerm;
                    repeatSaved = true;
                }
            }
            return true;
        } catch (Exception e) {
            LogUtils.logException(e);
            return false;
        }
    }

    /**
     * Returns one object per set flag, named by the given key with the flag's index. For example,
     * flags F,T,T with "d" give [{"d":1},{"d":2}]. Returns null when no flag is set, which is why
     * callers check before putting.
     */
    private JSONArray buildRepeatDays(boolean[] days, String name) throws JSONException {
        JSONArray array = null;
        int size = days.length;
        for (int i = 0; i < size; i++) {
            if (days[i]) {
                JSONObject dayJson = new JSONObject();
                dayJson.put(name, i);
                if (array == null) {
                    array = new JSONArray();
                }
                array.put(dayJson);
            }
        }
        return array;
    }

    /**
     * Releases every photo bitmap and empties the list. When removeFiles is true, which onDestroy
     * passes after a delete, it also deletes a photo's files unless CalendarEvent.existsWithOption
     * reports the file name for this event id. Does nothing without photos or an image directory.
     */
    private void discardPhotos(boolean removeFiles) {
        if (photos != null && !photos.isEmpty() && imageDir != null) {
            Iterator iterator = photos.iterator();
            while (iterator.hasNext()) {
                PhotoEntry photo = (PhotoEntry) iterator.next();
                if (removeFiles && !CalendarEvent.existsWithOption(FileUtils.getFileName(photo.path), event.id)) {
                    photo.deleteImageFile();
                    photo.deleteThumbnailFile();
                }
                photo.recycleBitmaps();
            }
            photos.clear();
        }
    }

    @Override
    public void onDateSet2(DatePickerDialog2 dialog, String tag, int year, int month, int day, boolean isLunar, boolean isLeap) {
        if (isLunar) {
            event.setKind(isLeap ? 2 : 1);
            event.setLunarDate(year, month, day, isLeap, true);
            dateText.setText(event.getLunarDisplayString());
            // A monthly repeat cannot stay on for a lunar date, so the switch is turned off
            // together with the flag.
            if (event.isMonthlyRepeat()) {
                event.setMonthlyRepeat(false);
                monthlyRepeatImage.setImageResource(DrawableRes.btn_switch_off);
            }
        } else {
            event.setKind(0);
            event.setSolarDate(year, month, day, true);
            dateText.setText(event.getSolarDisplayString());
        }
        if (isFirstRepeatEvent) {
            if (event.hasRepeatSchedule()
                    && repeatCustomLayout.getVisibility() == View.VISIBLE
                    && repeatRule.startDate > event.solarYyyymmdd) {
                setRepeatFromDate(event.solarParts[0], event.solarParts[1], event.solarParts[2]);
            }
        } else if (isRepeatEvent) {
            // A new date on an occurrence makes it a standalone event. The save path also detaches
            // it again when dateChanged is true.
            resetRepeatFields();
        }
    }

    @Override
    public void onDateCancel(DatePickerDialog2 datePickerDialog2) {
        if (isRepeatEvent) {
            deleteTempPhotos();
            FragmentUtils.removeFragmentSlideDown(activity, this);
        }
    }

    @Override
    public void onTimeSet(AlarmTimePickerDialog view, int offset, int hour, int minute, int amPm) {
        if (amPm == 0) { // 오전
            if (hour == 12) {
                hour = 0;
            }
        } else if (hour < 12) { // 오후
            hour = hour + 12;
        }

        event.setTime(offset, hour, minute);
        alarmText.setText(Html.fromHtml(event.getDisplayHtml(activity)));
    }

    @Override
    public void onTimeCancelled(AlarmTimePickerDialog view) {
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (requestCode != 50) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            final ArrayList picked = app.takePendingItems();
            if (picked != null && !picked.isEmpty()) {
                new ThumbnailGenerator(activity, picked, tempPhotoPaths, new Runnable() {
                    @Override
                    public void run() {
                        photos.addAll(picked);
                        refreshPhotoGrid();
                    }
                }).execute();
            }
        }
    }

    @Override
    public void onClick(final View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.lytColor) {
            onClickColor(view);
        } else if (viewId == ViewIds.lytClearTitle) {
            onClickClearTitle(view);
        } else if (viewId == ViewIds.btnDelete) {
            onClickDelete(view);
        } else if (viewId == ViewIds.imgDate || viewId == ViewIds.txtDateValue) {
            onClickDate(view);
        } else if (viewId == ViewIds.txtAlarm || viewId == ViewIds.imgAlarm) {
            onClickAlarm(view);
        } else if (viewId == ViewIds.imgNotiVoice || viewId == ViewIds.imgNotiVibration || viewId == ViewIds.imgNotiSound) {
            onClickAlarmNotiType(view);
        } else if (viewId == ViewIds.imgRepeatYealy || viewId == ViewIds.imgRepeatMonthly) {
            onClickRepeat(view);
        } else if (viewId == ViewIds.imgRepeatCustom1) {
            onClickRepeatCustom(view);
        } else if (viewId == ViewIds.txtRepeatFromDate || viewId == ViewIds.txtRepeatToDate) {
            onClickRepeatDate(view);
        } else if (viewId == ViewIds.txtRepeatType1 || viewId == ViewIds.txtRepeatType2) {
            onClickRepeatSettings(view);
        } else if (viewId == ViewIds.imgCtg || viewId == ViewIds.txtCtgValue) {
            onClickCtg(view);
        } else if (viewId == DrawableRes.rs_empty) {
            event.setColor(0);
            colorLayout.setBackgroundResource(DrawableRes.rs_empty);
            selectColorCell(-1);
            colorPicker.setVisibility(View.GONE);
        } else if (viewId >= ViewIds.eventColor01ORANGE && viewId <= ViewIds.eventColor15DKGRAY) {
            int ordinal = viewId - ViewIds.eventColor01ORANGE;
            event.setColor(colorValues[ordinal]);
            colorLayout.setBackgroundResource(colorResources.getResourceId(ordinal, 0));
            selectColorCell(ordinal);
            colorPicker.setVisibility(View.GONE);
            PrefsUtils.putInt("081725030", colorValues[ordinal]);
        } else if ((viewId < ViewIds.photo01 || viewId > ViewIds.photo10) && !(view instanceof RoundedImageView)) {
            if (viewId == ViewIds.btnBottomPositive) {
                actionClickListener.onClick(rootLayout.findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn));
            } else if (viewId == ViewIds.btnBottomNegative) {
                // When the keyboard is shown, the bottom cancel button only hides it. A second tap
                // then runs the toolbar close action.
                if (keyboardVisible) {
                    hideKeyboard();
                } else {
                    actionClickListener.onClick(rootLayout.findViewById(ViewIds.viewPagerFrgmntTitleLeftImgBtn));
                }
            }
        } else {
            // An occurrence's photos cannot be changed.
            if (isRepeatEvent) {
                showRepeatEditBlocked();
                return;
            }
            // With no photos, any slot opens the picker for up to ten.
            if (photos.isEmpty()) {
                PhotoFolderFragment.newInstanceWithCount(activity, maxPhotos,
                        new ResultListener() {
                            @Override
                            public void onResult(boolean success, Intent data) {
                                onActivityResult(50,
                                        success ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                                        data);
                            }
                        });
                return;
            }
            int photoCount = photos.size();
            // The tag is the slot number. A slot below the photo count edits that photo, and the
            // slot equal to the count is the add button.
            final int photoIndex = ((Integer) view.getTag()).intValue();
            if (photoIndex < photoCount) {
                final PhotoEntry photo = (PhotoEntry) photos.get(photoIndex);
                if (photo != null) {
                    photo.reset();
                }
                DialogHelper.showListDialogRes(activity, 0, 0, ResourceIds.edit2,
                        SolarTermIds.deleteLeftRotateRightRotate, ResourceIds.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0:
                                        photos.remove(photoIndex);
                                        photo.recycleBitmaps();
                                        refreshPhotoGrid();
                                        // When editing, a removed photo's files are kept until a
                                        // save, because the stored event still refers to them. For
                                        // a new event they are deleted at once.
                                        if (isEditing) {
                                            addPendingPhoto(photo);
                                        } else {
                                            photo.deleteFiles();
                                        }
                                        break;
                                    case 1:
                                        rotatePhoto(photo, -90);
                                        break;
                                    case 2:
                                        rotatePhoto(photo, 90);
                                        break;
                                }
                            }
                        });
            } else if (photoIndex == photoCount && photoCount < maxPhotos) {
                if (isRepeatEvent) {
                    showRepeatEditBlocked();
                    return;
                }
                // The picker allows the remaining free slots, at least one. For example, with
                // three photos it allows seven.
                PhotoFolderFragment.newInstanceWithCount(activity,
                        Math.max(1, maxPhotos - photoCount),
                        new ResultListener() {
                            @Override
                            public void onResult(boolean success, Intent data) {
                                onActivityResult(50,
                                        success ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                                        data);
                            }
                        });
            }
        }
    }

    /**
     * Switches the alarm. Turning it on sets the alarm to now, clears voice, vibration and sound,
     * shows the options, and opens the time picker with the 12-hour hour and AM (0) or PM (1)
     * taken from the 24-hour hour. Turning it off sets alarm 0 and shows the placeholder text. In
     * both cases the three option switches are shown off, matching the cleared flags.
     */
    public void onClickAlarm(View view) {
        int viewId = view.getId();
        if (viewId != ViewIds.imgAlarm && viewId != ViewIds.txtAlarm) {
            return;
        }
        if (event.alarm == 0) {
            event.setToNow();
            alarmText.setText(Html.fromHtml(event.getDisplayHtml(activity)));
            alarmImage.setImageResource(DrawableRes.btn_switch_on);
            notiTypeLayout.setVisibility(View.VISIBLE);
            event.setVibration(false);
            event.setSound(false);
            event.setVoice(false);
            AlarmTimePickerDialog.show2(activity, this, 0,
                    new int[]{this.event.timeParts[0], this.event.getHour12(), this.event.timeParts[2]},
                    this.event.timeParts[1] < 12 ? 0 : 1);
        } else {
            event.setAlarm(0);
            alarmImage.setImageResource(DrawableRes.btn_switch_off);
            alarmText.setText("-- -- -- : --");
            notiTypeLayout.setVisibility(View.GONE);
        }
        notiVoiceImage.setImageResource(DrawableRes.btn_switch_off);
        notiVibrationImage.setImageResource(DrawableRes.btn_switch_off);
        notiSoundImage.setImageResource(DrawableRes.btn_switch_off);
    }

    /**
     * Flips one notification kind on the event and shows its new state. The kinds are independent,
     * so any combination can be on.
     */
    public void onClickAlarmNotiType(View view) {
        int viewId = view.getId();
        if (viewId == ViewIds.imgNotiVoice) {
            event.setVoice(!event.isVoice());
            notiVoiceImage.setImageResource(event.isVoice() ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        } else if (viewId == ViewIds.imgNotiVibration) {
            event.setVibration(!event.isVibration());
            notiVibrationImage.setImageResource(event.isVibration() ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        } else if (viewId == ViewIds.imgNotiSound) {
            event.setSound(!event.isSound());
            notiSoundImage.setImageResource(event.isSound() ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        }
        hideKeyboard();
    }

    public void onClickClearTitle(View view) {
        titleEdit.setText(null);
        ScreenMetrics.showKeyboard(activity, titleEdit);
    }

    /**
     * Opens or closes the color picker. When opening, it checks the cell whose value equals the
     * event color. If none matches, the check marks stay as they were.
     */
    public void onClickColor(View view) {
        if (colorPicker.getVisibility() == View.GONE) {
            int count = colorValues.length;
            for (int colorIndex = 0; colorIndex < count; colorIndex++) {
                if (event.color == colorValues[colorIndex]) {
                    selectColorCell(colorIndex);
                    break;
                }
            }
            colorPicker.setVisibility(View.VISIBLE);
        } else {
            colorPicker.setVisibility(View.GONE);
        }
    }

    /**
     * Assigns a category, or adds a new one. Occurrences are blocked. The title list is cached in
     * categoryNames and cleared after a category is added, so the next open reads the cache again.
     */
    public void onClickCtg(View view) {
        if (isRepeatEvent) {
            showRepeatEditBlocked();
            return;
        }
        if (categoryNames == null) {
            categoryNames = CategoryCache.getTitles(true);
        }
        DialogHelper.showItemsDialogRes(activity, 0, 0, ResourceIds.category, categoryNames, ResourceIds.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which >= 0) {
                            // The last item adds a new category.
                            if (CategoryCache.count() == which) {
                                newCategoryDialog = DialogHelper.showInputDialogRes(activity, 0,
                                        android.R.drawable.ic_input_add, ResourceIds.addCategory,
                                        ResourceIds.plzEnterNewCtgName, null,
                                        InputType.TYPE_CLASS_TEXT, ResourceIds.ok,
                                        ResourceIds.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface inputDialog, int button) {
                                                EditText ctgNameEditText = newCategoryDialog.editText;
                                                newCategoryDialog = null;
                                                // -1 is DialogInterface.BUTTON_POSITIVE. Any other
                                                // button only closes the keyboard.
                                                if (button == -1) {
                                                    String ctgName = CursorUtils.getTextOrNull(ctgNameEditText);
                                                    if (TextUtils.isEmpty(ctgName)) {
                                                        ToastHelper.showToast(activity, ResourceIds.notice,
                                                                ResourceIds.categoryNotEntered,
                                                                Toast.LENGTH_SHORT);
                                                        return;
                                                    }
                                                    // 해시태그 기호 제거
                                                    ctgName = ctgName.replaceAll("#", "");

                                                    // The duplicate check uses the name after "#" is
                                                    // removed, so "a#b" is rejected if "ab" exists.
                                                    if (CategoryCache.hasTitle(ctgName)) {
                                                        ToastHelper.showToastText(activity,
                                                                ResourceIds.notice,
                                                                "'" + ctgName + "' " + getString(ResourceIds._categoryAlreadyUse_N_plzEnterCtgNameAgain),
                                                                Toast.LENGTH_SHORT);
                                                        return;
                                                    }
                                                    // The new category is not given to the event. It
                                                    // appears in the list the next time the dialog
                                                    // opens.
                                                    if (CategoryCache.add(new Category(CategoryCache.nextId(), ctgName))) {
                                                        categoryNames = null;
                                                    }
                                                }
                                                ScreenMetrics.hideKeyboard(activity, ctgNameEditText);
                                            }
                                        });
                                return;
                            }
                            category = CategoryCache.getAt(which);
                            if (category != null) {
                                categoryText.setText(category.title);
                                event.category = category.key;
                            }
                        }
                    }
                });
    }

    /**
     * Opens the date picker, with mode 2 when editing and 1 for a new event, seeded with the
     * current date when one exists. While the custom repeat panel is open, a confirmation comes
     * first: an occurrence must agree to drop its repeat, and the series owner is warned once that
     * the start-date change applies to all. The handler then runs again through performClick.
     */
    public void onClickDate(View view) {
        hideKeyboard();
        if (repeatCustomLayout.getVisibility() == View.VISIBLE) {
            if (isRepeatEvent) {
                DialogHelper.showResAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
                        ResourceIds.msg_repeat_cancel_change_date, ResourceIds.yes, ResourceIds.no,
                        0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    toggleRepeatCustom(false);
                                    dateText.performClick();
                                }
                            }
                        }, null);
                return;
            }
            // The warning is shown once per editor session. After OK the flag skips it on the
            // repeated click.
            if (!startDateChangeConfirmed) {
                DialogHelper.showResAlert(activity, 0, 0,
                        ResourceIds.notice,
                        ResourceIds.repeatStartDateChangedAllChange,
                        ResourceIds.ok, ResourceIds.cancel, 0,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == -1) {
                                    startDateChangeConfirmed = true;
                                    dateText.performClick();
                                }
                            }
                        }, null);
                return;
            }
        }
        if (event.hasDates()) {
            DatePickerDialog2.showWithMask(activity, this, isEditing ? 2 : 1,
                    event.getDateArray(), event.kind, true);
        } else if (isEditing) {
            DatePickerDialog2.showWithMask(activity, this, 2, event.getDateArray(), event.kind, true);
        } else {
            DatePickerDialog2.showWithMask(activity, this, 1, null, 0, true);
        }
    }

    /**
     * Deletes the event after a confirmation. For a repeating event it first asks which scope: the
     * series owner can only delete everything, and an occurrence can choose "this one" or "all",
     * where "all" targets the parent. The choice is stored in deleteConfirmed and deleteTarget
     * before the button is clicked again.
     */
    public void onClickDelete(View view) {
        hideKeyboard();
        if (isNewEvent) {
            return;
        }
        if (originalEvent != null && originalEvent.hasRepeatSchedule()) {
            if (!deleteConfirmed) {
                if (isFirstRepeatEvent) {
                    DialogHelper.showResAlert(activity, 0, DrawableRes.ic_launcher,
                            ResourceIds.notice,
                            ResourceIds.msg_delete_first_repeat_event_all_deleted,
                            ResourceIds.delete1, ResourceIds.cancel, 0,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == -1) {
                                        deleteConfirmed = true;
                                        deleteButton.performClick();
                                    }
                                }
                            }, null);
                    return;
                }
                if (isRepeatEvent) {
                    DialogHelper.showListDialogRes(activity, 0, 0, ResourceIds.change,
                            SolarTermIds.repeatEventEditOption, ResourceIds.cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Choice 0 leaves deleteTarget null, so the next pass deletes
                                    // only this event. Choice 1 targets the parent. Any other
                                    // value, such as cancel, stops without setting the flag.
                                    switch (which) {
                                        case 0:
                                            break;
                                        case 1:
                                            if (event.parentEvent != null) {
                                                deleteTarget = event.parentEvent;
                                            }
                                            break;
                                        default:
                                            return;
                                    }
                                    deleteConfirmed = true;
                                    deleteButton.performClick();
                                }
                            });
                    return;
                }
                return;
            }
            if (deleteTarget == null) {
                deleteTarget = event;
            }
        } else {
            deleteTarget = event;
        }
        String message = getString(ResourceIds.msg_delete_target_confirm).replace("target",
                deleteTarget.title);
        DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only a successful delete updates the store, the result (type 3), the widgets,
                // and closes the editor. Setting adShown and eventDeleted lets onDestroy report
                // the change and delete the photo files. The flags are cleared either way, so a
                // cancelled dialog starts over.
                if (which == -1 && deleteTarget != null && deleteTarget.delete(activity)) {
                    eventStore.removeEvent(deleteTarget);
                    app.putExtra("26000361315135512", deleteTarget);
                    adShown = eventDeleted = true;
                    resultIntent.putExtra("resultok_type", 3);
                    WidgetUpdater.updateWidgets(app);
                    FragmentUtils.removeFragmentSlideDown(activity, EventEditorFragment.this);
                }
                deleteConfirmed = false;
                deleteTarget = null;
            }
        };
        // ConfigUtil may show its own dialog. When it returns false, the fallback alert gets the
        // same listener.
        if (!ConfigUtil.showMessageWithButtons(activity, message, ResourceIds.delete1, ResourceIds.cancel,
                confirmListener)) {
            DialogHelper.showMixedAlert(activity, 0, 0, getString(ResourceIds.notice),
                    message, ResourceIds.delete1, ResourceIds.cancel, 0, confirmListener, null);
        }
    }

    /**
     * Yearly and monthly repeat turn each other off: a tap flips the tapped switch and sets the
     * other to false. If one ends up on while the custom panel is open, clicking the custom switch
     * closes the panel. Together with toggleRepeatCustom, at most one of the three repeat modes is
     * active.
     */
    public void onClickRepeat(View view) {
        int viewId = view.getId();
        if (isRepeatEvent) {
            showRepeatEditBlocked();
            return;
        }

        boolean isSwitchOn = false;
        boolean isChecked;
        if (viewId == ViewIds.imgRepeatYealy) {
            isSwitchOn = !event.isYearlyRepeat();
            isChecked = false;
        } else if (viewId == ViewIds.imgRepeatMonthly) {
            isChecked = !event.isMonthlyRepeat();
        } else {
            return;
        }
        event.setYearlyRepeat(isSwitchOn);
        event.setMonthlyRepeat(isChecked);
        yearlyRepeatImage.setImageResource(isSwitchOn ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        monthlyRepeatImage.setImageResource(isChecked ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        if ((isSwitchOn || isChecked) && repeatCustomLayout.getVisibility() == View.VISIBLE) {
            repeatCustomImage.performClick();
        }
        hideKeyboard();
    }

    public void onClickRepeatCustom(View view) {
        hideKeyboard();
        if (isRepeatEvent) {
            showRepeatEditBlocked();
            return;
        }
        toggleRepeatCustomSetting();
    }

    /**
     * Only the end date can be changed. The start follows the event date and the filters. The
     * platform picker counts months from 0, hence the +1 when storing and the -1 when seeding.
     */
    public void onClickRepeatDate(View view) {
        if (isRepeatEvent) {
            showRepeatEditBlocked();
            return;
        }
        if (view.getId() == ViewIds.txtRepeatFromDate) {
            DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
                    ResourceIds.msg_failed_repeat_startdate_cant_change, ResourceIds.ok,
                    null, null);
            return;
        }
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                int encoded = LunarCalendar.encodeYmd(year, monthOfYear + 1, dayOfMonth);
                // An end before the start is refused with a shake and a toast showing the encoded
                // start value. An equal date is accepted.
                if (repeatRule.startDate > encoded) {
                    FeedbackHelper.shakeView(activity, repeatToDateText, 500L);
                    ToastHelper.showNamedToast(activity, getString(ResourceIds.notice),
                            String.format(Locale.getDefault(),
                                    getString(ResourceIds.plzSetItToXorlater), repeatRule.startDate),
                            Toast.LENGTH_SHORT);
                } else {
                    setRepeatToDate(year, monthOfYear + 1, dayOfMonth);
                }
            }
        }, repeatRule.endArr[0], repeatRule.endArr[1] - 1, repeatRule.endArr[2]).show();
    }

    /**
     * Opens the menu for one repeat family. Type 1 picks day, week, month or year, which leads to
     * the dialogs above. Type 2 picks the filter kind, with the rule's own flag array as the
     * current selection.
     */
    public void onClickRepeatSettings(View view) {
        if (isRepeatEvent) {
            showRepeatEditBlocked();
            return;
        }
        if (view.getId() == ViewIds.txtRepeatType1) {
            DialogHelper.showListDialogRes(activity, 0, android.R.drawable.ic_menu_manage,
                    ResourceIds.repeatSetting1, SolarTermIds.repeat1Types,
                    ResourceIds.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showDayRepeatDialog();
                            } else if (which == 1) {
                                showWeekRepeatDialog();
                            } else if (which == 2) {
                                showMonthRepeatDialog();
                            } else if (which == 3) {
                                showYearRepeatDialog();
                            }
                        }
                    });
            return;
        }
        DialogHelper.showListDialogRes(activity, 0, android.R.drawable.ic_menu_manage,
                ResourceIds.repeatSetting2, SolarTermIds.repeat2Types, ResourceIds.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showRepeatFilterDialog(0, ResourceIds.repeat_filter_month,
                                    android.R.drawable.ic_menu_month, SolarTermIds.months,
                                    repeatRule.monthFlags);
                        } else if (which == 1) {
                            showRepeatFilterDialog(1, ResourceIds.repeat_filter_day,
                                    android.R.drawable.ic_menu_day, SolarTermIds.days_of_month,
                                    repeatRule.dayFlags);
                        } else if (which == 2) {
                            showRepeatFilterDialog(2, ResourceIds.repeat_filter_weekday,
                                    android.R.drawable.ic_menu_week, SolarTermIds.day_of_week,
                                    repeatRule.weekdayFlags);
                        } else if (which == 3) {
                            showRepeatFilterDialog(3, ResourceIds.repeat_filter_week,
                                    android.R.drawable.ic_menu_week, SolarTermIds.weeks,
                                    repeatRule.weekNoFlags);
                        }
                    }
                });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DatePickerDialog2.cancelCurrent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(LayoutIds.event_edit_fragment, container, false);
        // When the base class reports it is already initialized, no view is returned.
        if (initialized) {
            return null;
        }

        Bundle args = getArguments();
        // The static handoff is taken and cleared at once, so a later new-event editor does not
        // edit the same event.
        originalEvent = pendingEvent;
        if (originalEvent != null) {
            // Editing an existing event: work on a copy of it and its repeat rule.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            isEditing = true;
            pendingEvent = null;
            event = new CalendarEvent(originalEvent);
            if (originalEvent.repeatInfo != null) {
                repeatRule = new HolidayRule(originalEvent.repeatInfo);
            } else {
                repeatRule = new HolidayRule();
            }
            event.repeatInfo = repeatRule;
        } else {
            isNewEvent = true;
            int categoryId = -1;
            if (args != null) {
                categoryId = args.getInt("542374410421231", -1);
            }
            // Category ids below 100, or ids not in the cache, fall back to category 100.
            if (categoryId >= 100 && CategoryCache.getById(categoryId) != null) {
                event = new CalendarEvent(categoryId);
            } else {
                event = new CalendarEvent(100);
            }
            event.repeatInfo = repeatRule = new HolidayRule();
            if (args != null) {
                initialTitle = args.getString("542374410421234", null);
                initialDate = args.getIntArray("542374410421232");
            }
            // With no preset date, the current values from LunarCalendar.year, month and day are
            // used.
            if (initialDate == null) {
                initialDate = new int[]{LunarCalendar.year, LunarCalendar.month, LunarCalendar.day};
            }
        }
        imageDir = FileUtils.getFilesSubDirPath(activity, "image", true);
        eventStore = CalendarEventStore.getInstance(activity);
        CalendarSettings.init(activity);
        initRepeatOptions();
        initViews(content);
        if (isNewEvent) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleEdit.requestFocus();
                    ScreenMetrics.showKeyboard(activity, titleEdit);
                }
            }, 250L);
        }
        return content;
    }

    @Override
    public void onDestroy() {
        if (colorResources != null) {
            colorResources.recycle();
            colorResources = null;
        }
        if (adShown || eventDeleted) {
            deletePendingPhotos();
        }
        if (photoViews != null) {
            int index = 0;
            // The count of 10 matches the ten slots that initViews always adds.
            while (index < 10) {
                BitmapUtils.releaseImage((ImageView) photoViews.get(index));
                index++;
            }
        }
        discardPhotos(eventDeleted);
        if (callback != null && isActivityAlive()) {
            callback.onResult(adShown, resultIntent);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (notifPermissionRequested) {
            notifPermissionRequested = false;
            if (AlarmPermissionDialog.isNotificationPermissionMissing(activity)) {
                showNotificationPermissionDialog();
                return;
            }
            actionClickListener.onClick(rootLayout.findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn));
            return;
        }
        if (exactAlarmRequested) {
            exactAlarmRequested = false;
            if (AlarmPermissionDialog.isNotificationPermissionMissing(activity)) {
                showNotificationPermissionDialog();
                return;
            }
            actionClickListener.onClick(rootLayout.findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn));
        }
    }

    @Override
    public boolean handleBack() {
        deleteTempPhotos();
        FragmentUtils.removeFragmentSlideDown(activity, EventEditorFragment.this);
        return true;
    }

    /**
     * Handles the toolbar buttons. Confirm validates and saves. Several steps stop to show a
     * dialog whose answer sets a flag and clicks the confirm view again, so the method runs in
     * passes until it reaches the final remove. Close only deletes temporary photos before the
     * shared remove at the end.
     */
    private final View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View callingView) {
            int viewId = callingView.getId();
            hideKeyboard();

            if (viewId == ViewIds.viewPagerFrgmntTitleRightImgBtn) {

                String title = CursorUtils.getTextOrNull(titleEdit); // 제목이 없는 이벤트를 추가할 수 없다.
                boolean saved = false;
                // A save with no title stops. The shake, toast and focus change after one second
                // guide the user back to the title.
                if (CursorUtils.isNullOrEmpty(title)) {
                    FeedbackHelper.shakeView(activity, rootLayout.findViewById(ViewIds.titleInputLayout), 500L);
                    ToastHelper.showToast(activity, ResourceIds.notice,
                            ResourceIds.msg_plz_enter_title, Toast.LENGTH_SHORT);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            titleEdit.requestFocus();
                            ScreenMetrics.showKeyboard(activity, titleEdit);
                        }
                    }, 1000L);
                    return;
                }
                if (!event.hasDates()) {
                    FeedbackHelper.shakeView(activity, rootLayout.findViewById(ViewIds.lytDate), 500L);
                    ToastHelper.showToast(activity, ResourceIds.notice, ResourceIds.plzEnterDate,
                            Toast.LENGTH_SHORT);
                    return;
                }
                boolean widgetNeedsUpdate = true;

                // When an alarm is set and notifications are not allowed, the save waits for the
                // permission dialog. waitingNotifPermission stops a second request while the first
                // is in progress.
                if (event.alarm != 0
                        && !waitingNotifPermission
                        && AlarmPermissionDialog.isNotificationPermissionMissing(activity)) {
                    waitingNotifPermission = true;
                    showNotificationPermissionDialog();
                    return;
                }

                // 반복일정 수정일경우 변경사항을 어떻게 적용할것인지 선택하도록 요청함.
                if (!changeAllConfirmed && originalEvent != null
                        && originalEvent.hasRepeatSchedule()) {
                    // An occurrence that still has a repeat chooses between changing only itself
                    // (changeThisOnly) and all events (repeatChanged). The series owner is warned
                    // once that the change applies to all. changeAllConfirmed lets the next pass
                    // go on.
                    if (isRepeatEvent) {
                        if (event.hasRepeatSchedule()) {
                            DialogHelper.showListDialogRes(activity, 0,
                                    0, ResourceIds.change,
                                    SolarTermIds.repeatEventEditOption, ResourceIds.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            switch (which) {
                                                case 0:
                                                    changeThisOnly = true;
                                                    repeatChanged = false;
                                                    break;
                                                case 1:
                                                    repeatChanged = true;
                                                    changeThisOnly = false;
                                                    break;
                                                default:
                                                    return;
                                            }
                                            changeAllConfirmed = true;
                                            actionClickListener
                                                    .onClick(rootLayout
                                                            .findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn));
                                        }
                                    });
                            return;
                        }
                    } else if (!repeatAllChangeConfirmed) {
                        DialogHelper.showResAlert(activity, 0, 0,
                                ResourceIds.notice,
                                ResourceIds.repeatStartDateChangedAllChange,
                                ResourceIds.ok, ResourceIds.cancel, 0,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (which == -1) {
                                            repeatAllChangeConfirmed = true;
                                            repeatChanged = true;
                                            changeAllConfirmed = true;
                                            actionClickListener
                                                    .onClick(rootLayout
                                                            .findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn));
                                        }
                                    }
                                }, null);
                        return;
                    }
                }

                event.title = title;
                event.comment = CursorUtils.getTextOrNull(commentEdit);
                // The option JSON is read again so the repeat and photo keys below are built on
                // the event's current option.
                eventJson = CursorUtils.parseJsonObject(event.option);
                // A new event always counts as changed in date. An edit compares encoded solar
                // dates.
                boolean dateChanged = originalEvent == null
                        || originalEvent.solarYyyymmdd != event.solarYyyymmdd;
                titleChanged = false;
                repeatSaved = false;

                // A filled date range without a rule defaults to a daily repeat.
                if (repeatRule.ruleType == 0 && repeatRule.startDate > 0
                        && repeatRule.endDate > repeatRule.startDate) {
                    repeatRule.ruleType = 1;
                    repeatRule.ruleKind = 1;
                    repeatRule.day = 0;
                }

                // A rule that fails validation stops the save and keeps the editor open.
                if (!buildRepeatRule()) {
                    return;
                }

                savePhotosToJson();
                event.setOptionJson(eventJson, false);
                // An open panel without a stored rule means the user has not finished choosing
                // one.
                if (!repeatSaved && repeatCustomLayout.getVisibility() == View.VISIBLE) {
                    FeedbackHelper.shakeView(activity, repeatCustomLayout, 500L);
                    ToastHelper.showToast(activity, ResourceIds.notice,
                            ResourceIds.repeatSettingHasNotCompleted, Toast.LENGTH_SHORT);
                    return;
                }

                if (isEditing) {
                    resultIntent.putExtra("resultok_type", 2);
                    // An unchanged event is not saved again. The result shows a change only if a
                    // photo was rotated, because rotation rewrote the files and not the event.
                    if (originalEvent.equals(event)) {
                        adShown = firstRepeatAdded;
                    } else {
                        // titleChanged here flags a change in the repeat rule itself. It later
                        // decides whether occurrences are generated again.
                        if (originalEvent.hasRepeatSchedule() && event.hasRepeatSchedule()
                                && !originalEvent.repeatInfo.equals(event.repeatInfo)) {
                            titleChanged = true;
                        }

                        if (dateChanged && isRepeatEvent) {
                            resetRepeatFields();
                        }
                        if (!event.save()) {
                            DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
                                    ResourceIds.msg_failed_to_store_data, ResourceIds.ok, null, null);
                            return;
                        }
                        // Apply the change to every event generated from the same repeat rule.
                        if (!titleChanged && repeatChanged) {
                            // Series members are found by loopValue equal to the owner's id, or by
                            // the owner's own id. For the owner that is its id, and for an
                            // occurrence it is the parent id stored in its loopValue.
                            int parentEventId = isFirstRepeatEvent ? event.id : event.loopValue;
                            for (CalendarEvent candidateEvent : (ArrayList<CalendarEvent>) eventStore.getEvents()) {
                                // The edited event was already saved. Only its alarm is replaced
                                // here, and the old alarm is cancelled when it differs from the
                                // new one.
                                if (candidateEvent.id == event.id) {
                                    if (candidateEvent.alarm != event.alarm && candidateEvent.alarm != 0) {
                                        AlarmEvent.cancelEvent(activity, candidateEvent.id);
                                    }
                                    if (event.alarm != 0) {
                                        AlarmEvent.scheduleRule(app, event);
                                    }
                                    continue;
                                }
                                if (candidateEvent.loopValue != parentEventId && candidateEvent.id != parentEventId) {
                                    continue;
                                }
                                if (candidateEvent.alarm != event.alarm && candidateEvent.alarm != 0) {
                                    AlarmEvent.cancelEvent(activity, candidateEvent.id);
                                }
                                candidateEvent.copyDisplayFields(event);
                                candidateEvent.save();
                                if (candidateEvent.alarm != 0) {
                                    AlarmEvent.scheduleRule(app, candidateEvent);
                                }
                            }
                        }
                        // The single event's alarm is replaced when its alarm or date changed, but
                        // only when it is not a series (no rule saved and none before), or when
                        // only this occurrence is being changed. Series alarms are handled by the
                        // loop above or by generation.
                        if ((!repeatSaved && !originalEvent.hasRepeatSchedule() || isRepeatEvent && changeThisOnly)
                                && (event.alarm != originalEvent.alarm || dateChanged)) {
                            AlarmEvent.cancelEvent(activity, originalEvent.id);
                            if (event.alarm != 0) {
                                AlarmEvent.scheduleRule(app, event);
                            }
                        }
                        // The result records that the date changed, and that the repeat set
                        // changed, so the caller knows to refresh more than one day.
                        if (dateChanged) {
                            resultIntent.putExtra("495331019234", true);
                        }
                        if (titleChanged || isRepeatEvent || repeatChanged) {
                            resultIntent.putExtra("495331019238", true);
                        }
                        originalEvent.assign(event);
                        adShown = true;
                        saved = true;
                    }
                } else {
                    if (!event.save()) {
                        DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
                                ResourceIds.msg_failed_to_store_data, ResourceIds.ok, null, null);
                        return;
                    }
                    if (event.alarm != 0) {
                        AlarmEvent.scheduleRule(app, event);
                    }
                    eventStore.addEvent(event);
                    resultIntent.putExtra("resultok_type", 1);
                    resultIntent.putExtra("542374410421233", event);
                    if (event.hasRepeatSchedule()) {
                        repeatChanged = titleChanged = true;
                        resultIntent.putExtra("495331019238", true);
                    }
                    adShown = true;
                    saved = true;
                }

                // Occurrences are generated from the rule for a new repeating event, and again for
                // an edit whose rule changed when it is the owner or the change applies to all.
                // Each generation reloads the store. When editing removes a rule from the series
                // owner, its generated occurrences are deleted. The widgets are refreshed unless
                // the event was left unchanged.
                if (repeatSaved) {
                    if (!isEditing) {
                        if (repeatRule.startArr == null) {
                            DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
                                    ResourceIds.msg_failed_to_store_data, ResourceIds.ok, null, null);
                            return;
                        }
                        RecurrenceCalculator.getInstance().generate(activity, event, repeatRule, true);
                        eventStore.loadEvents();
                    } else if (event.hasRepeatSchedule() && titleChanged
                            && (isFirstRepeatEvent || repeatChanged)) {
                        if (repeatRule.startArr == null) {
                            DialogHelper.showSimpleAlert(activity, 0, DrawableRes.ic_launcher, ResourceIds.notice,
                                    ResourceIds.msg_failed_to_store_data, ResourceIds.ok, null, null);
                            return;
                        }
                        RecurrenceCalculator.getInstance().generate(activity, event, repeatRule, true);
                        eventStore.loadEvents();
                    } else {
                        widgetNeedsUpdate = saved;
                    }
                } else if (isEditing) {
                    if (isFirstRepeatEvent) {
                        event.deleteLoopChildren(activity, event.id);
                    } else if (!isRepeatEvent) {
                        widgetNeedsUpdate = saved;
                    }
                } else {
                    widgetNeedsUpdate = saved;
                }

                if (widgetNeedsUpdate) {
                    WidgetUpdater.updateWidgets(app);
                }
            } else if (viewId == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
                deleteTempPhotos();
            }

            FragmentUtils.removeFragmentSlideDown(activity, EventEditorFragment.this);
        }
    };

    /**
     * Applies the monthly day choice from showMonthDayDialog. Item 0 repeats on the rule's start
     * day of month, item 1 on the last day, and items 2 to 6 on week number 0 to 4 with the
     * event's weekday. The fields not used by the chosen form are set to -1 first, because the
     * restore code in initViews picks the form by the first field that is 0 or more.
     */
    private static class MonthDayClickListener implements DialogInterface.OnClickListener {

        private final EventEditorFragment parent;
        private int monthIndex;

        MonthDayClickListener(EventEditorFragment parent, int monthIndex) {
            this.parent = parent;
            this.monthIndex = monthIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which >= 0) {

                parent.repeatRule.clearRule();
                parent.repeatRule.month = monthIndex;
                parent.repeatRule.weekday = -1;
                parent.repeatRule.day = -1;
                parent.repeatRule.endDay = -1;

                if (which == 0) // 일단위를 결정
                {
                    parent.setRepeatSummary(1, 3,
                            parent.monthlyRepeatNames[monthIndex],
                            parent.monthDayNames[parent.repeatRule.startArr[2] - 1]);
                    // The day index is 0-based, so the 15th is stored as 14.
                    parent.repeatRule.day = parent.repeatRule.startArr[2] - 1;
                } else if (which == 1) // 끝일단위를 결정
                {
                    parent.setRepeatSummary(1, 3,
                            parent.monthlyRepeatNames[monthIndex],
                            parent.endDayNames[0]);
                    parent.repeatRule.endDay = 0;
                } else // 주단위를 결정
                {
                    parent.setRepeatSummary(1, 3,
                            parent.monthlyRepeatNames[monthIndex],
                            parent.repeatWeekNames[which - 2],
                            parent.weekdayNames[LunarCalendar
                                    .dayOfWeekOf(parent.event.solarParts) - 1]);
                    parent.repeatRule.weekNo = which - 2; // 반복 주
                    parent.repeatRule.weekday = LunarCalendar
                            .dayOfWeekOf(parent.event.solarParts) - 1;
                }

                parent.setRepeatTypeIcon(1);
                parent.onRepeatChanged();
            } else {
                parent.repeatType1Button.performClick();
            }
        }
    }

    /**
     * Applies the yearly day choice. Items 0 to 4 are week numbers combined with the event's
     * weekday. Items 5 to 35 are days of month stored 0-based, so item 19 becomes day 14, the
     * 15th. Unused fields are set to -1 so the restore code picks the right form, and a cancel
     * reopens the single-rule menu.
     */
    private static class YearDayClickListener implements DialogInterface.OnClickListener {

        private final EventEditorFragment parent;
        private String title;
        private int monthIndex;

        YearDayClickListener(EventEditorFragment parent, String title, int monthIndex) {
            this.parent = parent;
            this.title = title;
            this.monthIndex = monthIndex;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which >= 0) {
                parent.repeatRule.clearRule();
                parent.repeatRule.month = monthIndex; // 반복 월
                int day = which;
                if (which < 5) {
                    parent.repeatRule.weekNo = which; // 반복 주: 0~4
                    parent.repeatRule.weekday = LunarCalendar.dayOfWeekOf(parent.event.solarParts) - 1;
                    parent.repeatRule.day = -1;
                    parent.setRepeatSummary(1, 4, title, parent.monthNames[monthIndex], parent.yearlyRepeatNames[which], parent.weekdayNames[parent.repeatRule.weekday]);
                } else {
                    parent.repeatRule.day = day - 5; // 반복 일: 0~30
                    parent.repeatRule.weekNo = -1;
                    parent.repeatRule.weekday = -1;
                    parent.setRepeatSummary(1, 4, title, parent.monthNames[monthIndex], parent.yearlyRepeatNames[which]);
                }
                parent.repeatRule.endDay = -1;
                parent.setRepeatTypeIcon(1);
                parent.onRepeatChanged();
            } else {
                parent.repeatType1Button.performClick();
            }
        }
    }
}
