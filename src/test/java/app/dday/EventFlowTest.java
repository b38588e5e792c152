/*
 * Robolectric tests that drive the app through its own screens. The launcher opens the tab host on
 * the D-day tab; the editor is reached from that tab's add button or from a long press on a list
 * row, and dates are chosen through the app's picker dialogs. After each action the main looper is
 * idled, and the tests then check the event table, the alarm rows, the shadow AlarmManager, the
 * D-day and search lists and the all-today widget. The helpers share the pager field that openTabs
 * sets, so openTabs has to run before fragment() or editFromDdayList. Setup clears the database
 * and the event store after the launcher's start-up, so each test starts empty.
 */
package app.dday;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;

import R.EventEditorFragment;
import alarm.AlarmEvent;
import alarm.CalendarDate;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;
import alarm.HolidayRule;
import alarm.RecurrenceCalculator;
import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.calendar.monthly.MonthlyCalendarFragment;
import app.dday.adapter.DdayListFragment;
import app.dialog.AlarmTimePickerDialog;
import app.dialog.DatePickerDialog2;
import app.search.SearchFragment;
import app.util.LunarCalendar2;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.HlcIntroActivity;
import com.valdarex.hlc.svc.etc.widget.HlcAllTodayWidget;
import com.valdarex.hlc.svc.etc.widget.HlcAllTodayWidgetService;
import com.valdarex.hlc.svc.sub.etc.search.HlcSearchListActivity;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import db.DatabaseHelper;

/** Events made in the editor, from the D-day tab: stored, alarmed, listed and found. */
@RunWith(RobolectricTestRunner.class)
public class EventFlowTest {

    private HlcApplication app;
    private HlcViewPagerActivity pager;

    @Before
    public void startAppOnTheDdayTab() {
        app = (HlcApplication) RuntimeEnvironment.getApplication();
        // Resets the stored application instance so the launcher's start-up runs again for this
        // test.
        HlcApplication.clearInstance();
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        app.setLicenseToken();
        // Granting the notification permission and allowing exact alarms lets the app post
        // notifications and hand exact alarms to AlarmManager during these tests.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // The launcher runs the start-up and opens the tab host on the D-day tab.
        Intent launch = new Intent(app, HlcIntroActivity.class).putExtra("71105111087", 1).putExtra("initPageIndex", 4);
        // The launcher only starts the tab host; openTabs builds it later from that started
        // intent.
        Robolectric.buildActivity(HlcIntroActivity.class, launch).setup();
        // Clearing after the launcher has run removes anything its start-up stored, and clearing
        // the shared store drops lists built from earlier data.
        DatabaseHelper.clearData();
        CalendarEventStore.getInstance(app).clear();
    }

    private void openTabs() {
        // Takes the intent the launcher started and consumes it, so openTabs works once per test
        // and only after setup.
        pager = Robolectric.buildActivity(HlcViewPagerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by two seconds of fake time, running delayed tasks such
        // as fragment transactions and animations due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Returns the first fragment of the requested type that the pager's fragment manager holds,
     * and fails the test with an AssertionError when that screen did not open.
     */
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void click(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * Fills the app's date picker, the most recent dialog, field by field: 0 is the year, 1 the
     * month counted from 1, 2 the day. It then confirms and idles so the editor receives the date.
     */
    private static void pickDate(int[] ymd) {
        DatePickerDialog2 dialog = (DatePickerDialog2) ShadowDialog.getLatestDialog();
        dialog.setFieldValue(0, ymd[0], false);
        dialog.setFieldValue(1, ymd[1], false);
        dialog.setFieldValue(2, ymd[2], false);
        dialog.findViewById(ViewIds.datepicker_yes_button).performClick();
        idle();
    }

    /**
     * Returns {year, month 1–12, day} for today shifted by the given number of days.
     */
    private static int[] daysFromToday(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
    }

    /**
     * Rows whose info is null, such as holidays, are skipped; the result is the row for eventId,
     * or null.
     */
    private static CalendarDate findRow(ListView list, int eventId) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            CalendarDate date = (CalendarDate) adapter.getItem(i);
            if (date.info != null && date.info.id == eventId) {
                return date;
            }
        }
        return null;
    }

    /**
     * Depth-first search that returns the first ListView under root, or null.
     */
    private static ListView findList(View root) {
        if (root instanceof ListView) {
            return (ListView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                ListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void eventMadeInTheEditorIsStoredAlarmedListedAndFound() {
        openTabs();
        DdayListFragment ddayTab = fragment(DdayListFragment.class);
        // The D-day tab's add button opens the editor.
        click(ddayTab, ViewIds.viewPagerFrgmntTitleRightImgBtn);
        EventEditorFragment editor = fragment(EventEditorFragment.class);
        ((EditText) editor.getView().findViewById(ViewIds.edtTitle)).setText("엄마 생신");
        int[] day = daysFromToday(3);
        click(editor, ViewIds.txtDateValue);
        pickDate(day);
        // Switching the alarm on opens the alarm time picker, which is confirmed with its default
        // time on the next line.
        click(editor, ViewIds.imgAlarm);
        ((AlarmTimePickerDialog) ShadowDialog.getLatestDialog()).findViewById(ViewIds.datepicker_yes_button).performClick();
        // Turns on the notification sound, which isSound() checks below.
        click(editor, ViewIds.imgNotiSound);
        // The title bar's right button saves the event.
        click(editor, ViewIds.viewPagerFrgmntTitleRightImgBtn);

        // Stored in the event table.
        CalendarEvent saved = null;
        // Any row with the title counts; with an empty table at the start, only this save can
        // match.
        for (CalendarEvent e : (ArrayList<CalendarEvent>) CalendarEvent.loadAll()) {
            if ("엄마 생신".equals(e.title)) {
                saved = e;
            }
        }
        assertNotNull(saved);
        // The stored date is packed as yyyymmdd; for example, {2028, 5, 10} gives 20280510.
        assertEquals(day[0] * 10000 + day[1] * 100 + day[2], saved.solarYyyymmdd);
        assertTrue(saved.isSound());

        // Its alarm is handed to AlarmManager, three days ahead.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        boolean alarmed = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Ors a flag across every scheduled alarm, so the alarm is found wherever it sits in
            // the list.
            alarmed |= shadowOf(alarm.operation).getSavedIntent().getIntExtra("eventId", 0) == saved.id;
        }
        assertTrue(alarmed);
        assertEquals(1, AlarmEvent.queryEvents(saved.id, null).size());

        // The D-day list shows it, three days ahead.
        CalendarDate row = findRow(findList(ddayTab.getView()), saved.id);
        assertNotNull(row);
        // The row's lunarIndex holds 3 for an event three days away.
        assertEquals(3, row.lunarIndex);

        // The monthly tab's search finds it by a word of its title.
        pager.setCurrentPage(2, false);
        idle();
        click(fragment(MonthlyCalendarFragment.class), ViewIds.viewPagerFrgmntTitleLeftInImgBtn);
        SearchFragment search = fragment(SearchFragment.class);
        click(search, ViewIds.txtSrchDateTo);
        // The search runs up to 30 days ahead, which includes the event three days away.
        pickDate(daysFromToday(30));
        ((EditText) search.getView().findViewById(ViewIds.edtSearchWord)).setText("생신");
        click(search, ViewIds.btnBottomPositive);
        ListView results = search.getView().findViewById(ViewIds.lstSearch);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(saved.id, ((CalendarDate) results.getAdapter().getItem(0)).info.id);
    }

    @Test
    public void searchScreenFindsByTheTypedWordWithinTheChosenDates() {
        // Three events: the one 3 days ahead matches the word, the one 5 days ahead does not, and
        // the one 60 days ahead matches but falls after the 30-day end. Only the first can be
        // found.
        CalendarEvent birthday = savedEvent("엄마 생신", daysFromToday(3), 0, 9, 0);
        savedEvent("동창회", daysFromToday(5), 0, 18, 0);
        savedEvent("아빠 생신", daysFromToday(60), 0, 9, 0);
        // The search activity is built directly, without the tab host.
        HlcSearchListActivity search = Robolectric.buildActivity(HlcSearchListActivity.class).setup().get();
        idle();
        ((EditText) search.findViewById(ViewIds.edtSearchWord)).setText("생신");
        search.findViewById(ViewIds.txtSrchDateTo).performClick();
        pickDate(daysFromToday(30));
        search.findViewById(ViewIds.btnBottomPositive).performClick();
        idle();

        ListView results = search.findViewById(ViewIds.lstSearch);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals(birthday.id, ((CalendarDate) results.getAdapter().getItem(0)).info.id);
    }

    @Test
    public void ddayTabKeepsTheChosenSortAndCategoryWhenShownAgain() {
        CalendarEvent reunion = savedEvent("동창회", daysFromToday(5), 0, 18, 0);
        openTabs();
        View root = fragment(DdayListFragment.class).getView();
        // The holiday category (its second tab), then the title sort tab.
        ((ViewGroup) root.findViewById(ViewIds.lytCtgs)).getChildAt(1).performClick();
        // The title sort tab; its underline is child 2 of the underline layout checked below.
        root.findViewById(ViewIds.userEventTabSortTitleLayout).performClick();
        idle();
        // The monthly tab, then the D-day tab again.
        pager.setCurrentPage(2, false);
        idle();
        // Leaving for the monthly tab and returning to page 4 makes the D-day tab show again; the
        // chosen sort and category must survive this.
        pager.setCurrentPage(4, false);
        idle();

        root = fragment(DdayListFragment.class).getView();
        ViewGroup underline = root.findViewById(ViewIds.userEventTabUnderLineLayout);
        assertEquals(View.VISIBLE, underline.getChildAt(2).getVisibility());
        assertEquals(View.INVISIBLE, underline.getChildAt(1).getVisibility());
        // The reunion is an ordinary event, so it stays out of the list while the holiday category
        // is still chosen.
        assertNull("still the holiday category", findRow(findList(root), reunion.id));
    }

    private static int ymd(int[] d) {
        return d[0] * 10000 + d[1] * 100 + d[2];
    }

    @Test
    public void editingAllOfASeriesMovesTheAlarmOfEveryCopy() throws Exception {
        // A daily series over three days, as the editor stores a custom repeat: the first event
        // with the rule in its option, and the copies RecurrenceCalculator writes.
        int[] first = daysFromToday(2);
        int[] last = daysFromToday(4);
        Calendar now = Calendar.getInstance();
        // The old alarm hour is set twelve hours away from now, so it always differs from the new
        // time the picker offers. For example, at 15:xx the old hour is 3.
        int oldHour = (now.get(Calendar.HOUR_OF_DAY) + 12) % 24;
        CalendarEvent series = new CalendarEvent(100);
        series.title = "요가";
        series.setSolarDateArray(first, true);
        series.setTime(0, oldHour, 30);
        series.option = "{\"reptCustom\":{\"sdate\":" + ymd(first) + ",\"edate\":" + ymd(last)
                + ",\"desc\":\"매일\",\"rule\":\"r1day\",\"month\":-1,\"day\":0,\"eday\":-1,\"weekno\":-1,\"weekday\":-1}}";
        series.loopType = 1;
        series.loopTerm = 1;
        HolidayRule rule = series.loadRepeatInfo();
        assertTrue(series.save());
        // Schedules only the original; the copies that generate writes next have no alarm of their
        // own yet.
        AlarmEvent.scheduleRule(app, series);
        // A daily rule over days +2 to +4 writes two copies, for days +3 and +4.
        assertEquals(2, RecurrenceCalculator.getInstance().generate(app, series, rule, true));
        openTabs();

        // Long press on the second day's copy in the D-day list opens the editor.
        DdayListFragment ddayTab = fragment(DdayListFragment.class);
        ListView list = findList(ddayTab.getView());
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            CalendarDate date = (CalendarDate) list.getAdapter().getItem(i);
            // The row for day +3 is the first copy, not the event holding the rule.
            if (date.info != null && date.info.solarYyyymmdd == ymd(daysFromToday(3))) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // The list's long-click listener is called directly with no row view, using the found
        // position as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
        EventEditorFragment editor = fragment(EventEditorFragment.class);

        // The alarm is switched off and on again: it now rings at this hour and minute.
        click(editor, ViewIds.imgAlarm);
        click(editor, ViewIds.imgAlarm);
        ((AlarmTimePickerDialog) ShadowDialog.getLatestDialog()).findViewById(ViewIds.datepicker_yes_button).performClick();
        click(editor, ViewIds.viewPagerFrgmntTitleRightImgBtn);
        // "This one or all": all.
        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the choice dialog applies the edit to the whole series.
        shadowOf(choice).clickOnItem(1);
        idle();

        // The stored alarm is packed as hour*100 + minute; for example, 9:05 gives 905.
        int newAlarm = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        ArrayList<CalendarEvent> events = (ArrayList<CalendarEvent>) CalendarEvent.loadAll();
        // Still three events: editing the whole series updates the original and both copies
        // without adding any.
        assertEquals(3, events.size());
        for (CalendarEvent e : events) {
            assertEquals(e.solarYyyymmdd + " alarm", newAlarm, e.alarm);
            ArrayList<AlarmEvent> rows = AlarmEvent.queryEvents(e.id, null);
            assertEquals(1, rows.size());
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(rows.get(0).timeMs);
            assertEquals(now.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
            assertEquals(now.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
            // Each alarm row stays on its own event's day, read from solarParts[2], and only the
            // hour and minute move.
            assertEquals(e.solarParts[2], at.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Saves an event on the given {y, m, d} day; hoursBefore is how many hours early the alarm
     * rings.
     */
    private static CalendarEvent savedEvent(String title, int[] day, int hoursBefore, int hour, int minute) {
        CalendarEvent event = new CalendarEvent(100);
        event.title = title;
        event.setSolarDateArray(day, true);
        event.setTime(hoursBefore, hour, minute);
        assertTrue(event.save());
        return event;
    }

    /**
     * Compares rows by identity, so it finds the exact object that findRow returned, and fails if
     * the adapter no longer holds it.
     */
    private static int rowOf(ListView list, CalendarDate row) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == row) {
                return i;
            }
        }
        throw new AssertionError("no row");
    }

    /** Long press on the event's row in the D-day list opens its editor. */
    private EventEditorFragment editFromDdayList(int eventId) {
        ListView list = findList(fragment(DdayListFragment.class).getView());
        int i = rowOf(list, findRow(list, eventId));
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        idle();
        return fragment(EventEditorFragment.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void alarmHoursEarlyAreShownAtTheHourOfDayTheyRing() throws InterruptedException {
        // 12:30 PM one hour early rings at 11:30 AM; 2 PM two hours early at 12 PM.
        CalendarEvent[] events = {savedEvent("점심", daysFromToday(0), 1, 12, 30), savedEvent("회의", daysFromToday(0), 2, 14, 0)};
        // The expected clock text in the D-day list and the editor: the ring time, that is the
        // event time minus the hours early, in the app's 12-hour form.
        String[] ringsAt = {"(오전 11 : 30 )", "(오후 12 : 00 )"};
        openTabs();

        // The all-today widget: 12:30 is PM.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creates a widget instance of the all-today provider; its id selects which widget the
        // service's factory builds rows for.
        int id = widgets.createWidget(HlcAllTodayWidget.class, LayoutIds.widget_all_today_list);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(HlcAllTodayWidgetService.class)
                .onGetViewFactory(new Intent(app, HlcAllTodayWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        // onCreate and onDataSetChanged must run before getViewAt, because the factory loads its
        // rows there.
        factory.onCreate();
        factory.onDataSetChanged();
        // The first row's RemoteViews are inflated into a throwaway parent so their text can be
        // read.
        String widget = text(factory.getViewAt(0).apply(app, new FrameLayout(app)), ViewIds.txtSchedule);
        assertTrue(widget, widget.contains("PM\u00a012 : 30"));

        // Each one's row in the D-day list, and its editor.
        for (int i = 0; i < events.length; i++) {
            ListView list = findList(fragment(DdayListFragment.class).getView());
            // Builds the row's view through the adapter, since the list itself is never laid out
            // in this test.
            String listed = text(list.getAdapter().getView(rowOf(list, findRow(list, events[i].id)), null, list), ViewIds.txtSolarDate);
            assertTrue(listed, listed.contains(ringsAt[i]));
            EventEditorFragment editor = editFromDdayList(events[i].id);
            String edited = text(editor.getView(), ViewIds.txtAlarm);
            assertTrue(edited, edited.contains(ringsAt[i]));
            // The title bar's left button closes the editor and returns to the D-day list for the
            // next event.
            click(editor, ViewIds.viewPagerFrgmntTitleLeftImgBtn);
            Thread.sleep(1000); // a screen opens at most once a second (FragmentUtils.addFragmentAnimated)
        }
    }

    @Test
    public void movingAnEventToAnotherDayMovesItsAlarm() {
        CalendarEvent reunion = savedEvent("동창회", daysFromToday(5), 0, 18, 0);
        // Schedules the alarm on the old day first, so the move has an existing row to replace.
        AlarmEvent.scheduleRule(app, reunion);
        openTabs();
        EventEditorFragment editor = editFromDdayList(reunion.id);
        int[] moved = daysFromToday(7);
        click(editor, ViewIds.txtDateValue);
        pickDate(moved);
        click(editor, ViewIds.viewPagerFrgmntTitleRightImgBtn);

        ArrayList<AlarmEvent> rows = AlarmEvent.queryEvents(reunion.id, null);
        // Moving the event leaves a single alarm row, on the new day.
        assertEquals(1, rows.size());
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(rows.get(0).timeMs);
        assertEquals(moved[2], at.get(Calendar.DAY_OF_MONTH));
        // The alarm rings 0 hours early, so at the event's own 18:00.
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("eventId", 0) == reunion.id) {
                // The alarm handed to AlarmManager fires at the same instant as the stored row.
                assertEquals(rows.get(0).timeMs, alarm.triggerAtTime);
            }
        }
    }

    @Test
    public void choosingTheLeapMonthOfTheSameDateMovesTheEventToIt() {
        openTabs();
        click(fragment(DdayListFragment.class), ViewIds.viewPagerFrgmntTitleRightImgBtn);
        EventEditorFragment editor = fragment(EventEditorFragment.class);
        ((EditText) editor.getView().findViewById(ViewIds.edtTitle)).setText("제사");
        // Lunar 2028-05-10, then the same date in 2028's leap fifth month; the picker's calendar
        // type key (id 2) steps solar, lunar, leap.
        int[] date = {2028, 5, 10};
        click(editor, ViewIds.txtDateValue);
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        pickDate(date);
        click(editor, ViewIds.txtDateValue);
        // One more press of the calendar type key after the lunar choice reaches leap, following
        // the solar, lunar, leap order.
        ShadowDialog.getLatestDialog().findViewById(2).performClick();
        pickDate(date);
        click(editor, ViewIds.viewPagerFrgmntTitleRightImgBtn);

        CalendarEvent saved = (CalendarEvent) CalendarEvent.loadAll().get(0);
        // Kind 2 marks a leap-month date, and the stored solar date is the one converted from the
        // leap fifth month.
        assertEquals(2, saved.kind);
        assertArrayEquals(LunarCalendar2.lunarToSolar(2028, 5, 10, true), saved.solarParts);
    }

    @Test
    public void dailySeriesSavedInTheEditorIsListedOnEachDay() {
        openTabs();
        DdayListFragment ddayTab = fragment(DdayListFragment.class);
        click(ddayTab, ViewIds.viewPagerFrgmntTitleRightImgBtn);
        EventEditorFragment editor = fragment(EventEditorFragment.class);
        ((EditText) editor.getView().findViewById(ViewIds.edtTitle)).setText("요가");
        // Custom repeat from the event's day (today) to two days later: daily.
        click(editor, ViewIds.imgRepeatCustom1);
        click(editor, ViewIds.txtRepeatToDate);
        int[] last = daysFromToday(2);
        // The repeat end date uses the platform DatePickerDialog, whose updateDate takes months
        // from zero, hence the -1.
        DatePickerDialog to = (DatePickerDialog) ShadowDialog.getLatestDialog();
        to.updateDate(last[0], last[1] - 1, last[2]);
        to.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(editor, ViewIds.viewPagerFrgmntTitleRightImgBtn);

        ArrayList<CalendarEvent> series = (ArrayList<CalendarEvent>) CalendarEvent.loadAll();
        // Today's event plus copies for the next two days gives three saved events, each of which
        // must have a row in the D-day list.
        assertEquals(3, series.size());
        ListView list = findList(ddayTab.getView());
        for (CalendarEvent e : series) {
            assertNotNull(e.solarYyyymmdd + " listed", findRow(list, e.id));
        }
    }
}
