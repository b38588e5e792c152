/*
 * Checks that a new event given a noon alarm in the editor is stored with hour 12 and schedules
 * one alarm at 12:00 on its day. The test passes the intro screen and builds the main tabbed
 * screen from the intent the intro started. It calls HlcEventEditActivity.startNew for tomorrow
 * and builds the editor from the intent that call started. The test types a title, fills the alarm
 * picker with 12 and 0, and saves. It then reads the event from the result extra and reloads it
 * and its alarm rows from the database.
 */
package com.valdarex.hlc.svc.sub.etc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import alarm.AlarmEvent;
import alarm.CalendarEvent;
import app.calendar.ViewIds;
import app.dialog.AlarmTimePickerDialog;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.HlcIntroActivity;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import db.DatabaseHelper;

/** The activity event editor (HlcEventEditActivity.startNew): a new event with a 12 PM alarm. */
@RunWith(RobolectricTestRunner.class)
public class EventEditActivityTest {

    /**
     * Runs main-looper tasks due within the next two seconds of virtual time, so posted UI work
     * finishes before views are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Depth-first search for the first Button whose text equals the given text. contentEquals
     * compares against the CharSequence directly. Returns null when no button matches.
     */
    private static Button findButton(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void noonAlarmIsSavedAtTwelveOClock() {
        HlcApplication app = (HlcApplication) RuntimeEnvironment.getApplication();
        HlcApplication.clearInstance();
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        app.setLicenseToken();
        // Makes canScheduleExactAlarms report true while the alarm is saved.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        Robolectric.buildActivity(HlcIntroActivity.class).setup();
        DatabaseHelper.clearData();
        HlcViewPagerActivity tabs = Robolectric.buildActivity(HlcViewPagerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // Gives year, 1-based month and day for tomorrow. The last day of a year rolls to the next
        // year's month 1, day 1.
        int[] date = {tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH)};
        HlcEventEditActivity.startNew(tabs, -1, date);
        // Builds the editor from the intent startNew launched, so it gets the same extras.
        Intent started = shadowOf(tabs).getNextStartedActivityForResult().intent;
        HlcEventEditActivity editor = Robolectric.buildActivity(HlcEventEditActivity.class, started).setup().get();
        idle();

        ((EditText) editor.findViewById(ViewIds.edtTitle)).setText("점심 약속");
        editor.findViewById(ViewIds.imgAlarm).performClick();
        AlarmTimePickerDialog picker = (AlarmTimePickerDialog) ShadowDialog.getLatestDialog();
        ((TextView) picker.findViewById(ViewIds.alarmtimepicker_hour_textview)).setText("12");
        ((TextView) picker.findViewById(ViewIds.alarmtimepicker_min_textview)).setText("0");
        // The button is looked up by its text. When no button shows AM, the tap is skipped rather
        // than failing the test.
        Button amPm = findButton(picker.getWindow().getDecorView(), "AM");
        if (amPm != null) {
            amPm.performClick();
        }
        // Confirms the picker before the editor's save button is tapped.
        picker.findViewById(ViewIds.datepicker_yes_button).performClick();
        editor.findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn).performClick();
        idle();

        // The editor must finish with RESULT_OK and carry the saved event in its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        CalendarEvent saved = (CalendarEvent) shadowOf(editor).getResultIntent().getSerializableExtra("542374410421233");
        assertNotNull(saved);
        // Index 1 of timeParts on the reloaded event must be 12.
        assertEquals(12, CalendarEvent.loadById(saved.id).timeParts[1]);
        ArrayList<AlarmEvent> rows = AlarmEvent.queryEvents(saved.id, null);
        assertEquals(1, rows.size());
        Calendar at = Calendar.getInstance();
        // Turns the alarm's epoch milliseconds into local time. The alarm must land at hour 12 on
        // tomorrow's day of the month; the month is not compared.
        at.setTimeInMillis(rows.get(0).timeMs);
        assertEquals(12, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(date[2], at.get(Calendar.DAY_OF_MONTH));
    }
}
