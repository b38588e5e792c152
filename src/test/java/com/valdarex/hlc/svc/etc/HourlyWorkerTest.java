/*
 * Runs the hourly receiver on a Robolectric application and reads what it leaves behind: the
 * notifications it posted and the alarm it set for its next run. Each test first unlocks the
 * licence gate and initialises PrefsUtils, because the receivers read their settings through it.
 * The shadow alarm manager and notification manager are taken once in setUp and shared by both
 * tests.
 */
package com.valdarex.hlc.svc.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.util.PrefsUtils;
import com.valdarex.hlc.base.application.HlcApplication;

/** The hourly worker that AlarmManager runs: the day notifications and its own next run. */
@RunWith(RobolectricTestRunner.class)
public class HourlyWorkerTest {

    private HlcApplication app;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = (HlcApplication) RuntimeEnvironment.getApplication();
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        app.setLicenseToken();
        // Must run before any PrefsUtils.putBoolean or putLong in the tests.
        PrefsUtils.init(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void hourlyRunPostsTheDayNotificationsAndQueuesTheNextRun() {
        // Settings' "show the date in the notification bar".
        PrefsUtils.putBoolean("알림바날짜표시", true);
        long before = System.currentTimeMillis();

        // The receiver is called directly with an explicit intent, as AlarmManager would deliver
        // it.
        new HlcRepeatWorkerReceiver().onReceive(app, new Intent(app, HlcRepeatWorkerReceiver.class));

        // The day-of-month notification and the week strip.
        assertNotNull(shadowOf(notifications).getNotification(1000));
        assertNotNull(shadowOf(notifications).getNotification(2000));
        // peekNextScheduledAlarm gives the earliest alarm, which must be the worker's own next
        // run.
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(HlcRepeatWorkerReceiver.class.getName(),
                shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        // 3,600,000 ms is one hour, counted from before the run, so the alarm cannot be set for
        // the current hour.
        assertTrue(next.triggerAtTime >= before + 3_600_000L);
    }

    @Test
    public void reschedulingReplacesTheWorkersAlarmInsteadOfAddingAChain() {
        HlcRepeatWorkerReceiver.scheduleAfterHour(app);
        // Power connected: the receiver asks for a run now.
        PrefsUtils.putLong("813197571", 0L);
        new HlcPowerConnectionReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        // The worker is scheduled twice with a power broadcast in between; a count of one means
        // each new schedule replaces the pending alarm instead of adding a second one.
        HlcRepeatWorkerReceiver.scheduleAfterHour(app);

        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
