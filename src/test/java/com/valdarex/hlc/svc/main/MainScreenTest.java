/*
 * Robolectric tests that start the app as the launcher would and check the monthly, yearly and day
 * screens through their views and touch events. startFromLauncher builds the intro activity,
 * follows the activity it starts to the tab host, and then idles the main looper. action fills the
 * launch extras that pick a screen and a date. monthList, monthCard and dayCell walk from the
 * monthly tab down to a single day cell. texts flattens the visible text of a view tree for
 * contains checks. Tests that read device calendars register a fake provider, grant READ_CALENDAR,
 * store the chosen calendar and clear the loader's static instance, all before launch.
 */
package com.valdarex.hlc.svc.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.GregorianCalendar;
import java.util.List;

import alarm.CalendarEvent;
import alarm.CalendarEventStore;
import app.calendar.ViewIds;
import app.calendar.cache.DateInfo;
import app.calendar.day.CalendarDayFragment;
import app.dialog.DatePickerDialog2;
import app.search.SearchFragment;
import app.store.Settings2;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;
import calendar3.CalendarEventLoader;
import calendar.view.CalendarDayCell;
import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.main.viewpager.HlcViewPagerActivity;
import com.valdarex.hlc.svc.sub.monthcal.view.CalendarListView;
import com.valdarex.hlc.svc.sub.monthcal.view.MonthView;
import com.valdarex.hlc.ui.view.CkyMiniCalendarView;

/** The start and the main screen, driven from the launcher as the app runs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Starts the app from its launcher with the given extras and returns the tab host it opens. */
    static HlcViewPagerActivity startFromLauncher(Intent launch) {
        // A new process: no application instance yet.
        HlcApplication.clearInstance();
        // Tests begin behind the licence gate: the app's own HlcApplication.setLicenseToken().
        ((HlcApplication) RuntimeEnvironment.getApplication()).setLicenseToken();
        // setup() runs create, start and resume on the intro. It must already be finishing after
        // that, since it only passes control on to the tab host.
        ActivityController<HlcIntroActivity> intro = Robolectric.buildActivity(HlcIntroActivity.class, launch).setup();
        assertTrue(intro.get().isFinishing());
        // The host is built from the intent the intro started, so whatever extras the intro
        // carried over decide which tab and date the host opens.
        Intent next = shadowOf(intro.get()).getNextStartedActivity();
        HlcViewPagerActivity host = Robolectric.buildActivity(HlcViewPagerActivity.class, next).setup().get();
        // Gives delayed posts from the host's startup time to run before the test reads any views.
        idle(1500);
        return host;
    }

    /**
     * Advances the paused main looper in 50 ms steps, so tasks posted by earlier tasks also run
     * near their own times. The total rounds up to a multiple of 50: idle(1300) runs 26 steps,
     * idle(1) runs one step of 50 ms, and idle(0) runs none.
     */
    static void idle(int millis) {
        for (int t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Puts an action code and a date into the four extras the intro reads. The month is passed as
     * the tests name it, for example 10 for October.
     */
    static Intent action(int code, int year, int month, int day) {
        Intent intent = new Intent();
        intent.putExtra("71105111087", code);
        intent.putExtra("991640721", year);
        intent.putExtra("991640722", month);
        intent.putExtra("991640723", day);
        return intent;
    }

    /**
     * Returns the text of every visible TextView under the view, depth first, each one followed by
     * '|'. The tests only check contains, so the order does not matter to them.
     */
    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // A hidden or gone view drops its whole subtree, so text the user cannot see never counts.
        if (view.getVisibility() != View.VISIBLE) return;
        // Subclasses such as Button also match here, so their labels are included too.
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }

    static CalendarListView monthList(HlcViewPagerActivity host) {
        // The monthly tab is fragment 2. The month list is taken to be the first child of the
        // parent that holds lytButtons, so this depends on that layout order.
        View buttons = host.getFragmentAt(2).getView().findViewById(ViewIds.lytButtons);
        return (CalendarListView) ((ViewGroup) buttons.getParent()).getChildAt(0);
    }

    /** The month card on screen for a month (1-based), or null. */
    static MonthView monthCard(HlcViewPagerActivity host, int year, int month) {
        CalendarListView list = monthList(host);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each list row carries its MonthView as its tag. Only rows currently attached are
            // searched, so an off-screen month gives null.
            MonthView card = (MonthView) list.getChildAt(i).getTag();
            // The model's month is 0-based, so month - 1 converts from the 1-based argument;
            // October (10) matches model month 9.
            if (card.getMonthModel().year == year && card.getMonthModel().month == month - 1) return card;
        }
        return null;
    }

    /** The day cell of a date in its month card: its views show solar day, lunar date, icon, labels. */
    static LinearLayout dayCell(MonthView card, int day) {
        // The grid also holds leading and trailing days of the neighbouring months and empty
        // cells. The month check and the null check skip those, so each day of the card's month
        // matches exactly once.
        for (CalendarDayCell[] week : card.getCells()) {
            for (CalendarDayCell cell : week) {
                DateInfo info = cell.getDay();
                if (info != null && info.month == card.getMonthModel().month && info.day == day) {
                    // The cell's view is found by its tag, which is the CalendarDayCell object
                    // itself.
                    return (LinearLayout) card.getRootLayout().findViewWithTag(cell);
                }
            }
        }
        return null;
    }

    /**
     * Sends a down and an up at (5, 5) in the view's own coordinates, 50 ms apart. That is short
     * enough to count as a tap rather than a long press.
     */
    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(1500);
    }

    /** The day screen on top of the tab host, with the page on screen. */
    static View dayPage(HlcViewPagerActivity host) {
        // The day screen's pager lives inside the lytFgmt container. If the day screen is not
        // open, the assert fails here rather than a null access failing later.
        ViewPager pages = host.findViewById(ViewIds.lytFgmt).findViewById(ViewIds.frgmntViewPager);
        assertNotNull("the day screen is open", pages);
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            // The pager also keeps neighbouring pages as children, so the page on screen is the
            // one whose left edge equals the scroll offset. For example, with scrollX at 960 it is
            // the page whose left is 960.
            if (page.getLeft() - pages.getScrollX() == 0) return page;
        }
        return null;
    }

    @Test
    public void launcherOpensThisMonthWithLunarDatesOnTheMonthlyTab() {
        HlcViewPagerActivity host = startFromLauncher(new Intent());

        // Tab index 2 is the monthly tab.
        assertEquals(2, ((ViewPager) host.findViewById(ViewIds.viewpager)).getCurrentItem());
        // LunarCalendar.year and month are the year and month the app currently holds as its own.
        MonthView card = monthCard(host, LunarCalendar.year, LunarCalendar.month);
        assertNotNull("this month's card is on screen", card);
        // In the array solarToLunar returns, the test reads the lunar month at index 1 and the
        // lunar day at index 2.
        int[] lunar = LunarCalendar2.solarToLunar(LunarCalendar.year, LunarCalendar.month, 2);
        LinearLayout second = dayCell(card, 2);
        // Child 0 of a day cell holds the solar day and child 1 holds the lunar text.
        assertEquals("2", ((TextView) second.getChildAt(0)).getText().toString());
        String lunarText = ((TextView) second.getChildAt(1)).getText().toString();
        // Day 2 shows its lunar month.day, or the week number when it falls on a Sunday.
        assertTrue(lunarText, lunarText.startsWith(lunar[1] + "." + lunar[2]) || lunarText.endsWith("주"));
    }

    @Test
    public void actionFiveJumpsTheMonthlyTabToItsMonthWithItsHolidays() {
        HlcViewPagerActivity host = startFromLauncher(action(5, 2025, 10, 1));

        MonthView card = monthCard(host, 2025, 10);
        assertNotNull("October 2025 is on screen", card);
        // In October 2025 the 6th carries 추석 together with the lunar date 8.15, and the 9th
        // carries 한글날.
        assertTrue(texts(dayCell(card, 6)).contains("추석"));
        assertTrue(texts(dayCell(card, 6)).contains("8.15"));
        assertTrue(texts(dayCell(card, 9)).contains("한글날"));
    }

    @Test
    public void actionThreeOpensTheDayScreenForItsDate() {
        HlcViewPagerActivity host = startFromLauncher(action(3, 2024, 2, 10));

        View page = dayPage(host);
        assertEquals("10", ((TextView) page.findViewById(ViewIds.dayNumber)).getText().toString());
        assertTrue(texts(page).contains("2024년 1월 1일 (음력)"));
        // 10 February 2024 is day 31 + 10 = 41 of the leap year 2024, which has 366 days, so 366 -
        // 41 = 325 days remain.
        assertEquals("41일/366일 (325일 남음)", ((TextView) page.findViewById(ViewIds.dayInfo12)).getText().toString());
    }

    /** The device's calendar provider: calendar 1 with two yearly events, one without UNTIL, one whose UNTIL has a time, and a monthly one from an earlier year. */
    public static class DeviceCalendar extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * A calendars URI gets one row, calendar 1. Every other URI gets the event rows whatever
         * its selection is. Each row has nine values in the caller's column order, so the caller
         * must ask for exactly nine columns.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(columns);
            if (uri.getPath().endsWith("calendars")) {
                rows.addRow(new Object[]{1, "가족"});
                return rows;
            }
            // GregorianCalendar months are 0-based, so 9 is October: noon on 20 October 2000 and
            // noon on 25 October 2010. Each event ends one hour (3600000 ms) after it starts.
            long birthday = new GregorianCalendar(2000, 9, 20, 12, 0).getTimeInMillis();
            long wedding = new GregorianCalendar(2010, 9, 25, 12, 0).getTimeInMillis();
            rows.addRow(new Object[]{1, "엄마 생신", null, birthday, birthday + 3600000, "FREQ=YEARLY", 0, 0, 0});
            rows.addRow(new Object[]{2, "결혼기념일", null, wedding, wedding + 3600000, "FREQ=YEARLY;UNTIL=20301231T145959Z", 0, 0, 0});
            // Month 1 is February, so the monthly meeting falls on the 15th of each month from 15
            // February 2024 on.
            long meeting = new GregorianCalendar(2024, 1, 15, 12, 0).getTimeInMillis();
            rows.addRow(new Object[]{3, "월례 회의", null, meeting, meeting + 3600000, "FREQ=MONTHLY", 0, 0, 0});
            return rows;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    public void monthlyTabShowsYearlyAndMonthlyDeviceCalendarEvents() {
        // The provider is registered under the calendar authority before launch, so the loader's
        // first query reaches it.
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        // Calendar 1 chosen in the settings; the loader starts afresh, as in a new process.
        PrefsUtils.init(RuntimeEnvironment.getApplication());
        PrefsUtils.putString("42546892", "1");
        // Clears the loader's static singleton, so data loaded in an earlier test cannot stand in
        // for this provider's rows.
        ReflectionHelpers.setStaticField(CalendarEventLoader.class, "instance", null);
        HlcViewPagerActivity host = startFromLauncher(action(5, 2025, 10, 1));

        MonthView card = monthCard(host, 2025, 10);
        assertTrue(texts(dayCell(card, 20)).contains("엄마 생신"));
        assertTrue(texts(dayCell(card, 25)).contains("결혼기념일"));
        // Only the 15th may show the monthly meeting; every other day of October is checked to
        // lack it.
        for (int day = 1; day <= 31; day++) {
            assertEquals("day " + day, day == 15, texts(dayCell(card, day)).contains("월례 회의"));
        }
    }

    /** A provider without the calendar color column: calendar 1 with a fortnightly and a fifth-Sunday event, without DTEND as repeats have. */
    public static class LegacyDeviceCalendar extends DeviceCalendar {
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            if (uri.getPath().endsWith("calendars")) return super.query(uri, columns, where, args, order);
            // A request for more than eight columns throws, which acts as a provider without the
            // color column. Rows are given only when the caller asks again with eight columns,
            // matching the eight values in each row.
            if (columns.length > 8) throw new IllegalArgumentException("no calendar_color");
            MatrixCursor rows = new MatrixCursor(columns);
            // Month 9 is October and month 7 is August: Monday 6 October 2025 and Sunday 31 August
            // 2025. The 31st is the fifth Sunday of August, since its Sundays are the 3rd, 10th,
            // 17th, 24th and 31st.
            long monday = new GregorianCalendar(2025, 9, 6, 12, 0).getTimeInMillis();
            long sunday = new GregorianCalendar(2025, 7, 31, 12, 0).getTimeInMillis();
            // DTEND is null for both rows.
            rows.addRow(new Object[]{3, "격주 수업", null, monday, null, "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE", 0, 0});
            rows.addRow(new Object[]{4, "다섯째 일요일", null, sunday, null, "FREQ=MONTHLY;BYDAY=5SU", 0, 0});
            return rows;
        }
    }

    @Test
    public void monthlyTabShowsWeeklyDeviceCalendarEventsInTheirWeeksAndNoMissingFifthSunday() {
        Robolectric.setupContentProvider(LegacyDeviceCalendar.class, "com.android.calendar");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        PrefsUtils.init(RuntimeEnvironment.getApplication());
        PrefsUtils.putString("42546892", "1");
        ReflectionHelpers.setStaticField(CalendarEventLoader.class, "instance", null);
        HlcViewPagerActivity host = startFromLauncher(action(5, 2025, 10, 1));

        // Every other week from Monday 6 October, on Monday and Wednesday; October has no fifth Sunday.
        MonthView card = monthCard(host, 2025, 10);
        for (int day = 1; day <= 31; day++) {
            // With INTERVAL=2 counted from the week of 6 October, the weeks of the 6th and the
            // 20th repeat and the week of the 13th is skipped. That gives Mondays 6 and 20 and
            // Wednesdays 8 and 22. October's Sundays are the 5th, 12th, 19th and 26th, so no day
            // may show the fifth-Sunday event.
            boolean shown = day == 6 || day == 8 || day == 20 || day == 22;
            assertEquals("day " + day, shown, texts(dayCell(card, day)).contains("격주 수업"));
            assertFalse("day " + day, texts(dayCell(card, day)).contains("다섯째 일요일"));
        }
    }

    @Test
    public void secondBackPressWithin1200msClosesTheMainScreen() {
        HlcViewPagerActivity host = startFromLauncher(new Intent());

        // The first press starts a 1200 ms window. After 1300 ms it has lapsed, so the next press
        // only starts a new window, and the press right after that closes the screen.
        host.onBackPressed();
        idle(1300);
        host.onBackPressed();
        assertFalse("a press after 1.2 s counts as a first press again", host.isFinishing());
        host.onBackPressed();
        assertTrue(host.isFinishing());
    }

    @Test
    public void yearlyTabMovesToTheNextYearAndATappedMonthOpensOnTheMonthlyTab() {
        HlcViewPagerActivity host = startFromLauncher(new Intent());
        ViewPager tabs = host.findViewById(ViewIds.viewpager);
        // Without smooth scrolling the yearly tab, index 1, is selected at once. The idle then
        // lets its fragment lay out.
        tabs.setCurrentItem(1, false);
        idle(1500);
        View yearly = host.getFragmentAt(1).getView();

        yearly.findViewById(ViewIds.btnBottomNextYear).performClick();
        int year = LunarCalendar.year + 1;
        assertTrue(((TextView) yearly.findViewById(ViewIds.yearly_calendar_title_textview)).getText().toString()
                .startsWith(year + ""));
        // Searches only views that are shown, for March of the year now displayed.
        CkyMiniCalendarView march = findMonth((ViewGroup) yearly, year, 3);
        march.performClick();
        idle(1500);

        // The tapped month switches the pager to the monthly tab, index 2.
        assertEquals(2, tabs.getCurrentItem());
        assertNotNull("March of that year is on screen", monthCard(host, year, 3));
    }

    /**
     * Depth-first search for the first shown mini calendar with the given year and month.
     */
    private static CkyMiniCalendarView findMonth(ViewGroup group, int year, int month) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof CkyMiniCalendarView && child.isShown()
                    && ((CkyMiniCalendarView) child).getCurrentYear() == year
                    && ((CkyMiniCalendarView) child).getCurrentMonth() == month) {
                return (CkyMiniCalendarView) child;
            }
            if (child instanceof ViewGroup) {
                CkyMiniCalendarView found = findMonth((ViewGroup) child, year, month);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void monthlyTabDayTapOpensThatDayAndNextMonthMoves() {
        HlcViewPagerActivity host = startFromLauncher(action(5, 2025, 10, 1));
        View monthly = host.getFragmentAt(2).getView();

        // The next month after October is November, which is model month 10 because the model
        // counts from 0.
        monthly.findViewById(ViewIds.btnBottomNextMonth).performClick();
        idle(1500);
        assertEquals(2025, monthList(host).getFirstVisibleMonth().year);
        assertEquals(10, monthList(host).getFirstVisibleMonth().month);
        // Taps the 11th in the November card, which opens the day screen for that date.
        tap(dayCell(monthCard(host, 2025, 11), 11));

        View page = dayPage(host);
        assertEquals("11", ((TextView) page.findViewById(ViewIds.dayNumber)).getText().toString());
        assertTrue(texts(page).contains("11월 11일"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the title's text is measured
    public void monthlyTabTitleTapOpensTheDateDialogAndTheEnteredMonthComesFirst() {
        HlcViewPagerActivity host = startFromLauncher(new Intent());

        host.getFragmentAt(2).getView().findViewById(ViewIds.viewPagerFrgmntTitleTextView).performClick();
        DatePickerDialog2 dialog = (DatePickerDialog2) ShadowDialog.getLatestDialog();
        // Field 0 is the year and field 1 is the month. Entering 5 later reads back as model month
        // 4, so this field is 1-based and the model is 0-based.
        dialog.setFieldValue(0, 2031, false);
        dialog.setFieldValue(1, 5, false);
        dialog.findViewById(ViewIds.datepicker_yes_button).performClick();
        idle(1500);

        assertEquals(2031, monthList(host).getFirstVisibleMonth().year);
        assertEquals(4, monthList(host).getFirstVisibleMonth().month);

        // On the yearly and the monthly tab the title stays on one line between the inner title buttons,
        View bar = null;
        // The loop visits tab 3 and then tab 2, so bar ends up as the monthly tab's title bar,
        // which the tap below uses.
        for (int tab : new int[] {3, 2}) {
            ((ViewPager) host.findViewById(ViewIds.viewpager)).setCurrentItem(tab, false);
            idle(1500);
            bar = host.getFragmentAt(tab).getView().findViewById(ViewIds.viewPagerFrgmntTitleLayout);
            TextView title = bar.findViewById(ViewIds.viewPagerFrgmntTitleTextView);
            int inner = bar.findViewById(ViewIds.viewPagerFrgmntTitleLeftInImgBtn).getRight();
            // The title must lie between the left inner button's right edge and the same distance
            // from the bar's right side.
            assertTrue(inner > 0 && title.getLeft() >= inner && title.getRight() <= bar.getWidth() - inner);
            assertEquals(1, title.getLineCount());
        }
        // so a tap on the right part of 검색 opens the search.
        long now = SystemClock.uptimeMillis();
        // The touch lands 4 px inside the left inner button's right edge, at the bar's vertical
        // middle.
        int x = bar.findViewById(ViewIds.viewPagerFrgmntTitleLeftInImgBtn).getRight() - 4, y = bar.getHeight() / 2;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1500);
        List<Fragment> shown = host.getSupportFragmentManager().getFragments();
        // The search screen must be the last fragment added to the host.
        assertTrue(shown.get(shown.size() - 1) instanceof SearchFragment);
    }

    @Test
    public void yearlyListShowsAnEventStoredThroughTheApp() {
        HlcViewPagerActivity host = startFromLauncher(new Intent());
        CalendarEvent event = new CalendarEvent(1);
        event.setKind(0);
        event.setSolarDate(LunarCalendar.year, LunarCalendar.month, LunarCalendar.day, true);
        event.title = "치과 예약";
        // The event is saved and added to the store before the tab switch, so the yearly list is
        // built with it already present.
        assertTrue(event.save());
        CalendarEventStore.getInstance(host).addEvent(event);

        ((ViewPager) host.findViewById(ViewIds.viewpager)).setCurrentItem(3, false);
        idle(1500);

        assertTrue(texts(listIn((ViewGroup) host.getFragmentAt(3).getView())).contains("치과 예약"));
    }

    /**
     * Returns the first ListView found depth first. Unlike findMonth, it does not check
     * visibility.
     */
    private static ListView listIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ListView) return (ListView) child;
            if (child instanceof ViewGroup) {
                ListView found = listIn((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void dayPageShowsTheLunarDateAndHolidayAndASwipeMovesOneDay() {
        HlcViewPagerActivity host = startFromLauncher(new Intent());
        // Opens the day screen on the host for 6 October 2025; the month is 1-based, as the
        // assertions show.
        CalendarDayFragment.newInstance(host, 2025, 10, 6, null);
        idle(1500);

        View page = dayPage(host);
        assertEquals("6", ((TextView) page.findViewById(ViewIds.dayNumber)).getText().toString());
        assertTrue(texts(page).contains("2025년 8월 15일 (음력)"));
        assertEquals("추석", ((TextView) page.findViewById(ViewIds.txtHolidayAnniversary)).getText().toString());

        ViewPager pages = host.findViewById(ViewIds.lytFgmt).findViewById(ViewIds.frgmntViewPager);
        pages.beginFakeDrag();
        // Drags left by 60% of the width. That is past half a page, so the settle moves on to the
        // next page, which is the next day.
        pages.fakeDragBy(-pages.getWidth() * 0.6f);
        pages.endFakeDrag();
        // The settle animation runs on the frames the screen draws.
        for (int frame = 0; frame < 60; frame++) {
            idle(50);
            // Sixty frames of 50 ms give the settle about three seconds. computeScroll is called
            // by hand to step the scroll in place of drawing.
            pages.computeScroll();
        }
        idle(1500);
        page = dayPage(host);
        assertEquals("7", ((TextView) page.findViewById(ViewIds.dayNumber)).getText().toString());
        assertTrue(texts(page).contains("2025년 8월 16일 (음력)"));
    }

    @Test
    public void longPressOnAMarkedDayClearsTheIconOfThatDayOnly() {
        HlcViewPagerActivity host = startFromLauncher(action(5, 2025, 10, 1));
        // Icons kept for 6 and 20 October 2025 (month index 9) as the icon picker stores them.
        Settings2.setMicValue(2025, 9, 6, 2);
        Settings2.setMicValue(2025, 9, 20, 2);
        // Rebuilds the month list, so the stored icons reach the cells.
        monthList(host).updateAdapter();
        idle(500);

        View cell = dayCell(monthCard(host, 2025, 10), 6);
        long now = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding the touch down for 1000 ms before the up makes the touch count as a long press,
        // not a tap.
        idle(1000);
        cell.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        idle(500);

        // The icon array is indexed by day minus one: the 6th is at index 5 and the 20th at index
        // 19.
        assertEquals(0, Settings2.getMicArrayByPos(2025, 9)[5]);
        assertEquals(3, Settings2.getMicArrayByPos(2025, 9)[19]);
    }

    @Test
    public void yearlyListSharedRightAfterMovingPastTheLoadedYearKeepsRunning() {
        HlcViewPagerActivity host = startFromLauncher(new Intent());
        ViewPager tabs = host.findViewById(ViewIds.viewpager);
        // Tab 3 holds the yearly list in this test.
        tabs.setCurrentItem(3, false);
        idle(1500);
        View yearly = host.getFragmentAt(3).getView();

        // The next year is not loaded yet (its load runs 500 ms later), so there is nothing to share.
        yearly.findViewById(ViewIds.btnBottomNextYear).performClick();
        yearly.findViewById(ViewIds.viewPagerFrgmntTitleLeftInImgBtn).performClick();

        // Clicking the left inner button before the next year has loaded must start no activity,
        // and the host must not throw.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
