/*
 * Builds the settings screen as a column of table cells from one layout and wires each cell to its
 * own stored preference. onCreate creates the lock preference store, snapshots the status title
 * color, then runs one setup method per cell; each reads its stored value, binds title and
 * comment, and attaches a tap handler that writes the new value back at once. Changes that need a
 * restart set settingsChanged, which makes back and the toolbar offer a restart instead of
 * closing. Calendar display toggles flag app and refresh the widget, while sub-screens report back
 * through onActivityResult by request code.
 */
package com.valdarex.hlc.svc.setting;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ads.banner.AdManager;
import ads.banner.StoreLinks;
import app.category.CategorySettingsFragment;
import com.valdarex.hlc.base.activity.HlcBaseActivity;
import com.valdarex.hlc.svc.etc.HlcRepeatWorkerReceiver;
import com.valdarex.hlc.svc.misc.HlcPasscodeActivity;
import com.valdarex.hlc.svc.misc.HlcPermissionGuideActivity;
import com.valdarex.hlc.svc.misc.HlcWebActivity;
import com.valdarex.hlc.svc.sub.etc.backup.HlcBackupActivity;
import com.valdarex.hlc.svc.sub.etc.birth.HlcBirthDatePickActivity;
import com.valdarex.hlc.util.crypt.CkyCryptPreference;
import app.constants.BuildFlavor;
import app.constants.ResourceTables;
import app.zodiac.ContactEvent;
import app.dialog.DialogHelper;
import app.dialog.ProgressIndicator;
import app.security.FingerprintHelper;
import calendar.ganji.GanjiCalendar;
import app.helper.FragmentUtils;
import app.about.OpenSourceLicenses;
import app.about.VersionInfoDialog;
import app.notify.CalendarNotifier;
import app.calendar.AnimIds;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import screen.ScreenMetrics;
import ui.ToolbarBuilder;
import app.util.AppIntents;
import app.util.CursorUtils;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.widget.WidgetUpdater;

import java.util.ArrayList;
import java.util.Locale;

public final class HlcSettingsActivity extends HlcBaseActivity {
    /**
     * Created in onCreate before setupLockCell, which reads the lock mode from it; the lock
     * dialogs write through it as well.
     */
    private CkyCryptPreference preferences;
    /**
     * Package-private so the separate listener classes can set it; once true, leaving through back
     * or the toolbar offers an app restart instead of a plain close. Nothing resets it to false.
     */
    boolean settingsChanged;
    /**
     * Status title color as stored when the screen opened; its toggle only writes the preference,
     * so the exit paths compare against this snapshot. Toggling twice returns to the same value
     * and flags nothing.
     */
    private boolean statusTitleColorSaved;
    /**
     * Written by the background load in importBirthdayContacts and read in its completion step on
     * the UI thread; cleared in onDestroy.
     */
    private ArrayList birthdayContacts;
    View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the toolbar's left image button is handled, with the same change check and exit
            // choice as onBackPressed; other ids are ignored.
            if (v.getId() == ViewIds.viewPagerFrgmntTitleLeftImgBtn) {
                boolean newStatusColor = PrefsUtils.getBoolean("33410391855", false);
                if (statusTitleColorSaved != newStatusColor) {
                    settingsChanged = true;
                }
                if (settingsChanged) {
                    showExitDialog();
                } else {
                    finish();
                }
            }
        }
    };

    /**
     * Calendar display toggles all follow this pattern: the stored flag, not the icon, is the
     * source of truth, so each tap rereads it, stores its negation, sets the icon from the old
     * value (true means it was just switched off), marks app under this setting's key and
     * refreshes the calendar widget. This flag defaults to off.
     */
    private void setupZodiacCell() {
        boolean zodiacEnabled = PrefsUtils.getBoolean("월별목록_띠표시", false);
        RelativeLayout cell = bindTableCell(ViewIds.lytTableCellCalendarZodiac, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayZODIAC), ResourceHelper.getString(ResourceIds.displayZODIACComment));
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(zodiacEnabled ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rereading here instead of capturing zodiacEnabled keeps repeated taps correct,
                // since the captured value would go stale after the first tap.
                boolean checked = PrefsUtils.getBoolean("월별목록_띠표시", false);
                PrefsUtils.putBoolean("월별목록_띠표시", !checked);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                app.putExtra("26000361315135508", true);
                WidgetUpdater.refreshCalendar(app);
            }
        });
    }

    /**
     * Same toggle pattern as the zodiac cell, but the flag counts as on when it was never stored.
     */
    private void setupEasterCell() {
        boolean showEaster = PrefsUtils.getBoolean("월별목록_부활절표시", true);
        RelativeLayout cell = bindTableCell(ViewIds.lytTableCellCalendarEastern, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayEaster), ResourceHelper.getString(ResourceIds.displayEasterComment));
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(showEaster ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("월별목록_부활절표시", true);
                PrefsUtils.putBoolean("월별목록_부활절표시", !checked);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                app.putExtra("26000361315135506", true);
                WidgetUpdater.refreshCalendar(app);
            }
        });
    }

    /**
     * Same toggle pattern, defaulting to on, with its own key on app.
     */
    private void setupSambokCell() {
        boolean showSambok = PrefsUtils.getBoolean("월별목록_삼복표시", true);
        RelativeLayout cell = bindTableCell(ViewIds.lytTableCellCalendarSambok, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displaySAMBOK), ResourceHelper.getString(ResourceIds.displaySAMBOKComment));
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(showSambok ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("월별목록_삼복표시", true);
                PrefsUtils.putBoolean("월별목록_삼복표시", !checked);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                app.putExtra("26000361315135505", true);
                WidgetUpdater.refreshCalendar(app);
            }
        });
    }

    /**
     * Same toggle pattern, defaulting to on, with its own key on app.
     */
    private void setupWithoutSohnCell() {
        boolean showNohand = PrefsUtils.getBoolean("월별목록_손없는날표시", true);
        RelativeLayout cell = bindTableCell(ViewIds.lytTableCellCalendarNohand, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayWithoutSohn), ResourceHelper.getString(ResourceIds.displayWithoutSohnComment));
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(showNohand ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("월별목록_손없는날표시", true);
                PrefsUtils.putBoolean("월별목록_손없는날표시", !checked);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                app.putExtra("26000361315135504", true);
                WidgetUpdater.refreshCalendar(app);
            }
        });
    }

    /**
     * Uses the bottom-row background, so this cell closes its visual group; the flag defaults to
     * off.
     */
    private void setupMonthNumberCell() {
        boolean showMonthNum = PrefsUtils.getBoolean("월별목록_월배경문자표시", false);
        RelativeLayout cell = bindTableCell(ViewIds.lytTableCellCalendarMonthNumber, DrawableRes.tableview_bottom_drawable,
                ResourceHelper.getString(ResourceIds.displayNumberOfTheMonth), ResourceHelper.getString(ResourceIds.displayNumberOfTheMonthComment));
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(showMonthNum ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("월별목록_월배경문자표시", false);
                PrefsUtils.putBoolean("월별목록_월배경문자표시", !checked);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                app.putExtra("26000361315135509", true);
                WidgetUpdater.refreshCalendar(app);
            }
        });
    }

    /**
     * Besides the switch, this cell's comment shows an on or off description, chosen at setup from
     * the stored flag and swapped on every tap so both stay in step.
     */
    private void setupScheduleCell() {
        boolean showSchedule = PrefsUtils.getBoolean("월별목록_일정표시", true);
        final int scheduleDetailResId = showSchedule ? ResourceIds.showMyEventDetailOn : ResourceIds.showMyEventDetailOff;
        final RelativeLayout cell = bindTableCell(ViewIds.lytTableCellCalendarSchedule, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.showMyEvent), ResourceHelper.getString(scheduleDetailResId));
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(showSchedule ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("월별목록_일정표시", true);
                PrefsUtils.putBoolean("월별목록_일정표시", !checked);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                // checked is the value before the tap, so true means the schedule display was just
                // turned off and the off description applies.
                int detailResId = checked ? ResourceIds.showMyEventDetailOff : ResourceIds.showMyEventDetailOn;
                ((TextView) cell.getChildAt(2)).setText(detailResId);
                app.putExtra("26000361315135501", true);
                WidgetUpdater.refreshCalendar(app);
            }
        });
    }

    /**
     * Bound directly instead of through bindTableCell; its comment shows the chosen lunar-day
     * period as HTML, and a list dialog replaces it. Passing 0 to getLunarDayPeriodText makes it
     * read the stored period.
     */
    private void setupLunarDayCell() {
        final RelativeLayout cell = (RelativeLayout) findViewById(ViewIds.lytTableCellCalendarLunarday);
        cell.setBackgroundResource(DrawableRes.tableview_middle_drawable);
        ((TextView) cell.getChildAt(1)).setText(ResourceIds.lunarDayDisplay);
        ((TextView) cell.getChildAt(2)).setText(Html.fromHtml(getLunarDayPeriodText(0)));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showListDialogRes(HlcSettingsActivity.this, 0, 0, ResourceIds.lunarDayDisplay,
                        SolarTermIds.lunarday_display_period, ResourceIds.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Negative which values are dialog button ids, such as the close
                            // button, so only list rows store a value.
                            if (which >= 0) {
                                // The dialog rows and ResourceTables.stepValues must line up by
                                // index: row i stores stepValues[i], and getLunarDayPeriodText
                                // maps that value back to row i's label.
                                int newPeriod = ResourceTables.stepValues[which];
                                PrefsUtils.putInt("96444264443", newPeriod);
                                ((TextView) cell.getChildAt(2)).setText(Html.fromHtml(getLunarDayPeriodText(newPeriod)));
                                // Only marks app here; unlike the switch toggles, this handler
                                // requests no widget refresh.
                                app.putExtra("26000361315135510", true);
                            }
                        }
                    });
            }
        });
    }

    /**
     * Widget transparency toggle; after storing, it refreshes the widget appearance instead of the
     * calendar and marks nothing on app.
     */
    private void setupWidgetTransparentCell() {
        boolean transparent = PrefsUtils.getBoolean("위젯투명", true);
        RelativeLayout cell = bindTableCell(ViewIds.lytTableCellWidgetSettings, DrawableRes.tableview_bottom_drawable,
                ResourceHelper.getString(ResourceIds.widgetSettings), ResourceHelper.getString(ResourceIds.applyWidgetTransparent));
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(transparent ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("위젯투명", false);
                PrefsUtils.putBoolean("위젯투명", !checked);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                WidgetUpdater.refreshAppearance(app);
            }
        });
    }

    /**
     * Builds the six-item selection from the stored bit mask; the array is shared with the
     * dialog, which edits it in place.
     */
    private void setupDailyNotificationCell() {
        // Bit flags of the notification kinds; bit 3 (0x08) is not used
        int notificationKinds = PrefsUtils.getInt("094615902", 0x36);
        // Worked example: with the default 0x36 (0x02|0x04|0x10|0x20) this yields {false, true,
        // true, true, true, false}.
        final boolean[] selected = new boolean[] {
                (notificationKinds & 0x01) == 0x01,
                (notificationKinds & 0x02) == 0x02,
                (notificationKinds & 0x04) == 0x04,
                (notificationKinds & 0x10) == 0x10,
                (notificationKinds & 0x20) == 0x20,
                (notificationKinds & 0x40) == 0x40
        };
        // A null comment leaves the comment view untouched; updateDailyNotificationSummary fills
        // child 2 right after.
        final RelativeLayout cell = bindTableCell(ViewIds.lytTableCellDailyNotificationSettings, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.dailyNotificationSettings), null);
        updateDailyNotificationSummary(cell, selected);
        // The stored mask becomes the listener's savedKinds, so pressing OK without changing
        // anything does not rewrite the preference.
        cell.setOnClickListener(new DailyNotificationClickListener(this, selected, notificationKinds, cell));
    }

    /**
     * Lock mode 0 means off; a mode m above 0 is labelled by lock_types entry m - 1, so mode 2
     * shows the second label and the switch is on.
     */
    private void setupLockCell() {
        int pinMode = preferences.getInt("255018114331", 0);
        final String[] pinModeLabels = ResourceHelper.getStringArray(SolarTermIds.lock_types);
        final RelativeLayout cell = bindTableCell(ViewIds.lytTableCellLockSettings, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.lockSettings), pinMode != 0 ? pinModeLabels[pinMode - 1] : null);
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(pinMode != 0 ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rereads the mode on each tap: off opens the mode picker, any other mode asks
                // whether to unlock.
                int currentPinMode = preferences.getInt("255018114331", 0);
                if (currentPinMode == 0) {
                    DialogHelper.showItemsDialogRes(HlcSettingsActivity.this, 0, android.R.drawable.ic_lock_lock,
                            ResourceIds.lockSettings, pinModeLabels, ResourceIds.cancel, new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Dialog row 0 means mode 1 (passcode) and row 1 mode 2
                                    // (fingerprint); other rows do nothing here.
                                    int selectedPinMode = which + 1;
                                    if (selectedPinMode == 1) {
                                        // The passcode path stores nothing here; the cell is
                                        // switched on in onActivityResult under request code 14
                                        // when the passcode screen returns RESULT_OK.
                                        Intent intent = new Intent(HlcSettingsActivity.this, HlcPasscodeActivity.class);
                                        intent.putExtra("잠금처리모드", 1);
                                        AppIntents.startIntentWithResult(HlcSettingsActivity.this, intent, 14,
                                                AnimIds.activity_slideup_100_to_0, AnimIds.activity_hold);
                                    } else if (selectedPinMode == 2) {
                                        boolean securitySetupRequired = false;
                                        boolean biometricSupported = false;
                                        int errorResId = 0;
                                        // Three outcomes: fingerprint available enables the lock
                                        // at once; no registered fingerprint still enables it but
                                        // the alert asks the user to register one; anything else
                                        // shows the not-supported message and stores nothing.
                                        FingerprintHelper fingerprintHelper = FingerprintHelper.getInstance();
                                        if (fingerprintHelper.isAvailable(HlcSettingsActivity.this)) {
                                            errorResId = 0;
                                            biometricSupported = true;
                                        } else if (fingerprintHelper.getStatus() == FingerprintHelper.FingerprintStatus.NotRegistFingerprint) {
                                            errorResId = 0;
                                            biometricSupported = true;
                                            securitySetupRequired = true;
                                        } else {
                                            errorResId = ResourceIds.fingerprintNotSupported_notSupported;
                                        }
                                        if (biometricSupported) {
                                            // Stores fingerprint mode 2 and a second lock value of
                                            // 1, then updates the cell found by id, since this
                                            // runs inside the dialog callback.
                                            preferences.putInt("255018114331", 2);
                                            preferences.putInt("27192519503", 1);
                                            RelativeLayout pinCell = (RelativeLayout) findViewById(ViewIds.lytTableCellLockSettings);
                                            ImageView pinSwitch = (ImageView) pinCell.getChildAt(0);
                                            pinSwitch.setImageResource(DrawableRes.btn_switch_on);
                                            ((TextView) pinCell.getChildAt(2)).setText(ResourceIds.fingerprintLock);
                                            int templateResId = securitySetupRequired ? ResourceIds.plzRegisterFingerprintConfigurationDevice
                                                    : ResourceIds.fingerprintLockCompleted;
                                            DialogHelper.showSimpleAlert(HlcSettingsActivity.this, 0,
                                                    DrawableRes.fingerprint_icon, ResourceIds.fingerprintLock, templateResId, ResourceIds.ok, null, null);
                                        } else {
                                            DialogHelper.showSimpleAlert(HlcSettingsActivity.this, 0,
                                                    DrawableRes.fingerprint_icon, ResourceIds.fingerprintLock, errorResId, ResourceIds.ok, null, null);
                                        }
                                    }
                                }
                            });
                } else {
                    DialogHelper.showResAlert(HlcSettingsActivity.this, 0, android.R.drawable.ic_lock_lock,
                            ResourceIds.lockSettings, ResourceIds.doYouWantToUnlockIt, ResourceIds.yes, ResourceIds.no, 0,
                            new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // -1 is DialogInterface.BUTTON_POSITIVE, the yes button; no
                                    // leaves the lock as it is. Clearing empties the summary,
                                    // turns the switch off and stores mode 0.
                                    if (which == -1) {
                                        RelativeLayout pinCell = (RelativeLayout) findViewById(ViewIds.lytTableCellLockSettings);
                                        ((TextView) pinCell.getChildAt(2)).setText(null);
                                        indicator.setImageResource(DrawableRes.btn_switch_off);
                                        preferences.putInt("255018114331", 0);
                                    }
                                }
                            }, null);
                }
            }
        });
    }

    /**
     * Builds an HTML contact mail: a header, a blank area for the user's text, a footer, then
     * details a reader needs, namely store name, version as name plus P or F flavor and code,
     * Android release, model, screen size and density, and locale.
     */
    private void sendContactMail(Activity activity) {
        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append(ResourceHelper.getString(ResourceIds.setting_contactus_mail_header_comment));
        bodyBuilder.append("<br>------------------<br>");
        bodyBuilder.append(" <br> <br> <br> <br> <br>");
        bodyBuilder.append(ResourceHelper.getString(ResourceIds.setting_contactus_mail_footer_comment));
        bodyBuilder.append(" <br>------------------<br>");
        bodyBuilder.append("Market : ");
        bodyBuilder.append("Onestore");
        bodyBuilder.append("<br>");

        String[] versionInfo = CursorUtils.getAppVersion(activity);
        bodyBuilder.append("Version : ");
        bodyBuilder.append(versionInfo[0]);
        bodyBuilder.append(BuildFlavor.isPro() ? "(P" : "(F");
        bodyBuilder.append(versionInfo[1]);
        bodyBuilder.append(')');
        bodyBuilder.append("<br>");
        bodyBuilder.append("Android : ");
        bodyBuilder.append(Build.VERSION.RELEASE);
        bodyBuilder.append("<br>");
        bodyBuilder.append(ResourceHelper.getString(ResourceIds.model));
        bodyBuilder.append(": ");
        bodyBuilder.append(Build.MODEL);
        bodyBuilder.append("<br>");
        bodyBuilder.append(ResourceHelper.getString(ResourceIds.screen));
        bodyBuilder.append(": ");
        // The reported width adds ScreenMetrics.extraWidth to screenWidth; height and densityDpi
        // are used as they are.
        bodyBuilder.append(ScreenMetrics.screenWidth + ScreenMetrics.extraWidth);
        bodyBuilder.append(" x ");
        bodyBuilder.append(ScreenMetrics.screenHeight);
        bodyBuilder.append(" / ");
        bodyBuilder.append(ScreenMetrics.densityDpi);
        bodyBuilder.append("<br>");
        Locale locale = LocaleUtils.locale;
        bodyBuilder.append(locale.getLanguage());
        bodyBuilder.append(" / ");
        bodyBuilder.append(locale.getCountry());

        int appNameResId;
        if (BuildFlavor.isPro()) {
            appNameResId = ResourceIds.app_name_pro;
        } else {
            appNameResId = ResourceIds.app_name_free;
        }

        // Subject is the contact title, a hyphen, then the pro or free app name depending on the
        // build flavor.
        String subject = ResourceHelper.getString(ResourceIds.setting_contactus) + "-" + ResourceHelper.getString(appNameResId);
        String email = getString(ResourceIds.contactEmail);
        String[] toEmails = new String[] { email };

        // sendGmail is tried first; only when it reports false is a general mail chooser shown
        // with the same recipients, subject and body.
        boolean launched = AppIntents.sendGmail(activity, toEmails, null, null, subject, bodyBuilder.toString(), true, null);
        if (!launched) {
            AppIntents.sendEmailChooser(activity, toEmails, null, null, subject, bodyBuilder.toString(), true,
                    ResourceHelper.getString(ResourceIds.msg_choose_email), null);
        }
    }

    /**
     * Loads contacts with birthday events off the UI thread behind a progress indicator, then
     * opens the birth date picker, or shows a toast when none were found.
     */
    private void importBirthdayContacts() {
        ContactEvent.initLabels(this);
        // Raw AsyncTask: doInBackground and onPostExecute only delegate to loadContacts and
        // onContactsLoaded, which run on the background thread and the UI thread respectively.
        new AsyncTask() {
            protected Void loadContacts(Void... voids) {
                birthdayContacts = ContactEvent.loadAll(HlcSettingsActivity.this);
                return null;
            }

            protected void onContactsLoaded(Void result) {
                super.onPostExecute(result);
                ProgressIndicator.dismissCurrent();
                // Null and empty both mean there is nothing to pick, so the toast replaces an
                // empty picker.
                if (birthdayContacts != null && !birthdayContacts.isEmpty()) {
                    HlcBirthDatePickActivity.start(HlcSettingsActivity.this, birthdayContacts);
                } else {
                    ScreenMetrics.showToast(HlcSettingsActivity.this, getString(ResourceIds.noContactIncludeBirthday), 1, 17);
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                loadContacts((Void[]) params);
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                onContactsLoaded((Void) result);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The indicator shown here is dismissed in onContactsLoaded before the result is
                // acted on.
                ProgressIndicator.show(HlcSettingsActivity.this);
            }
        }.execute(new Void[0]);
    }

    /**
     * Offers an app restart after settings that need one; only the positive button (-1) restarts,
     * any other dismissal leaves this screen open.
     */
    private void showExitDialog() {
        DialogHelper.showSimpleAlert(this, 0, DrawableRes.ic_launcher,
                ResourceIds.notice, ResourceIds.quitAndRestartApp, ResourceIds.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == -1) {
                    CursorUtils.restartApp(HlcSettingsActivity.this);
                }
            }
        }, null);
    }

    /**
     * Package-private because DailyNotificationDialogListener calls it after saving. Walks entries
     * 0 to 4 of selected against kindResIds and joins the labels of the selected ones with '|';
     * for example {false, true, true, true, true, false} gives the alternativeHoliday,
     * anniversary, jeolgi and withoutSohn1 strings joined by '|'. With none selected summary stays
     * null, which clears the text.
     */
    final void updateDailyNotificationSummary(RelativeLayout cell, boolean[] selected) {
        StringBuilder summaryBuilder = null;
        int[] kindResIds = new int[] {
                ResourceIds.event,
                ResourceIds.alternativeHoliday,
                ResourceIds.anniversary,
                ResourceIds.jeolgi,
                ResourceIds.withoutSohn1
        };
        String summary = null;
        for (int i = 0; i < 5; i++) {
            if (selected[i]) {
                if (summaryBuilder == null) {
                    summaryBuilder = new StringBuilder();
                } else {
                    summaryBuilder.append('|');
                }
                summaryBuilder.append(ResourceHelper.getString(kindResIds[i]));
            }
        }
        if (summaryBuilder != null) {
            summary = summaryBuilder.toString();
        }
        ((TextView) cell.getChildAt(2)).setText(summary);
    }

    private void setupToolbar() {
        // The toolbar's clicks go to navigationClickListener, so its back arrow applies the same
        // exit check as the back key.
        ToolbarBuilder toolbar = new ToolbarBuilder(this, (ViewGroup) findViewById(ViewIds.lytMain), navigationClickListener);
        toolbar.setTitle(ResourceIds.settings2);
        toolbar.setLeftImage(DrawableRes.icons8_arrow_pointing_left);
    }

    /**
     * A period of 0 means use the stored one, whose default is 1. The value is looked up in
     * ResourceTables.stepValues and the label at the matching index is appended in black after a
     * dash as HTML; if no step matches, only the base text is returned. For example, if
     * stepValues[2] equals the period, periodTexts[2] is appended.
     */
    private String getLunarDayPeriodText(int period) {
        if (period == 0) {
            period = PrefsUtils.getInt("96444264443", 1);
        }
        String periodText = null;
        String[] periodTexts = ResourceHelper.getStringArray(SolarTermIds.lunarday_display_period);
        for (int i = 0; i < ResourceTables.stepValues.length; i++) {
            if (period == ResourceTables.stepValues[i]) {
                periodText = periodTexts[i];
                break;
            }
        }

        if (periodText == null) {
            return ResourceHelper.getString(ResourceIds.showLunarDayOnCalendar);
        } else {
            return ResourceHelper.getString(ResourceIds.showLunarDayOnCalendar) +
                            " <font color=#000000> - " + periodText + "</font>";
        }
    }

    /**
     * Resolves both resource ids to strings, then binds through bindTableCell.
     */
    private RelativeLayout createTableCell(int layoutId, int backgroundResId, int titleResId, int commentResId) {
        return bindTableCell(layoutId, backgroundResId, ResourceHelper.getString(titleResId),
                ResourceHelper.getString(commentResId));
    }

    /**
     * Finds the cell by id, sets its row background and title, and renders the comment as HTML
     * only when one is given; a null comment keeps whatever text the view already has. Returns the
     * cell so callers can reach children by index, where the switch cells use child 0 as the
     * switch image and child 2 as the text their handlers rewrite.
     */
    private RelativeLayout bindTableCell(int layoutId, int backgroundResId, String title, String comment) {
        RelativeLayout cell = (RelativeLayout) findViewById(layoutId);
        cell.setBackgroundResource(backgroundResId);
        ((TextView) cell.findViewById(ViewIds.txtTitle)).setText(title);
        if (comment != null) {
            ((TextView) cell.findViewById(ViewIds.txtComment)).setText(Html.fromHtml(comment));
        }
        return cell;
    }

    /**
     * Opens the backup screen under request code 13, which onActivityResult passes to the base
     * class.
     */
    private void setupBackupCell() {
        RelativeLayout cell = createTableCell(ViewIds.backupRestoreTableCellLayout, DrawableRes.tableview_single_drawable,
                ResourceIds.backupRestore, ResourceIds.backupRestoreWithSDCard);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HlcSettingsActivity.this, HlcBackupActivity.class);
                AppIntents.startIntentWithResult(HlcSettingsActivity.this, intent, 13,
                        AnimIds.activity_backfadeleftin_open, AnimIds.activity_backfadeleftin_close);
            }
        });
    }

    /**
     * The click listener receives the stored enabled state and the summary view;
     * CalendarBgColorPickListener compares each pick with that state and sets settingsChanged only
     * on a real change.
     */
    private void setupCalendarBgColorCell() {
        boolean colorsEnabled = PrefsUtils.getBoolean("4374124773", false);
        final RelativeLayout cell = bindTableCell(ViewIds.lytTableCellCalendarBgColor,
                DrawableRes.tableview_middle_drawable, getString(ResourceIds.calendarBgColorSet), null);
        final TextView colorText = (TextView) cell.getChildAt(2);

        if (colorsEnabled) {
            colorText.setText(FragmentUtils.buildColorLegend());
        } else {
            colorText.setText(ResourceIds.calendarBgColorNone);
        }

        cell.setOnClickListener(new CalendarBgColorClickListener(this, colorsEnabled, colorText));
    }

    private void setupCalendarStyleCell() {
        // Style 1 highlights the big thumbnail (child 0); any other value highlights the normal
        // one (child 1). The default is 1.
        int styleMode = PrefsUtils.getInt("55748999055", 1);

        RelativeLayout layoutCell = bindTableCell(ViewIds.lytTableCellCalendarStyle, DrawableRes.tableview_top_drawable,
                ResourceHelper.getString(ResourceIds.calendarStyle), null);
        final ImageView imgViewNormal = (ImageView) layoutCell.getChildAt(1);
        final ImageView imgViewBig = (ImageView) layoutCell.getChildAt(0);

        if (styleMode == 1) {
            imgViewBig.setBackgroundResource(DrawableRes.shape_tablecell_img_select);
        } else {
            imgViewNormal.setBackgroundResource(DrawableRes.shape_tablecell_img_select);
        }

        imgViewNormal.setImageResource(DrawableRes.monthcal_style_thumb_normal);
        imgViewBig.setImageResource(DrawableRes.monthcal_style_thumb_big);

        layoutCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FragmentUtils.showCalendarStyleDialog(HlcSettingsActivity.this,
                        new FragmentUtils.StyleChangeListener() {
                            @Override
                            public void onStyleChanged(int selectedStyle, boolean isChanged) {
                                // Moves the highlight between the two thumbnails by clearing the
                                // other's background with color 0; only a reported change marks
                                // settingsChanged, so reselecting the current style leaves it
                                // alone.
                                if (selectedStyle == 1) {
                                    imgViewNormal.setBackgroundColor(0);
                                    imgViewBig.setBackgroundResource(DrawableRes.shape_tablecell_img_select);
                                } else {
                                    imgViewNormal.setBackgroundResource(DrawableRes.shape_tablecell_img_select);
                                    imgViewBig.setBackgroundColor(0);
                                }

                                if (isChanged) {
                                    settingsChanged = true;
                                }
                            }
                        });

            }
        });
    }

    /**
     * Importing needs two consents in order: the READ_CONTACTS runtime permission, then an in-app
     * agreement stored as a preference flag; only then does the import start.
     */
    private void setupBirthdayCell() {
        RelativeLayout cell = createTableCell(ViewIds.birthdayTableCellLayout, DrawableRes.tableview_single_drawable,
                ResourceIds.contactBirthdayAndAnniversary, ResourceIds.importContactBirthdayAndAnniversary);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] permissions = {Manifest.permission.READ_CONTACTS};
                if (!AppIntents.hasAllPermissions(HlcSettingsActivity.this, permissions)) {
                    DialogHelper.showSimpleAlert(HlcSettingsActivity.this, 0, DrawableRes.ic_launcher,
                            ResourceIds.permissionSettings, ResourceIds.importContactReadBirthday, ResourceIds.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The answer arrives in onRequestPermissionsResult under
                                    // request code 994, which starts the import only when every
                                    // requested permission was granted.
                                    AppIntents.requestPermissions(HlcSettingsActivity.this, permissions, 994);
                                }
                            }, null);
                    return;
                }
                // This check uses a preference key rather than a platform permission; once the
                // user accepts the alert the flag is stored, so the alert is not shown again.
                if (!AppIntents.isPermissionGranted(HlcSettingsActivity.this, "0746164839833")) {
                    DialogHelper.showSimpleAlert(HlcSettingsActivity.this, 0, DrawableRes.ic_launcher,
                            ResourceIds.permissionSettings, ResourceIds.importContactReadBirthday, ResourceIds.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PrefsUtils.putBoolean("0746164839833", true);
                                    importBirthdayContacts();
                                }
                            }, null);
                    return;
                }
                importBirthdayContacts();
            }
        });
    }

    private void setupFontCell() {
        // The stored font value is an index into fontNames, default 3, used both for the label and
        // for the dialog's preselected row.
        int fontSetting = PrefsUtils.getInt("33410391863", 3);
        final RelativeLayout cell = bindTableCell(ViewIds.lytTableCellFontSettings, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.fontSettings), null);
        final String[] fontLabels = ResourceHelper.getStringArray(SolarTermIds.fontNames);
        ((TextView) cell.getChildAt(2)).setText(fontLabels[fontSetting]);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fontSetting is read again on each tap, so the dialog preselects and compares
                // against the last saved font.
                final int fontSetting = PrefsUtils.getInt("33410391863", 3);
                DialogHelper.showSingleChoiceRes(HlcSettingsActivity.this, DrawableRes.icons8_thicken_text_filled,
                        ResourceIds.fontSettings, SolarTermIds.fontNames, fontSetting, ResourceIds.ok,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Negative which values are button ids; a row equal to the saved
                                // font changes nothing, so settingsChanged is set only for a real
                                // change.
                                if (which >= 0 && which != fontSetting) {
                                    PrefsUtils.putInt("33410391863", which);
                                    ((TextView) cell.getChildAt(2)).setText(fontLabels[which]);
                                    settingsChanged = true;
                                }
                            }
                        }, ResourceIds.cancel, null);
            }
        });
    }

    private void setupGuideCell() {
        RelativeLayout cell = createTableCell(ViewIds.setting_guide_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.setting_guide, ResourceIds.setting_guide_comment);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked before opening the page; without a connection an alert is shown and
                // nothing opens.
                if (!CursorUtils.isNetworkConnected(HlcSettingsActivity.this)) {
                    DialogHelper.showSimpleAlert(HlcSettingsActivity.this, 0, DrawableRes.ic_launcher,
                            ResourceIds.notice, ResourceIds.plzCheckUrNetworkConnection, ResourceIds.close, null, null);
                    return;
                }
                HlcWebActivity.start(HlcSettingsActivity.this, getString(ResourceIds.setting_guide),
                        getString(ResourceIds.nCafeHelpUrl));
            }
        });
    }

    private void setupMailCell() {
        RelativeLayout cell = createTableCell(ViewIds.setting_mail_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.setting_contactus, ResourceIds.setting_contactus_comment);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendContactMail(HlcSettingsActivity.this);
            }
        });
    }

    private void setupOpenSourceCell() {
        RelativeLayout cell = createTableCell(ViewIds.setting_opensource_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.setting_opensource, 0);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenSourceLicenses.show(HlcSettingsActivity.this);
            }
        });
    }

    private void setupOtherAppCell() {
        RelativeLayout cell = createTableCell(ViewIds.setting_otherapp_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.setting_otherapp, ResourceIds.setting_otherapp_comment);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names and packages arrays are picked by language (Korean or not) and by
                // whether this is a Google build, giving four possible pairs.
                int labelsArrayResId;
                int packagesArrayResId;
                if (LocaleUtils.isKorean()) {
                    boolean isGoogleBuild = BuildFlavor.isGoogleBuild();
                    labelsArrayResId = isGoogleBuild ? SolarTermIds.other_app_names_google_ko : SolarTermIds.other_app_names_ko;
                    packagesArrayResId = isGoogleBuild ? SolarTermIds.other_app_pkgs_google_ko : SolarTermIds.other_app_pkgs_ko;
                } else {
                    boolean isGoogleBuild = BuildFlavor.isGoogleBuild();
                    labelsArrayResId = isGoogleBuild ? SolarTermIds.other_app_names_google_en : SolarTermIds.other_app_names_en;
                    packagesArrayResId = isGoogleBuild ? SolarTermIds.other_app_pkgs_google_en : SolarTermIds.other_app_pkgs_en;
                }
                final String[] appNames = ResourceHelper.getStringArray(labelsArrayResId);
                final String[] appPackages = ResourceHelper.getStringArray(packagesArrayResId);
                DialogHelper.showItemsDialogRes(HlcSettingsActivity.this, 0, 0, ResourceIds.setting_otherapp,
                        appNames, ResourceIds.cancel, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which >= 0) {
                                    // The tapped row index selects the store page to open from
                                    // this fixed four-entry list.
                                    String[] storeUrls = {"http://tsto.re/0000715577", "http://tsto.re/0000703283",
                                            "http://tsto.re/0000672534", "http://tsto.re/0000672727"};
                                    AppIntents.openUrl(HlcSettingsActivity.this, storeUrls[which]);
                                }
                            }
                        });
            }
        });
    }

    private void setupPermissionCell() {
        RelativeLayout cell = createTableCell(ViewIds.setting_permission_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.PermissionsSettings, ResourceIds.permissionsGuideSettings);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the permission guide under request code 996, whose result
                // onActivityResult ignores.
                HlcPermissionGuideActivity.start(HlcSettingsActivity.this, 1, 996);
            }
        });
    }

    private void setupProVersionCell() {
        // Hidden in Google builds; otherwise shown with a tap handler only when an upgrade is
        // available, and hidden again when it is not.
        if (BuildFlavor.isGoogleBuild()) {
            findViewById(ViewIds.setting_proversion_tablecell_layout).setVisibility(View.GONE);
        } else {
            RelativeLayout cell = createTableCell(ViewIds.setting_proversion_tablecell_layout, DrawableRes.tableview_middle_drawable,
                    ResourceIds.setting_prover, ResourceIds.setting_prover_comment);
            if (BuildFlavor.isUpgradeAvailable()) {
                cell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.showSimpleAlert(HlcSettingsActivity.this, 0, DrawableRes.ic_launcher,
                                ResourceIds.setting_prover, ResourceIds.setting_prover_guide, ResourceIds.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        StoreLinks.openPlusAppPageAlt(HlcSettingsActivity.this);
                                    }
                                }, null);
                    }
                });
            } else {
                cell.setVisibility(View.GONE);
            }
        }
    }

    private void setupRecommendCell() {
        RelativeLayout cell = createTableCell(ViewIds.setting_recommend_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.setting_recommend, ResourceIds.setting_recommend_comment);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList messages = new ArrayList(1);
                StringBuilder messageBuilder = new StringBuilder();
                // The shared link comes from StoreLinks by flavor, getPlayStoreUrl for pro and
                // getTstoreUrl otherwise, and follows the recommend text after a newline and a
                // space as one plain-text message.
                String storeUrl = BuildFlavor.isPro() ? StoreLinks.getPlayStoreUrl() : StoreLinks.getTstoreUrl();
                messageBuilder.append(ResourceHelper.getString(ResourceIds.setting_recommend_message));
                messageBuilder.append("\n ");
                messageBuilder.append(storeUrl);
                messages.add(messageBuilder.toString());
                AppIntents.shareTexts(HlcSettingsActivity.this, getString(ResourceIds.textPlain),
                        ResourceHelper.getString(ResourceIds.share2), messages);
            }
        });
    }

    private void setupRateCell() {
        RelativeLayout cell = createTableCell(ViewIds.setting_review_tablecell_layout, DrawableRes.tableview_middle_drawable,
                ResourceIds.setting_rate, ResourceIds.setting_rate_comment);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showSimpleAlert(HlcSettingsActivity.this, 0, DrawableRes.ic_launcher,
                        ResourceIds.setting_rate, ResourceIds.setting_rate_guide, ResourceIds.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After the guide is confirmed, opens the store page matching the
                                // build flavor.
                                if (BuildFlavor.isPro()) {
                                    StoreLinks.openPlusAppPage(HlcSettingsActivity.this);
                                } else {
                                    StoreLinks.openHlcAppPage(HlcSettingsActivity.this);
                                }
                            }
                        }, null);
            }
        });
    }

    /**
     * Only stores the flag and flips the icon; it sets no settingsChanged, because onBackPressed
     * and the toolbar handler compare against statusTitleColorSaved.
     */
    private void setupStatusBarTitleColorCell() {
        boolean statusTitleColor = PrefsUtils.getBoolean("33410391855", false);
        RelativeLayout layoutCell = bindTableCell(ViewIds.lytTableCellStatusBarTitleColorSettings, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.statusTitleColorSettings),
                ResourceHelper.getString(ResourceIds.statusTitleColorDescSettings));
        final ImageView indicator = (ImageView) layoutCell.getChildAt(0);
        indicator.setImageResource(statusTitleColor ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        layoutCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("33410391855", false);
                PrefsUtils.putBoolean("33410391855", !checked);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
            }
        });
    }

    private void setupTermsCell() {
        RelativeLayout cell = createTableCell(ViewIds.setting_terms_tablecell_layout, DrawableRes.tableview_bottom_drawable,
                ResourceIds.setting_privacy_terms, ResourceIds.setting_privacy_terms_desc);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showListDialogRes(HlcSettingsActivity.this, 0, DrawableRes.ic_launcher,
                        ResourceIds.setting_privacy_terms, SolarTermIds.PrivacyPolicyTermsConds, ResourceIds.close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Network is checked before the row is looked at, so offline any
                                // row shows the alert.
                                if (!CursorUtils.isNetworkConnected(HlcSettingsActivity.this)) {
                                    DialogHelper.showSimpleAlert(HlcSettingsActivity.this, 0, DrawableRes.ic_launcher,
                                            ResourceIds.notice, ResourceIds.plzCheckUrNetworkConnection, ResourceIds.close, null, null);
                                    return;
                                }
                                // Row 0 opens the privacy policy and row 1 the terms; any other
                                // row returns without opening anything.
                                if (which != 0) {
                                    if (which == 1) {
                                        HlcWebActivity.startWithOptions(HlcSettingsActivity.this,
                                                getString(ResourceIds.setting_terms_and_conditions),
                                                getString(ResourceIds.nCafeTermsConsUrl), false);
                                        return;
                                    }
                                    return;
                                }
                                HlcWebActivity.startWithOptions(HlcSettingsActivity.this,
                                        getString(ResourceIds.setting_privacy_policy),
                                        getString(ResourceIds.nCafePrivacyPolicyUrl), false);
                            }
                        });
            }
        });
    }

    /**
     * Builds an HTML description such as <b>VX</b> <small>(PY)</small> followed by the store name,
     * where X is versionInfo[0], Y is versionInfo[1] and P marks a pro build (F otherwise).
     */
    private void setupVersionCell() {
        String[] versionInfo = CursorUtils.getAppVersion(this);
        String buildType = BuildFlavor.isPro() ? "P" : "F";
        String description = String.format("<b>V%s</b> <small>(%s%s)</small> %s",
                versionInfo[0], buildType, versionInfo[1], "Onestore");
        bindTableCell(ViewIds.setting_version_tablecell_layout, DrawableRes.tableview_top_drawable,
                ResourceHelper.getString(ResourceIds.setting_version_information), description)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new VersionInfoDialog(HlcSettingsActivity.this).show();
                    }
                });
    }

    private void setupPlaceholder() {
    }

    /**
     * Notification bar date toggle; unlike the calendar toggles, it changes the preference only
     * after the notification action.
     */
    private void setupNotibarCell() {
        RelativeLayout cell = createTableCell(ViewIds.lytTableCellNotibarSettings, DrawableRes.tableview_middle_drawable,
                ResourceIds.notibarSettings, ResourceIds.showDateInfoNotifbar);
        boolean show = PrefsUtils.getBoolean("알림바날짜표시", false);
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(show ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("알림바날짜표시", false);
                if (checked) {
                    // Turning off cancels the notification first, then stores false.
                    CalendarNotifier.cancelNotifications(HlcSettingsActivity.this);
                    indicator.setImageResource(DrawableRes.btn_switch_off);
                    PrefsUtils.putBoolean("알림바날짜표시", false);
                } else if (CalendarNotifier.showCalendarNotification(HlcSettingsActivity.this)) {
                    HlcRepeatWorkerReceiver.scheduleAfterHour(HlcSettingsActivity.this);
                    indicator.setImageResource(DrawableRes.btn_switch_on);
                    PrefsUtils.putBoolean("알림바날짜표시", true);
                }
            }
        });
    }

    /**
     * Same toggle pattern, defaulting to on.
     */
    private void setupJeolgiCell() {
        boolean show = PrefsUtils.getBoolean("월별목록_24절기표시", true);
        RelativeLayout cell = bindTableCell(ViewIds.lytTableCellCalendarJeolgi, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.display24JEOLGI), ResourceHelper.getString(ResourceIds.display24JEOLGIComment));
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(show ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("월별목록_24절기표시", true);
                PrefsUtils.putBoolean("월별목록_24절기표시", !checked);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                app.putExtra("26000361315135503", true);
                WidgetUpdater.refreshCalendar(app);
            }
        });
    }

    /**
     * The ganji toggle also controls the dependent hanja cell, which is rebuilt or hidden on every
     * tap and once at setup.
     */
    private void setupGanjiCell() {
        boolean show = PrefsUtils.getBoolean("월별목록_간지표시", false);
        RelativeLayout cell = bindTableCell(ViewIds.lytTableCellCalendarGanji, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayGANJI), ResourceHelper.getString(ResourceIds.displayGANJIComment));
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(show ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("월별목록_간지표시", false);
                boolean newState = !checked;
                PrefsUtils.putBoolean("월별목록_간지표시", newState);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                // Called with the new state so the hanja cell appears with fresh text and a fresh
                // listener, or is hidden.
                setupGanjiHanjaCell(newState);
                app.putExtra("26000361315135507", true);
                WidgetUpdater.refreshCalendar(app);
            }
        });
        setupGanjiHanjaCell(show);
    }

    /**
     * When ganji is shown, binds the hanja cell with an example built from
     * GanjiCalendar.ganjiStrings for LunarCalendar's current year, month and day: the hanja flag
     * picks entries 1 and 3, otherwise 0 and 2, formatted as label: <b>a</b>.b. When ganji is off,
     * the cell is only hidden.
     */
    private void setupGanjiHanjaCell(boolean ganjiEnabled) {
        RelativeLayout hanjaCell;
        if (ganjiEnabled) {
            String[] ganjiTexts = GanjiCalendar.ganjiStrings(LunarCalendar.year, LunarCalendar.month, LunarCalendar.day);
            final String ganjiLabel = ResourceHelper.getString(ResourceIds.ex);
            final boolean showHanja = PrefsUtils.getBoolean("391464236", false);
            String hanjaText = showHanja
                    ? ganjiLabel + ": <b>" + ganjiTexts[1] + "</b>." + ganjiTexts[3]
                    : ganjiLabel + ": <b>" + ganjiTexts[0] + "</b>." + ganjiTexts[2];
            hanjaCell = bindTableCell(ViewIds.lytTableCellCalendarGanjiHanja, DrawableRes.tableview_middle_drawable,
                    ResourceHelper.getString(ResourceIds.displayGANJIasHANJA), hanjaText);
            hanjaCell.setVisibility(View.VISIBLE);
            final ImageView indicator = (ImageView) hanjaCell.getChildAt(0);
            indicator.setImageResource(showHanja ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
            final RelativeLayout cell = hanjaCell;
            // Each call replaces the listener, so repeated ganji toggles do not stack handlers.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = PrefsUtils.getBoolean("391464236", false);
                    boolean newState = !checked;
                    PrefsUtils.putBoolean("391464236", newState);
                    indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                    // Rebuilds the same example text as at setup for the new state, reusing the
                    // captured ganji strings.
                    String hanjaText = ganjiLabel + ": <b>" + (newState ? ganjiTexts[1] + "</b>." + ganjiTexts[3] : ganjiTexts[0] + "</b>." + ganjiTexts[2]);
                    ((TextView) cell.getChildAt(2)).setText(Html.fromHtml(hanjaText));
                    app.putExtra("26000361315135501", true);
                    WidgetUpdater.refreshCalendar(app);
                }
            });
        } else {
            hanjaCell = (RelativeLayout) findViewById(ViewIds.lytTableCellCalendarGanjiHanja);
            hanjaCell.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle pattern, defaulting to on.
     */
    private void setupAnniversaryCell() {
        boolean show = PrefsUtils.getBoolean("월별목록_기념일표시", true);
        RelativeLayout cell = bindTableCell(ViewIds.lytTableCellCalendarAnniversary, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayAnniversary), ResourceHelper.getString(ResourceIds.displayAnniversaryComment));
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(show ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("월별목록_기념일표시", true);
                PrefsUtils.putBoolean("월별목록_기념일표시", !checked);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                app.putExtra("26000361315135502", true);
                WidgetUpdater.refreshCalendar(app);
            }
        });
    }

    /**
     * Same toggle pattern, defaulting to off.
     */
    private void setupMoonphaseCell() {
        boolean show = PrefsUtils.getBoolean("월별목록_달위상표시", false);
        RelativeLayout cell = bindTableCell(ViewIds.lytTableCellCalendarMoonphase, DrawableRes.tableview_middle_drawable,
                ResourceHelper.getString(ResourceIds.displayMOON), ResourceHelper.getString(ResourceIds.displayMOONComment));
        final ImageView indicator = (ImageView) cell.getChildAt(0);
        indicator.setImageResource(show ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = PrefsUtils.getBoolean("월별목록_달위상표시", false);
                PrefsUtils.putBoolean("월별목록_달위상표시", !checked);
                indicator.setImageResource(checked ? DrawableRes.btn_switch_off : DrawableRes.btn_switch_on);
                app.putExtra("26000361315135508", true);
                WidgetUpdater.refreshCalendar(app);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the closing animation after every finish, including those from onActivityResult
        // and the exit handling.
        overridePendingTransition(AnimIds.activity_frontfaderightout_open, AnimIds.activity_frontfaderightout_close);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An exit request from any child screen takes precedence over the request code: the app
        // exits and nothing else is processed.
        if (data != null && data.getBooleanExtra("com.valdarex.hlcfree.exitApp", false)) {
            exitApp();
            return;
        }

        switch (requestCode) {
            case 11:
                // Request 11 forwards a month pick to the caller and closes.
                if (resultCode == RESULT_OK && data != null) {
                    int month = data.getIntExtra(CategorySettingsFragment.EXTRA_MONTH, 0);
                    // Only a positive month forwards the result; 0, the default when the extra is
                    // missing, keeps this screen open.
                    if (month > 0) {
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }
                return;
            case 14:
                // Passcode lock was set up
                if (resultCode == RESULT_OK) {
                    RelativeLayout cell = (RelativeLayout) findViewById(ViewIds.lytTableCellLockSettings);
                    ImageView indicator = (ImageView) cell.getChildAt(0);
                    indicator.setImageResource(DrawableRes.btn_switch_on);
                    ((TextView) cell.getChildAt(2)).setText(ResourceIds.passcode);
                }
                return;
            case 17:
                // Copies three extras into a fresh result intent and closes, so the caller
                // receives only these values.
                if (resultCode == RESULT_OK) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("495331019235", data.getBooleanExtra("495331019235", false));
                    resultIntent.putExtra("495331019236", data.getIntExtra("495331019236", 0));
                    resultIntent.putExtra("495331019237", data.getIntExtra("495331019237", 0));
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
                return;
            // A result under request code 994 runs the contact import.
            case 994:
                importBirthdayContacts();
                return;
            // The permission guide's result needs no action and is not passed to the base class.
            case 996:
                return;
            default:
                // Request codes not listed, such as 13 from the backup screen, go to the base
                // class.
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // The status title color change is detected here by comparing with the snapshot taken in
        // onCreate.
        boolean newStatusColor = PrefsUtils.getBoolean("33410391855", false);
        if (statusTitleColorSaved != newStatusColor) {
            settingsChanged = true;
        }
        if (settingsChanged) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // introShown comes from the base class; when it is true, no layout or cells are set up.
        if (!introShown) {
            // Closes at once when app reports it is shutting down, before any view is built.
            if (app.isShuttingDown()) {
                finish();
                return;
            }

            Intent intent = getIntent();
            setContentView(LayoutIds.settings_activity);
            // Must exist before setupLockCell runs, and statusTitleColorSaved must be read before
            // any toggle can change that preference.
            preferences = new CkyCryptPreference(this);
            statusTitleColorSaved = PrefsUtils.getBoolean("33410391855", false);
            setupToolbar();
            setupPlaceholder();
            setupNotibarCell();
            setupDailyNotificationCell();
            setupLockCell();
            setupStatusBarTitleColorCell();
            setupFontCell();
            setupWidgetTransparentCell();
            setupCalendarStyleCell();
            setupCalendarBgColorCell();
            setupScheduleCell();
            // Also sets up the dependent hanja cell, so it needs no separate call.
            setupGanjiCell();
            setupAnniversaryCell();
            setupJeolgiCell();
            setupZodiacCell();
            setupMoonphaseCell();
            setupWithoutSohnCell();
            setupSambokCell();
            setupEasterCell();
            setupLunarDayCell();
            setupMonthNumberCell();
            setupBirthdayCell();
            setupBackupCell();
            setupVersionCell();
            setupPermissionCell();
            setupGuideCell();
            setupMailCell();
            setupRateCell();
            setupProVersionCell();
            setupRecommendCell();
            setupOtherAppCell();
            setupOpenSourceCell();
            setupTermsCell();
            AdManager.loadBannerThrottled(this, ViewIds.adLayout, 12000L);
            // When the launching intent asks for it, scrolls to the calendar group; the scroll is
            // posted so it runs after layout, when getTop returns the group's real position.
            if (intent != null && intent.getBooleanExtra("04352193736", false)) {
                final ScrollView scrollView = (ScrollView) findViewById(ViewIds.scrollView);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        View calendarGroup = findViewById(ViewIds.lytGroupCalendar);
                        scrollView.scrollTo(0, calendarGroup.getTop());
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the contact list and removes the banner before the base class tears down.
        birthdayContacts = null;
        AdManager.removeBanner(this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 994:
                // 0 is PackageManager.PERMISSION_GRANTED; any other result shows the denial alert
                // and skips the import.
                for (int grantResult : grantResults) {
                    if (grantResult != 0) {
                        DialogHelper.showSimpleAlert(this, 0, DrawableRes.ic_launcher,
                                ResourceIds.notice, ResourceIds.importContactReadBirthdayDenied, ResourceIds.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, null);
                        return;
                    }
                }
                if (requestCode != 994) {
                    return;
                }
                importBirthdayContacts();
                return;
            default:
                // Other request codes go to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }
}
