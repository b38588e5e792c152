/*
 * Robolectric tests of the calendar's alarm and repeat logic, driven through the app's own classes
 * rather than its screens. Events are built as CalendarEvent objects, saved, and passed to
 * AlarmEvent.scheduleRule. The results are read back from the shadow AlarmManager, from the alarm
 * rows returned by AlarmEvent.queryEvents, and from the screen that a fired alarm opens. Custom
 * repeat rules go through loadRepeatInfo and RecurrenceCalculator.generate, and the copies they
 * write are read back with CalendarEvent.loadAll or from CalendarEventStore's year lists. startApp
 * runs before each test, and its order matters: later steps use the resources, preferences and
 * database set up by earlier ones.
 */
package alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.calendar.ViewIds;
import app.calendar.cache.CalendarData;
import app.store.CategoryCache;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.misc.HlcAlarmViewActivity;
import db.DatabaseHelper;

/** Event alarms from AlarmEvent's schedule to the alarm screen, yearly lunar recurrence and yearly repeats. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private HlcApplication app;
    /**
     * Shadow of the system AlarmManager, taken once in startApp; tests read the alarms scheduled
     * through the real AlarmManager API from it.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void startApp() {
        // The cast holds because the Robolectric runner builds the application class that the
        // manifest declares.
        app = (HlcApplication) RuntimeEnvironment.getApplication();
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        app.setLicenseToken();
        // The start-up the launcher (HlcIntroActivity) runs before any screen.
        PrefsUtils.init(app);
        Resources res = app.getResources();
        LocaleUtils.initFromResources(res);
        ResourceHelper.setResources(res);
        // LunarCalendar gets the same resources; today() runs next, and the yearly lunar test
        // later reads LunarCalendar.lunarDate for the current lunar year.
        LunarCalendar.initialize(res);
        LunarCalendar.today();
        CalendarData.load();
        DatabaseHelper.open(app);
        // Clearing right after opening means each test starts with no saved events, so counts such
        // as the three leap-day dates or the single alarm row come only from that test.
        DatabaseHelper.clearData();
        // Reloaded after the clear, so the category cache matches the emptied database.
        CategoryCache.reload();
        CalendarEvent.initColors(app);
        AlarmEvent.initDatabase(app);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Builds an unsaved event at the given day and time; the first setTime argument is the number
     * of hours the alarm rings early, so 0 rings at the event's own time.
     */
    private static CalendarEvent solarEvent(String title, Calendar day, int hour, int minute) {
        CalendarEvent event = new CalendarEvent(100);
        event.title = title;
        // Calendar months are zero-based while setSolarDate takes 1 to 12, hence the +1.
        event.setSolarDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), true);
        event.setTime(0, hour, minute);
        return event;
    }

    @Test
    public void alarmBroadcastOpensTheAlarmScreenForItsEvent() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        // tomorrow keeps the current time of day, so 9:30 tomorrow is always in the future,
        // whatever time the test runs.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        CalendarEvent event = solarEvent("치과 예약", tomorrow, 9, 30);
        event.setVibration(true);
        assertTrue(event.save());
        // Scheduling happens after save(), because the alarm row is keyed by the id that saving
        // assigns; queryEvents(event.id, …) looks it up by that id.
        assertTrue(AlarmEvent.scheduleRule(app, event));

        // Only one alarm is scheduled here, so the next scheduled alarm is this event's.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = (Calendar) tomorrow.clone();
        at.set(Calendar.HOUR_OF_DAY, 9);
        at.set(Calendar.MINUTE, 30);
        at.set(Calendar.SECOND, 0);
        // The clone keeps the current milliseconds, because MILLISECOND is never reset; comparing
        // whole seconds drops them. For example, 09:30:00.742 and 09:30:00.000 both give the same
        // second.
        assertEquals(at.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        assertEquals(1, AlarmEvent.queryEvents(event.id, null).size());

        // AlarmManager fires the alarm: its broadcast goes to HlcAlarmReceiver, as the manifest declares.
        alarm.operation.send();
        // Sending the PendingIntent only queues the broadcast; idling the main looper runs the
        // receiver, which posts the notification and starts the alarm screen.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HlcAlarmViewActivity.class.getName(), opened.getComponent().getClassName());
        // The intent carries the event's id and a flag set to true under the app's numeric extra
        // keys.
        assertEquals(event.id, opened.getIntExtra("454623469320", 0));
        assertTrue(opened.getBooleanExtra("454623469322", false));

        // setup() takes the activity through create, start and resume with the intent the receiver
        // sent.
        HlcAlarmViewActivity screen = Robolectric.buildActivity(HlcAlarmViewActivity.class, opened).setup().get();
        // Idling again runs work the screen posted while starting, including the broadcast that
        // removes the notification.
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = screen.findViewById(ViewIds.txtTitle);
        // The actual title is passed as the failure message, so a mismatch shows what was
        // displayed.
        assertTrue(title.getText().toString(), title.getText().toString().contains("치과 예약"));
        // The screen asked HlcCancelNotificationReceiver to remove the alarm notification.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void snoozeKeepsItsAlarmWhenTheNextEventIsScheduled() throws Exception {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        CalendarEvent event = solarEvent("회의", tomorrow, 10, 0);
        assertTrue(event.save());
        assertTrue(AlarmEvent.scheduleRule(app, event));
        // Fires the first event's alarm and opens its screen, exactly as in the previous test.
        alarms.getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        HlcAlarmViewActivity screen = Robolectric.buildActivity(HlcAlarmViewActivity.class, opened).setup().get();

        // Snooze 15 minutes: the first tap chooses, the second snoozes.
        screen.findViewById(ViewIds.txtRemind_15MIN).performClick();
        screen.findViewById(ViewIds.txtRemind_15MIN).performClick();
        // A second event on the same day at 12:00, scheduled after the snooze, must not replace
        // the snooze alarm.
        CalendarEvent next = solarEvent("점심", tomorrow, 12, 0);
        assertTrue(next.save());
        assertTrue(AlarmEvent.scheduleRule(app, next));

        List<Integer> events = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm scheduled : alarms.getScheduledAlarms()) {
            // Each pending alarm's saved intent is read for its eventId extra; an alarm without
            // one contributes 0.
            events.add(shadowOf(scheduled.operation).getSavedIntent().getIntExtra("eventId", 0));
        }
        // The fired alarm is gone; the snooze and the next event's alarm are both set.
        assertEquals(2, events.size());
        assertTrue(events.contains(event.id));
        assertTrue(events.contains(next.id));
    }

    @Test
    public void yearlyLunarEventRecursOnTheSolarDatesOfItsLunarDay() {
        // Chuseok, lunar 8/15, first entered in 2020 and repeated every year.
        CalendarEvent chuseok = new CalendarEvent(100);
        chuseok.title = "추석";
        chuseok.setKind(1);
        chuseok.setLunarDate(2020, 8, 15, false, true);
        chuseok.setYearlyRepeat(true);
        assertTrue(chuseok.save());

        CalendarEventStore store = CalendarEventStore.getInstance(app);
        // The store is a shared instance, so it is cleared after the save to make its year lists
        // come from the event just stored.
        store.clear();
        // findDate returns null when the event is absent from a year, and the local
        // assertArrayEquals then fails at its null check.
        assertArrayEquals(new int[] {2024, 9, 17}, findDate(store.getYearEvents(2024), chuseok.id));
        assertArrayEquals(new int[] {2025, 10, 6}, findDate(store.getYearEvents(2025), chuseok.id));

        // Its alarms are kept for the next two of those dates (postponed until they are ten days
        // away, when the daily reschedule hands them to AlarmManager).
        chuseok.setTime(0, 8, 0);
        assertTrue(AlarmEvent.scheduleRule(app, chuseok));
        List<Long> expected = new ArrayList<>();
        // The loop starts one lunar year before the current one because a lunar 8/15 converts to a
        // solar time that may already be past; only future times are kept until there are two. For
        // example, if this year's date has passed, the years y-1 and y are skipped and the next
        // two are kept.
        for (int y = LunarCalendar.lunarDate[0] - 1; expected.size() < 2; y++) {
            int[] solar = LunarCalendar2.lunarToSolar(y, 8, 15, false);
            Calendar c = Calendar.getInstance();
            // clear() zeroes every field, milliseconds included, before the date and 8:00 are set.
            c.clear();
            c.set(solar[0], solar[1] - 1, solar[2], 8, 0, 0);
            if (c.getTimeInMillis() > System.currentTimeMillis()) {
                expected.add(c.getTimeInMillis() / 1000);
            }
        }
        List<Long> actual = new ArrayList<>();
        // The comparison is order-sensitive, so the alarm rows must come back in ascending time,
        // like expected.
        for (AlarmEvent alarm : AlarmEvent.queryEvents(chuseok.id, null)) {
            actual.add(alarm.timeMs / 1000);
        }
        assertEquals(expected, actual);
    }

    @Test
    public void yearlyLunarAlarmIsSetForThisYearsDateAndTheNext() {
        // A lunar date five days ahead, repeated every year, with an alarm at 19:00.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 5);
        // solarToLunar returns year, month, day and a leap flag at index 3, where 1 means a leap
        // month.
        int[] lunar = LunarCalendar2.solarToLunar(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
        CalendarEvent rite = new CalendarEvent(100);
        rite.title = "제사";
        // Kind 2 marks a leap-month lunar date and kind 1 a plain one, matching the leap flag
        // passed to setLunarDate.
        rite.setKind(lunar[3] == 1 ? 2 : 1);
        rite.setLunarDate(lunar[0], lunar[1], lunar[2], lunar[3] == 1, true);
        rite.setYearlyRepeat(true);
        rite.setTime(0, 19, 0);
        assertTrue(rite.save());
        assertTrue(AlarmEvent.scheduleRule(app, rite));

        // The next two days whose lunar month and day are the event's, at 19:00.
        List<Long> expected = new ArrayList<>();
        day.set(Calendar.HOUR_OF_DAY, 19);
        day.set(Calendar.MINUTE, 0);
        // Milliseconds are left from the current time, which is why both sides are compared in
        // seconds.
        day.set(Calendar.SECOND, 0);
        // Walks forward one day at a time from the event's day and keeps each day whose lunar
        // month and day equal the event's; the leap flag l[3] is not compared. The first match is
        // the event's day itself, and the second comes about a lunar year later.
        for (; expected.size() < 2; day.add(Calendar.DAY_OF_MONTH, 1)) {
            int[] l = LunarCalendar2.solarToLunar(day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH));
            if (l[1] == lunar[1] && l[2] == lunar[2]) {
                expected.add(day.getTimeInMillis() / 1000);
            }
        }
        List<Long> actual = new ArrayList<>();
        for (AlarmEvent alarm : AlarmEvent.queryEvents(rite.id, null)) {
            actual.add(alarm.timeMs / 1000);
        }
        assertEquals(expected, actual);
    }

    @Test
    public void yearlyRepeatFrom29FebruarySkipsTheYearsWithoutIt() {
        // A custom yearly repeat, as the editor stores it, from 2028-02-29 to 2036-03-01.
        CalendarEvent leapDay = new CalendarEvent(100);
        leapDay.title = "윤일";
        leapDay.setSolarDate(2028, 2, 29, true);
        leapDay.setTime(0, 9, 0);
        // The rule ends on 2036-03-01, so 2036-02-29 is inside the range. Month 1 and day 28 match
        // 29 February counted from zero, just as day 30 stands for the 31st in the monthly case
        // below.
        leapDay.option = "{\"reptCustom\":{\"sdate\":20280229,\"edate\":20360301,\"desc\":\"매년\",\"rule\":\"r1year\",\"month\":1,\"day\":28,\"weekno\":-1,\"weekday\":-1}}";
        // The option is parsed into the HolidayRule before saving; generate then uses that rule to
        // write the copies.
        HolidayRule rule = leapDay.loadRepeatInfo();
        assertTrue(leapDay.save());
        RecurrenceCalculator.getInstance().generate(app, leapDay, rule, true);

        List<Integer> dates = new ArrayList<>();
        for (Object e : CalendarEvent.loadAll()) {
            dates.add(((CalendarEvent) e).solarYyyymmdd);
        }
        // The original 2028 event plus copies in 2032 and 2036; 2029–2031 and 2033–2035 have no 29
        // February and get no copy. The list must come back in this order.
        assertEquals(Arrays.asList(20280229, 20320229, 20360229), dates);
    }

    /**
     * Traced cases. Every 7 weeks (weekno 6, and weekno 1 for every 2 weeks) adds 49 days: 01-01 →
     * 02-19 → 04-08 → 05-27, and the next, 07-15, is past the 06-01 end. The Wednesday series runs
     * 01-03, 01-17, 01-31; the next, 02-14, is past 02-01. The monthly 31st keeps January, March,
     * May and July and skips February, April and June.
     */
    @Test
    public void weeklyAndMonthlyRepeatsLandOnTheirDates() {
        // Every 7 weeks on Monday, from Monday 2024-01-01 to 2024-06-01.
        assertEquals(Arrays.asList(20240101, 20240219, 20240408, 20240527),
                repeatDates(2024, 1, 1, "{\"sdate\":20240101,\"edate\":20240601,\"desc\":\"7주마다\",\"rule\":\"r1week\",\"weekno\":6,\"weekday\":1}"));
        // Every 2 weeks on Wednesday, the event moved to Wednesday 2024-01-03 after the rule began on the 1st.
        assertEquals(Arrays.asList(20240103, 20240117, 20240131),
                repeatDates(2024, 1, 3, "{\"sdate\":20240101,\"edate\":20240201,\"desc\":\"2주마다\",\"rule\":\"r1week\",\"weekno\":1,\"weekday\":3}"));
        // Monthly on the 31st, from 2024-01-31: the months without a 31st are skipped.
        assertEquals(Arrays.asList(20240131, 20240331, 20240531, 20240731),
                repeatDates(2024, 1, 31, "{\"sdate\":20240131,\"edate\":20240731,\"desc\":\"매월\",\"rule\":\"r1month\",\"month\":0,\"day\":30,\"eday\":-1,\"weekno\":-1,\"weekday\":-1}"));
    }

    @Test
    public void monthlyLunarRepeatIsListedOnlyInTheQueriedYear() {
        // Lunar day 5 of every month from lunar 2024-01-05; 1 January 2026 is lunar 2025-11-13.
        CalendarEvent rent = new CalendarEvent(100);
        rent.title = "월세";
        rent.setKind(1);
        // Lunar day 5 of the first month of 2024, not a leap month, repeated every month.
        rent.setLunarDate(2024, 1, 5, false, true);
        rent.setMonthlyRepeat(true);
        assertTrue(rent.save());

        CalendarEventStore store = CalendarEventStore.getInstance(app);
        // Cleared after the save so the 2026 list is built with this event in it.
        store.clear();
        List<Integer> days = new ArrayList<>();
        for (Object o : store.getYearEvents(2026)) {
            CalendarDate date = (CalendarDate) o;
            if (date.info.id == rent.id) {
                // Every copy listed for the queried year must carry that year, even copies
                // generated from another lunar year.
                assertEquals(2026, date.date[0]);
                // Month and day are packed as month*100 + day; for example, 1/22 gives 122.
                days.add(date.date[1] * 100 + date.date[2]);
            }
        }
        // Since 1 January 2026 is lunar 2025-11-13, lunar 2025-12-05 falls in January 2026. The
        // 2026 list must include it even though its lunar year is 2025.
        int[] first = LunarCalendar2.lunarToSolar(2025, 12, 5, false);
        assertTrue(days.toString(), days.contains(first[1] * 100 + first[2]));
    }

    @Test
    public void removedMonthlyEventLeavesEveryMonthAndAHolidayLeavesItsList() {
        // GregorianCalendar months are zero-based, so (2024, 0, 10) is 10 January.
        CalendarEvent club = solarEvent("독서 모임", new java.util.GregorianCalendar(2024, 0, 10), 19, 0);
        club.setMonthlyRepeat(true);
        assertTrue(club.save());
        CalendarEvent other = solarEvent("회식", new java.util.GregorianCalendar(2024, 4, 3), 19, 0);
        assertTrue(other.save());
        CalendarEventStore store = CalendarEventStore.getInstance(app);
        store.clear();
        // Filling the store loads the monthly series into its day grid before it is removed.
        store.loadEvents();

        assertTrue(store.removeEvent(club));
        for (int month = 0; month < 12; month++) {
            // Index 9 is the tenth day counted from zero; after removal, that slot is empty in
            // each of the twelve months, not only in January.
            assertEquals("month " + (month + 1), null, store.getDayGrid()[month][9]);
        }

        // A holiday (no event behind it) in a D-day list that also holds an event's date.
        ArrayList dates = new ArrayList();
        dates.add(new CalendarDate(other, 2024, LunarCalendar.todayMillis));
        // The first entry of the built 2024 list is used as the holiday row.
        CalendarDate holiday = (CalendarDate) store.buildYearEvents(app, 2024).get(0);
        // addIfAbsent returns true only when it actually added the holiday, which the next removal
        // depends on.
        assertTrue(store.addIfAbsent(dates, holiday));
        assertTrue(store.removeFromList(dates, holiday));
        // Only the event's row is left after the holiday is removed.
        assertEquals(1, dates.size());
    }

    /** Saves an event with the custom repeat, as the editor stores it, and returns the dates of the series. */
    private List<Integer> repeatDates(int year, int month, int day, String rule) {
        CalendarEvent event = new CalendarEvent(100);
        event.title = "반복";
        event.setSolarDate(year, month, day, true);
        // The rule is wrapped under the reptCustom key, the same shape the editor writes into the
        // option.
        event.option = "{\"reptCustom\":" + rule + "}";
        HolidayRule repeat = event.loadRepeatInfo();
        assertTrue(event.save());
        RecurrenceCalculator.getInstance().generate(app, event, repeat, true);

        List<Integer> dates = new ArrayList<>();
        for (Object o : CalendarEvent.loadAll()) {
            CalendarEvent e = (CalendarEvent) o;
            // The original is matched by its id and each generated copy by a loopValue equal to
            // the original's id; rows from other events are left out.
            if (e.id == event.id || e.loopValue == event.id) dates.add(e.solarYyyymmdd);
        }
        return dates;
    }

    /**
     * Returns year, month and day for the first row that belongs to eventId, or null if that
     * year's list has none.
     */
    private static int[] findDate(ArrayList dates, int eventId) {
        for (Object o : dates) {
            CalendarDate date = (CalendarDate) o;
            if (date.info.id == eventId) {
                return new int[] {date.date[0], date.date[1], date.date[2]};
            }
        }
        return null;
    }

    /**
     * Checks for null first, so an event missing from a year fails as a null check.
     */
    private static void assertArrayEquals(int[] expected, int[] actual) {
        assertNotNull(actual);
        org.junit.Assert.assertArrayEquals(expected, actual);
    }
}
