/*
 * Checks the import of contacts' birthdays and anniversaries as yearly calendar events, and the
 * picker that lists them. Before each test, a fake contacts provider is registered under the
 * contacts authority. It answers contact queries with two people, and data queries with the event
 * of the contact whose id is in the selection. The setup then passes the intro screen, wipes the
 * database and opens the main screen. Tests load ContactEvent rows, open BirthDatePickFragment and
 * drive its rows. importAllContacts follows the settings flow and waits for the background import
 * to close the picker. The stored events are then checked for title, category, date, yearly repeat
 * and lunar kind.
 */
package com.valdarex.hlc.svc.sub.etc.birth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.HlcIntroActivity;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;

import alarm.CalendarEvent;
import app.calendar.ViewIds;
import app.util.LunarCalendar;
import app.zodiac.ContactEvent;
import db.DatabaseHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Contacts' birthdays and anniversaries imported as yearly events. */
@RunWith(RobolectricTestRunner.class)
public class BirthdayImportTest {

    /** The contacts provider of the test: two contacts, each with one event. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds a contact id, display name, event date as yyyy-MM-dd, and the
         * ContactsContract event type.
         */
        private static final Object[][] PEOPLE = {
                {1, "Kim", "1990-05-17", Event.TYPE_BIRTHDAY},
                {2, "Lee", "2015-10-03", Event.TYPE_ANNIVERSARY}};

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Paths under /contacts get the people list with id and primary name only, whatever
            // projection was asked for.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor people = new MatrixCursor(new String[]{BaseColumns._ID, ContactsContract.Contacts.DISPLAY_NAME_PRIMARY});
                for (Object[] p : PEOPLE) people.addRow(new Object[]{p[0], p[1]});
                return people;
            }
            // Any other query is treated as a data query. The cursor takes the caller's
            // projection, but each row is filled with date then type, so the columns line up only
            // when the caller asks for those two in that order.
            MatrixCursor events = new MatrixCursor(projection);
            // The id is taken from a selection such as contact_id = 2. Rows are added only when
            // the selection also names the event item type; otherwise the cursor comes back empty.
            Matcher id = Pattern.compile(ContactsContract.Data.CONTACT_ID + " = (\\d+)").matcher(selection);
            if (id.find() && selection.contains(Event.CONTENT_ITEM_TYPE)) {
                for (Object[] p : PEOPLE) {
                    // p[0] is an Integer boxed from the literal, so equals against Integer.valueOf
                    // compares by value.
                    if (p[0].equals(Integer.valueOf(id.group(1)))) events.addRow(new Object[]{p[2], p[3]});
                }
            }
            return events;
        }

        /**
         * The type and write methods do nothing, so the provider only answers queries.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private HlcViewPagerActivity pager;

    @Before
    public void startMainScreen() {
        // Registered before the app starts, so every contacts lookup in the test reaches this
        // provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        HlcApplication.clearInstance();
        HlcApplication app = (HlcApplication) RuntimeEnvironment.getApplication();
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        app.setLicenseToken();
        // The launcher does the start-up, then opens the main screen with its extras.
        Intent launch = new Intent(app, HlcIntroActivity.class);
        // Only create runs, which is enough for the start-up to start the main screen, whose
        // intent is taken below.
        Robolectric.buildActivity(HlcIntroActivity.class, launch).create();
        DatabaseHelper.clearData();
        pager = Robolectric.buildActivity(HlcViewPagerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void rowTapHandsBackTheContactsDate() {
        ContactEvent.initLabels(pager);
        // A one-element array lets the anonymous listener hand its intent back to the test.
        final Intent[] result = new Intent[1];
        BirthDatePickFragment.newInstance(pager, ContactEvent.loadAll(pager), new app.base.ResultListener() {
            @Override
            public void onResult(boolean accepted, Intent data) {
                // A refused pick stores null, and the assertion below would then fail with a
                // NullPointerException.
                result[0] = accepted ? data : null;
            }
        });
        idle();
        Fragment picker = pager.getSupportFragmentManager().findFragmentByTag("BirthDatePickFragment");
        ListView rows = picker.getView().findViewById(ViewIds.lstBirthDate);
        // Row 1 is Lee, so the anniversary date is the one handed back.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        idle();

        // The result extra carries the contact's date string unchanged.
        assertEquals("2015-10-03", result[0].getStringExtra(BirthDatePickFragment.resultExtraKey));
    }

    @Test
    public void aRowViewReusedForAnotherContactShowsAndTogglesThatContact() {
        ContactEvent.initLabels(pager);
        BirthDatePickFragment.newInstance(pager, ContactEvent.loadAll(pager), null);
        idle();
        Fragment picker = pager.getSupportFragmentManager().findFragmentByTag("BirthDatePickFragment");
        ListView rows = picker.getView().findViewById(ViewIds.lstBirthDate);
        BirthDateListAdapter adapter = (BirthDateListAdapter) rows.getAdapter();
        View first = rows.getChildAt(0);
        // The first row is set to lunar and checked before its view is reused.
        first.findViewById(ViewIds.rdoLunar).performClick();
        first.findViewById(ViewIds.lytCheck).performClick();

        // The list hands the first row's view to the second contact, as it does on a scroll.
        View reused = adapter.getView(1, first, rows);
        // The reused view must show the second contact's own solar setting, not the lunar choice
        // left on it by the first contact.
        assertEquals(ViewIds.rdoSolar, ((RadioGroup) reused.findViewById(ViewIds.rdgDateType)).getCheckedRadioButtonId());
        reused.findViewById(ViewIds.lytCheck).performClick();

        // Both flags must be set: the first by the tap before reuse, the second by the tap on the
        // reused view. This shows the toggle reached contact 1, not contact 0.
        assertTrue(adapter.getCheckedFlags()[0] && adapter.getCheckedFlags()[1]);
        assertEquals(2, adapter.getCheckedCount());
    }

    /** What the settings screen does: load the contacts' events, open the picker, check every row, import. */
    private void importAllContacts(boolean firstAsLunar) throws InterruptedException {
        ContactEvent.initLabels(pager);
        ArrayList contacts = ContactEvent.loadAll(pager);
        assertEquals(2, contacts.size());
        Thread.sleep(1000); // a screen opens at most once a second (FragmentUtils.addFragmentAnimated)
        BirthDatePickFragment.newInstance(pager, contacts, null);
        idle();
        BirthDatePickFragment picker = (BirthDatePickFragment) pager.getSupportFragmentManager().findFragmentByTag("BirthDatePickFragment");
        ListView rows = picker.getView().findViewById(ViewIds.lstBirthDate);
        // Both contacts must have a row view on screen, so each can be tapped by child index.
        assertEquals(2, rows.getChildCount());
        if (firstAsLunar) {
            rows.getChildAt(0).findViewById(ViewIds.rdoLunar).performClick();
        }
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).findViewById(ViewIds.lytCheck).performClick();
        }
        picker.getView().findViewById(ViewIds.btnBottomPositive).performClick();
        // the import runs in the background, then closes the picker
        for (int i = 0; i < 100 && picker.isAdded(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(!picker.isAdded());
    }

    private static int eventCount() {
        ArrayList events = CalendarEvent.loadAll(); // null when there is none
        return events == null ? 0 : events.size();
    }

    @Test
    public void importMakesOneYearlyEventPerContactAndNoneTwice() throws InterruptedException {
        // Counts the events already stored, so other events do not break the totals.
        int before = eventCount();
        importAllContacts(false);

        ArrayList events = CalendarEvent.loadAll();
        assertEquals(before + 2, events.size());
        int found = 0;
        for (Object o : events) {
            CalendarEvent event = (CalendarEvent) o;
            if (event.title.startsWith("Kim ")) {
                // The birthday is stored under category 101 and the anniversary under 100.
                assertEquals(101, event.category);
                // encodeYmdArray packs year, month and day as yyyymmdd; for example, 1990, 5, 17
                // gives 19900517.
                assertEquals(19900517, LunarCalendar.encodeYmdArray(event.solarParts));
            } else if (event.title.startsWith("Lee ")) {
                assertEquals(100, event.category);
                assertEquals(20151003, LunarCalendar.encodeYmdArray(event.solarParts));
            } else {
                continue;
            }
            assertTrue(event.isYearlyRepeat()); // every year
            found++;
        }
        assertEquals(2, found);

        // A second import of the same contacts must add no events.
        importAllContacts(false);
        assertEquals(before + 2, eventCount());
    }

    @Test
    public void contactDateMarkedLunarIsImportedAsALunarYearlyEvent() throws InterruptedException {
        importAllContacts(true);
        // Expects Kim's event to be the first one loadAll returns.
        CalendarEvent kim = (CalendarEvent) CalendarEvent.loadAll().get(0);
        assertTrue(kim.title.startsWith("Kim "));
        assertEquals(1, kim.kind); // lunar: it repeats on lunar 5/17
        // The contact's date is kept as the lunar date itself, not converted to a solar one.
        assertEquals(19900517, kim.lunarYyyymmdd);
    }
}
