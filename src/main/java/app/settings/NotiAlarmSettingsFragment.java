/*
 * Builds the notification and alarm settings screen from four table rows: a notification-bar
 * switch, a daily-notification multi-choice, a voice alarm volume choice and a voice alarm repeat
 * choice. Each row's current value is read from preferences at setup, and tapping a row either
 * toggles the switch here or hands off to a listener class that opens a dialog. Those listeners
 * read and write the package-visible voiceVolumeIndex and voiceLoopIndex fields and call
 * refreshDailyNotificationSummary, so the fragment holds the state all the dialogs share.
 */
package app.settings;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdarex.hlc.svc.etc.HlcRepeatWorkerReceiver;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;

import alert.AlertBuilder;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.notify.CalendarNotifier;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.util.SpeechHelper;

/**
 * 앱 알림 및 알람 설정 Fragment
 */
public class NotiAlarmSettingsFragment extends BaseSettingsFragment {

    /**
     * Selected position in the volume list, loaded from preferences with default 2 and updated by
     * the volume dialog's choice listener.
     */
    int voiceVolumeIndex;
    /**
     * Zero-based repeat choice; the spoken count and the summary use it plus one, so the default 0
     * reads as repeat 1.
     */
    int voiceLoopIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before setupToolbar and the row setups, which all look views up
        // through it; when initialized is already true the method returns null without setting up
        // any row.
        rootView = inflater.inflate(LayoutIds.settings_notialarm_fragment, container, false);
        if (initialized) return null;

        setupToolbar(ResourceIds.notiAndAlarmSettings);

        setupNotibarSettings();
        setupDailyNotification();
        setupVoiceVolume();
        setupVoiceLoop();

        return rootView;
    }

    private void setupNotibarSettings() {
        RelativeLayout lytNotibarSettings = this.addRow(ViewIds.lytTableCellNotibarSettings, DrawableRes.tableview_top_drawable,
                ResourceIds.notibarSettings, ResourceIds.showDateInfoNotifbar);

        final boolean bShowNotibarFlag = PrefsUtils.getBoolean("알림바날짜표시", false);
        // Relies on the switch image being the row's first child.
        final ImageView imgSwitch = (ImageView) lytNotibarSettings.getChildAt(0);
        imgSwitch.setImageResource(bShowNotibarFlag ? DrawableRes.btn_switch_on : DrawableRes.btn_switch_off);

        lytNotibarSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-read on every tap rather than using the value captured at setup, so repeated
                // taps toggle from the current saved state.
                final boolean bShowNotibarFlag = PrefsUtils.getBoolean("알림바날짜표시", false);
                if (bShowNotibarFlag) {
                    CalendarNotifier.cancelNotifications(activity);

                    imgSwitch.setImageResource(DrawableRes.btn_switch_off);
                    PrefsUtils.putBoolean("알림바날짜표시", false);
                    return;
                }

                // Before API 33 no runtime notification permission is needed, so the switch can
                // turn on at once.
                boolean can = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;

                if (!can) {
                    // requestPermission() returns whether it may proceed now; the first runnable runs on
                    // grant and the second on refusal, which shows a guide dialog.
                    can = HlcViewPagerActivity.getInstance().getNotificationPermission().requestPermission(new Runnable() {
                        @Override
                        public void run() {
                            if (CalendarNotifier.showCalendarNotification(activity)) {
                                HlcRepeatWorkerReceiver.scheduleAfterHour(activity);
                                imgSwitch.setImageResource(DrawableRes.btn_switch_on);
                                PrefsUtils.putBoolean("알림바날짜표시", true);
                            }
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            new AlertBuilder.DialogBuilder(activity)
                                    .title(ResourceIds.permissionsGuideSettings)
                                    .content(ResourceIds.regNotibarPermissionGuide)
                                    .positiveText(ResourceIds.ok)
                                    .show();
                        }
                    });
                }

                if (can) {
                    // The switch and preference change only when the notification was shown;
                    // otherwise the row stays off. The grant callback above repeats these steps
                    // for when permission arrives later.
                    if (CalendarNotifier.showCalendarNotification(activity)) {
                        HlcRepeatWorkerReceiver.scheduleAfterHour(activity);
                        imgSwitch.setImageResource(DrawableRes.btn_switch_on);
                        PrefsUtils.putBoolean("알림바날짜표시", true);
                    }
                }
            }
        });
    }

    private void setupDailyNotification() {
        int from = PrefsUtils.getInt("094615902", 54);
        // Decodes the saved mask into one flag per dialog item using the same bits the dialog
        // listener writes; this array is shared with the click and dialog listeners.
        final boolean[] selectedFlags = {
            (from & 1) == 1,
            (from & 2) == 2,
            (from & 4) == 4,
            (from & 16) == 16,
            (from & 32) == 32,
            (from & 64) == 64,
        };

        RelativeLayout lytDailyNotificationSettings = this.initRow(ViewIds.lytTableCellDailyNotificationSettings, DrawableRes.tableview_bottom_drawable,
                ResourceHelper.getString(ResourceIds.dailyNotificationSettings), null);
        // initRow was given a null comment, so the summary text is written only here, as the
        // joined names of checked items.
        refreshDailyNotificationSummary(lytDailyNotificationSettings, selectedFlags);

        /* 클릭 이벤트 리스너 */
        lytDailyNotificationSettings.setOnClickListener(
                new DailyNotificationClickListener(this, selectedFlags, from, lytDailyNotificationSettings));
    }

    /**
     * Rebuilds the row summary from the flags, taking names from a string array indexed the same
     * way; with nothing checked the buffer stays null and the summary is cleared.
     */
    final void refreshDailyNotificationSummary(RelativeLayout lytDailyNotificationSettings,
                                         boolean[] selectedFlags) {
        final String[] selectItems = ResourceHelper.getStringArray(SolarTermIds.dailyNotificationSettingComment);

        StringBuilder buffer = null;
        // Checked items are joined with '|', for example "A|C".
        for (int i=0; i < selectedFlags.length; i++) {
            if (selectedFlags[i]) {
                if (buffer == null) buffer = new StringBuilder();
                else buffer.append('|');

                buffer.append(selectItems[i]);
            }
        }

        // Assumes the summary text is the row's third child.
        final TextView txtComment = (TextView) lytDailyNotificationSettings.getChildAt(2);
        txtComment.setText(buffer == null ? null : buffer.toString());
    }

    private void setupVoiceVolume() {
        final SpeechHelper speech = SpeechHelper.obtain(activity);
        final String[] voiceVolumes = ResourceHelper.getStringArray(SolarTermIds.voiceVolumes);

        voiceVolumeIndex = PrefsUtils.getInt("6825163574", 2);

        RelativeLayout lytVoiceAlarmVolumeSettings = this.initRow(ViewIds.lytTableCellVoiceAlarmVolumeSettings, DrawableRes.tableview_top_drawable,
                getString(ResourceIds.voiceAlarmVolumeSize), voiceVolumes[voiceVolumeIndex]);

        lytVoiceAlarmVolumeSettings.setOnClickListener(
                new VoiceVolumeClickListener(this, voiceVolumes, speech, lytVoiceAlarmVolumeSettings));
    }

    private void setupVoiceLoop() {
        final SpeechHelper speech = SpeechHelper.obtain(activity);
        voiceLoopIndex = PrefsUtils.getInt("6825163575", 0);

        RelativeLayout lytVoiceAlarmLoopSettings = this.initRow(ViewIds.lytTableCellVoiceAlarmLoopSettings, DrawableRes.tableview_bottom_drawable,
                getString(ResourceIds.numOfRepeatOfVoiceAlarm), getString(ResourceIds.repeat) + " : " + (voiceLoopIndex+1));

        lytVoiceAlarmLoopSettings.setOnClickListener(
                new VoiceLoopClickListener(this, speech, lytVoiceAlarmLoopSettings));
    }

    @Override
    public void onDestroy() {
        // Releases the speech helper obtained by the volume and repeat setups, which the dialog
        // listeners use for previews while the screen is open.
        SpeechHelper.release();
        super.onDestroy();
    }
}
