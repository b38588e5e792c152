/*
 * Drives the D-day list screen end to end under Robolectric. The test passes the intro screen,
 * wipes the stored data and saves one event five days ahead, then opens the list and finds that
 * event's row. It long-presses the row, renames the event in the editor and saves. The editor's
 * result is handed back to the list by hand through receiveResult, because Robolectric does not
 * deliver results between activities by itself. After a back press, the list's own result must
 * carry the first boolean extra set and the second unset.
 */
package com.valdarex.hlc.svc.sub.ddaylist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Calendar;

import alarm.CalendarDate;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;
import app.calendar.ViewIds;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.HlcIntroActivity;
import com.valdarex.hlc.svc.sub.etc.HlcEventEditActivity;
import db.DatabaseHelper;

/** The D-day list screen: an event edited from it is reported to its caller as edited. */
@RunWith(RobolectricTestRunner.class)
public class DdayListActivityTest {

    /**
     * Runs the main-looper tasks that fall due within the next two seconds of virtual time, so
     * posted work such as filling the list is done before the views are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Depth-first search in child order that returns the first ListView it meets, or null when the
     * tree holds none.
     */
    private static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void anEditIsReportedAsAnEditNotADelete() {
        HlcApplication app = (HlcApplication) RuntimeEnvironment.getApplication();
        HlcApplication.clearInstance();
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        app.setLicenseToken();
        Robolectric.buildActivity(HlcIntroActivity.class).setup();
        // Takes the activity the intro screen started off the queue; the test opens the list
        // screen directly instead.
        shadowOf(app).getNextStartedActivity();
        // Both the database and the event store are cleared, so rows left by an earlier test
        // cannot match the id searched for below.
        DatabaseHelper.clearData();
        CalendarEventStore.getInstance(app).clear();
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month ends, so the date is always five days ahead. For example,
        // the 28th of a 30-day month becomes the 3rd of the next month.
        day.add(Calendar.DAY_OF_MONTH, 5);
        CalendarEvent event = new CalendarEvent(100);
        event.title = "이사";
        // Calendar.MONTH is zero-based, so adding 1 gives the 1-to-12 month used here.
        event.setSolarDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), true);
        assertTrue(event.save());

        HlcDdayListActivity list = Robolectric.buildActivity(HlcDdayListActivity.class).setup().get();
        idle();
        ListView rows = findList(list.getWindow().getDecorView());
        // The value -1 means not found. The loop keeps the last row whose info id matches, and it
        // skips rows whose info is null.
        int position = -1;
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            CalendarDate date = (CalendarDate) rows.getAdapter().getItem(i);
            if (date.info != null && date.info.id == event.id) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // A long press opens the activity editor on the event.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, position, position);
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(HlcEventEditActivity.class.getName(), opened.intent.getComponent().getClassName());
        HlcEventEditActivity editor = Robolectric.buildActivity(HlcEventEditActivity.class, opened.intent).setup().get();
        idle();
        ((EditText) editor.findViewById(ViewIds.edtTitle)).setText("이삿날");
        editor.findViewById(ViewIds.viewPagerFrgmntTitleRightImgBtn).performClick();
        idle();
        // Passes the editor's result code and intent into the list as if the editor had returned
        // to it.
        shadowOf(list).receiveResult(opened.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // The back press makes the list finish with the result it has gathered, which is read
        // below.
        list.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        // The first extra must be set and the second unset.
        assertTrue(result.getBooleanExtra("11131807409333", false));
        assertFalse(result.getBooleanExtra("11131807409332", false));
    }
}
