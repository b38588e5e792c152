/*
 * Shows a full-screen alarm for one calendar event, driven by an intent that carries a
 * notification id, an event id and flags for sound, vibration and voice. onCreate first sets up
 * the app's shared resources, calendar and database state. It then cancels the notification that
 * started it, loads the event and fills the popup, and starts the flagged effects: a looping alarm
 * sound, a vibration waveform and the spoken title. Sound and vibration end through
 * stopAlarmEffects, which runs on any click, from a 55-second timer, or on destroy. Snooze options
 * carry their interval as a tag; snooze schedules an AlarmEvent at now plus that interval and then
 * closes the popup.
 */
package com.valdarex.hlc.svc.misc;

import alarm.AlarmEvent;
import alarm.CalendarEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.calendar.cache.CalendarData;
import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;
import app.notify.CalendarNotifier;
import app.store.Category;
import app.store.CategoryCache;
import app.util.CursorUtils;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.util.SpeechHelper;

import screen.ScreenMetrics;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.etc.HlcCancelNotificationReceiver;
import app.toast.ToastHelper;
import db.DatabaseHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HlcAlarmViewActivity extends Activity implements View.OnClickListener {

	/**
	 * Loaded in onCreate from the intent's event id; its id is reused for the snooze alarm and its
	 * solar date parts for the calendar link and date text.
	 */
	private CalendarEvent alarm;
	/**
	 * Set only when both the intent flag and the event's own voice flag ask for speech, so onPause
	 * can stop it.
	 */
	private SpeechHelper speaker;
	/**
	 * The ringtone, vibrator and timer fields are non-null only while the effect is active;
	 * stopAlarmEffects releases and nulls each.
	 */
	private Vibrator vibrator;
	private Ringtone ringtone;
	private Timer autoDismissTimer;
	/**
	 * The highlighted snooze option, or null until the user taps one; its tag under key -1 holds
	 * the interval in milliseconds.
	 */
	private TextView selectedRemindView;
	
	/**
	 * Each resource is nulled after release, so the second and later calls (click, timer,
	 * onDestroy) find nothing left to stop.
	 */
	private void stopAlarmEffects() {
		if (autoDismissTimer != null) {
			autoDismissTimer.cancel();
			autoDismissTimer = null;
		}
		if (ringtone != null) {
			if (ringtone.isPlaying()) {
				ringtone.stop();
			}
			ringtone = null;
		}
		if (vibrator != null) {
			vibrator.cancel();
			vibrator = null;
		}
	}
	
	/**
	 * Does nothing unless an option is selected and its tag is an Integer.
	 */
	private void snooze() {
		if (selectedRemindView != null) {
			final Object tag = selectedRemindView.getTag(-1);
			if (tag instanceof Integer) {
				// The request code is read from preferences (1000 on first use) and is advanced
				// only after schedule succeeds, so each successful snooze uses a code one above
				// the previous one.
				int alarmReqCode = PrefsUtils.getInt("\uc54c\ub78cREQCODE", 1000);
				int snoozeInterval = (Integer) tag;
				// Example: the 30-minute option holds 1,800,000, so the new alarm fires at the
				// current time plus 1,800,000 ms.
				long snoozeTime = System.currentTimeMillis() + snoozeInterval;
				Calendar alarmCal = Calendar.getInstance();
				alarmCal.setTimeInMillis(snoozeTime);
				AlarmEvent ae = new AlarmEvent(alarm.id, alarmReqCode, snoozeTime);
				ae.isLunar = true;
				boolean added = AlarmEvent.schedule(this, ae);
				// If scheduling fails, no toast is shown, the code is not advanced and the popup
				// stays open.
				if (added) {
					PrefsUtils.putIntWithCommit("\uc54c\ub78cREQCODE", alarmReqCode + 1, true);
					ToastHelper.show(this, getString(ResourceIds.snooze1),
							"[" + selectedRemindView.getText().toString() + "] " + getString(ResourceIds.alarmSounds) + "\n"
							+ new Date(snoozeTime).toLocaleString(), Toast.LENGTH_SHORT);
					// Finishing waits 500 ms, after the toast has been shown.
					selectedRemindView.postDelayed(new Runnable() {
						@Override
						public void run() {
							HlcAlarmViewActivity.this.finish();
						}
					}, 500);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every click silences the alarm first, even one that only selects a snooze option.
		stopAlarmEffects();
		
		final int viewId = v.getId();
		// The content area opens the calendar at the event's solar year, month and day, then
		// closes the popup.
		if (viewId == ViewIds.lytAlarmCtnt) {
			int[] ymd = alarm.solarParts;
			Intent intent = CalendarNotifier.buildIntent(this, 4, ymd[0], ymd[1], ymd[2]);
			startActivity(intent);
			finish();
		} else if (viewId == ViewIds.txtRemind) {
			if (selectedRemindView == null) {
				ToastHelper.showRes(this, 0, ResourceIds.selectSnoozeTime, Toast.LENGTH_LONG);
			} else {
				snooze();
			}
		} else if (viewId == ViewIds.txtClose) {
			finish();
		} else {
			// Any other click comes from the snooze option views registered in onCreate. A second
			// tap on the already selected option snoozes at once, while a tap on a different
			// option moves the highlight to it.
			TextView tv = (TextView) v;
			if (selectedRemindView != null && selectedRemindView == tv) {
				snooze();
			} else {
				if (selectedRemindView != null) {
					selectedRemindView.setSelected(false);
				}
				selectedRemindView = tv;
				selectedRemindView.setSelected(true);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutIds.alarm_noti_popup_activity);
		
		Intent cur = getIntent();
		// The ids default to 0 and the three effect flags to false, so an intent lacking them
		// shows a silent popup.
		int nid = cur.getIntExtra("454623469310", 0);
		int eid = cur.getIntExtra("454623469320", 0);
		boolean sound = cur.getBooleanExtra("454623469321", false);
		boolean vibrate = cur.getBooleanExtra("454623469322", false);
		boolean voice = cur.getBooleanExtra("454623469323", false);
		
		HlcApplication app = HlcApplication.getOrAttachInstance(this);
		// Without the application instance the app is restarted and no part of this popup is set
		// up.
		if (app == null) {
			CursorUtils.restartApp(this);
			return;
		}
		app.setLicenseToken();
		app.setShuttingDown(false);

		// These shared helpers must be initialised before CalendarEvent.loadById and the date
		// formatting below use them.
		PrefsUtils.init(this);
		app.applyTheme(this);

		Resources res = app.getThemedResources();
		LocaleUtils.initFromResources(res);
		ResourceHelper.setResources(res);
		LunarCalendar.initialize(res);
		LunarCalendar.today();
		CalendarData.load();
		DatabaseHelper.open(app);
		CategoryCache.reload();
		CalendarEvent.initColors(app);
		AlarmEvent.initDatabase(app);
		
		// Asks HlcCancelNotificationReceiver to remove the notification whose id is nid.
		Intent cancelIntent = new Intent(this, HlcCancelNotificationReceiver.class);
		cancelIntent.putExtra("60917505", nid);
		cancelIntent.putExtra("60917506", false);
		sendBroadcast(cancelIntent);
		
		alarm = CalendarEvent.loadById(eid);
		// A deleted or unknown event closes the popup and removes its task.
		if (alarm == null) {
			finishAndRemoveTask();
			return;
		}
		
		int[] ymd = alarm.solarParts;
		// The result is used as a 1-based index, so shortDayOfWeekNames is read at dayOfWeek - 1.
		int dayOfWeek = LunarCalendar.dayOfWeek(ymd[0], ymd[1], ymd[2]);

		String dateText;
		// The Korean format takes month, day and weekday; other locales take weekday, the month
		// name from simple_months (index month - 1) and the day.
		if (LocaleUtils.checkKorean(this)) {
			dateText = String.format(Locale.getDefault(),
					getString(ResourceIds._월__일__요일_Fmt), alarm.solarParts[1],
					alarm.solarParts[2], LunarCalendar.shortDayOfWeekNames[dayOfWeek - 1]);
		} else {
			String[] months = res.getStringArray(SolarTermIds.simple_months);
			dateText = String.format(Locale.getDefault(), getString(ResourceIds._s_s_d_Fmt),
					LunarCalendar.shortDayOfWeekNames[dayOfWeek - 1], months[alarm.solarParts[1] - 1],
					alarm.solarParts[2]);
		}

		String desc = dateText + " " + alarm.getDisplayHtml(this);

		LinearLayout lytMain = findViewById(ViewIds.lytAlarmMain);
		RelativeLayout lytCtnt = findViewById(ViewIds.lytAlarmCtnt);
		lytCtnt.setOnClickListener(this);
		findViewById(ViewIds.txtRemind).setOnClickListener(this);
		findViewById(ViewIds.txtClose).setOnClickListener(this);

		TextView txtDay = lytCtnt.findViewById(ViewIds.txtDay);
		TextView txtTitle = lytCtnt.findViewById(ViewIds.txtTitle);
		TextView txtContent = lytCtnt.findViewById(ViewIds.txtContent);

		// The large day number and its colours come from LunarCalendar's static day and dayOfWeek
		// fields.
		txtDay.setText(String.valueOf(LunarCalendar.day));
		txtTitle.setText(Html.fromHtml(res.getString(ResourceIds.alarmNotiTitlePrefix) + alarm.title));
		txtContent.setText(Html.fromHtml(desc));
		Category ctg = CategoryCache.getById(alarm.category);
		if (ctg != null) {
			ScreenMetrics.setTextById(lytCtnt, ViewIds.txtCtg, ctg.title);
		}

		int dayBgId;
		int dayTextColorId;
		// Sunday uses the red circle and text colour, Saturday the blue ones, and every other day
		// gray.
		switch (LunarCalendar.dayOfWeek) {
		case Calendar.SUNDAY:
			dayBgId = DrawableRes.circle_bigday_ltred;
			dayTextColorId = ColorRes.bigDayTextRed;
			break;
		case Calendar.SATURDAY:
			dayBgId = DrawableRes.circle_bigday_ltblue;
			dayTextColorId = ColorRes.bigDayTextBlue;
			break;
		default:
			dayBgId = DrawableRes.circle_bigday_ltgray;
			dayTextColorId = ColorRes.bigDayTextGray;
			break;
		}
		int dayTextColor = res.getColor(dayTextColorId);
		txtDay.setBackgroundResource(dayBgId);
		txtDay.setTextColor(dayTextColor);
		
		// snooze button id and its interval in milliseconds
		int[][] remindIds = {
			{ ViewIds.txtRemind_15MIN, 1000 * 60 * 15 },
			{ ViewIds.txtRemind_30MIN, 1000 * 60 * 30 },
			{ ViewIds.txtRemind_1HOUR, 1000 * 60 * 60 },
			{ ViewIds.txtRemind_2HOUR, 1000 * 60 * 60 * 2 },
			{ ViewIds.txtRemind_3HOUR, 1000 * 60 * 60 * 3 },
			{ ViewIds.txtRemind_4HOUR, 1000 * 60 * 60 * 4 },
			{ ViewIds.txtRemind_6HOUR, 1000 * 60 * 60 * 6 },
			{ ViewIds.txtRemind_12HOUR, 1000 * 60 * 60 * 12 },
			{ ViewIds.txtRemind_1DAY, 1000 * 60 * 60 * 24 },
			{ ViewIds.txtRemind_2DAY, 1000 * 60 * 60 * 24 * 2 }
		};
		// Each option stores its interval under tag key -1, which snooze reads back; the largest,
		// two days, is 172,800,000 ms and still fits in an int.
		for (int[] remind : remindIds) {
			TextView tv = lytMain.findViewById(remind[0]);
			tv.setTag(-1, remind[1]);
			tv.setOnClickListener(this);
		}
		
		boolean requiresTimer = false;
		// The default URI falls back from alarm to ringtone to notification; if all three are
		// null, no sound plays and no timer is needed for it.
		if (sound) {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (uri == null) {
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
				if (uri == null) {
					uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				}
			}
			if (uri != null) {
				ringtone = RingtoneManager.getRingtone(this, uri);
				// USAGE_ALARM makes the ringtone play as alarm audio.
				AudioAttributes audioAttrs = new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_ALARM)
						.build();
				ringtone.setAudioAttributes(audioAttrs);
				// setLooping is only available from API 28; on older versions the ringtone plays
				// once.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
					ringtone.setLooping(true);
				}
                ringtone.play();
                requiresTimer = true;
			}
		}
		
		if (vibrate) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Timings alternate off and on: three 1-second pulses separated by 500 ms
					// gaps, 4.5 s in total, and -1 means no repeat. Older versions vibrate once
					// for 60 s, which the 55-second timer cuts short.
					long[] pattern = { 500, 1000, 500, 1000, 500, 1000 };
					VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, -1);
					vibrator.vibrate(vibrationEffect);
				} else {
					vibrator.vibrate(60000);
				}
                requiresTimer = true;
			}
		}
		
		// stop sound and vibration automatically after 55 seconds
		if (requiresTimer) {
			autoDismissTimer = new Timer();
			autoDismissTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					stopAlarmEffects();
				}
			}, 55000);
		}
		
		// The title is spoken only when the event's voice flag is set. It is spoken at once if the
		// engine is ready, otherwise from onReady.
		if (voice) {
            if (alarm.isVoice()) {
                speaker = SpeechHelper.obtain(this);
                speaker.setListener(new SpeechHelper.SpeechListener() {
                    @Override
                    public void onInitFailed(SpeechHelper helper, int status) {}
                    @Override
                    public void onReady(SpeechHelper helper) {
                        speaker.speak(alarm.title);
                    }
                    @Override
                    public void onSpeechStart(String text) {}
                    @Override
                    public void onSpeechDone(String text) {}
                    @Override
                    public void onError(String text) {}
                    @Override
                    public void onNotSupported(SpeechHelper helper) {}
                });
                if (speaker.isReady()) {
                    speaker.speak(alarm.title);
                }
            }
        } else {
			// Without the intent's voice flag, the shared speech helper is released.
			SpeechHelper.release();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Ensures sound, vibration, the timer and speech do not outlive the popup.
		stopAlarmEffects();
		SpeechHelper.release();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Only speech stops when the popup leaves the foreground; sound and vibration continue
		// until a click, the timer or destroy.
		super.onPause();
		if (speaker != null) {
			speaker.stop();
		}
	}
}
