/*
 * Handles one alarm broadcast. It reads the event id and request code, makes sure preferences and
 * databases are ready, and loads the event. It then builds one intent for the alarm screen, used
 * for the notification's tap, its full-screen target and a direct activity start.
 */
package com.valdarex.hlc.svc.etc;

import alarm.AlarmEvent;
import alarm.CalendarEvent;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import app.calendar.DrawableRes;
import app.calendar.ResourceIds;
import app.notify.CalendarNotifier;
import app.util.PrefsUtils;

import com.valdarex.hlc.svc.misc.HlcAlarmViewActivity;

import db.DatabaseHelper;

/**
 * Fired by AlarmManager for each alarm AlarmEvent schedules: posts the alarm notification under
 * the alarm's request code and opens HlcAlarmViewActivity for the event.
 */
public final class HlcAlarmReceiver extends BroadcastReceiver {

	/** The channel CalendarNotifier gives the alarm sound. */
	private static final String CHANNEL_ID = "636644689";

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final int eventId = intent.getIntExtra("eventId", 0);
		final int reqCode = intent.getIntExtra("8170-8170", 0);

		// A receiver can start in a process where nothing else has run, so preferences and
		// databases are initialised here before the event is loaded.
		if (PrefsUtils.getPrefs() == null) PrefsUtils.init(context);
		DatabaseHelper.init(context);
		AlarmEvent.initDatabase(context);

		final CalendarEvent event = CalendarEvent.loadById(eventId);
		// An event removed since scheduling shows nothing.
		if (event == null) return;

		final Intent viewIntent = new Intent(context, HlcAlarmViewActivity.class);
		viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code goes along so the alarm screen can cancel the notification, which is
		// posted under the same id below.
		viewIntent.putExtra("454623469310", reqCode);
		viewIntent.putExtra("454623469320", eventId);
		viewIntent.putExtra("454623469321", event.isSound());
		viewIntent.putExtra("454623469322", event.isVibration());
		viewIntent.putExtra("454623469323", event.isVoice());
		final PendingIntent contentIntent = CalendarNotifier.getActivityPendingIntent(context, viewIntent);

		final String channelName = context.getString(ResourceIds.alarm);
		// The channel is set up before the builder names it, using this event's sound and
		// vibration flags.
		CalendarNotifier.createChannelWithOptions(context, CHANNEL_ID, channelName, channelName, 0,
				event.isSound(), event.isVibration());
		final String text = event.getDisplayHtml(context);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(DrawableRes.ic_launcher)
				.setContentTitle(Html.fromHtml(context.getString(ResourceIds.alarmNotiTitlePrefix) + event.title))
				.setContentText(text != null ? Html.fromHtml(text) : null)
				.setCategory(NotificationCompat.CATEGORY_ALARM)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setAutoCancel(true)
				.setContentIntent(contentIntent)
				.setFullScreenIntent(contentIntent, true);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(reqCode, builder.build());

		// The alarm screen is also opened directly, not only through the notification.
		context.startActivity(viewIntent);
	}
}
