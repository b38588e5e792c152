/*
 * Places each widget provider through the shadow AppWidgetManager and checks the views its
 * RemoteViews inflate: the month grid and its title, the next-month, text-size and settings
 * buttons, events saved through the app, the list item built by the all-today service, the 1x1
 * date widgets and the square widget's text sizes. Today's year, month and day are read once in
 * setUp and every expectation is computed from them, so the tests hold on any date. Clicks go
 * through the real views, and the main looper is idled afterwards so the broadcast they send is
 * handled before the views are read again. ClockOn replaces the app's clock for the one test that
 * needs fixed dates.
 */
package com.valdarex.hlc.svc.etc.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import alarm.CalendarEvent;
import app.calendar.LayoutIds;
import app.calendar.ViewIds;
import app.util.LocaleUtils;
import app.util.LunarCalendar2;
import app.widget.WidgetUpdater;

/**
 * Each kind of home-screen widget placed through the widget manager, read from the views its
 * RemoteViews build: the month calendar (this month, the next-month button, an event saved by the
 * app), the "all today" list item, the 1x1 date widgets and the square today widget.
 * No screen is started, so the licence gate is not involved.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private Context context;
    private ShadowAppWidgetManager widgets;
    private int year, month, day;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(context));
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based; the widgets and LunarCalendar2 take 1-based months, so 1 is
        // added here.
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, which keeps wrong ids from
     * passing quietly.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The day cells of the month grid that belong to the shown month (no blind over them). */
    private static List<View> monthCells(View root) {
        List<View> cells = new ArrayList<>();
        // 42 cells are six rows of seven, enough for any month; cells of the previous or next
        // month have the blind shown and are skipped.
        for (int i = 0; i < 42; i++) {
            // The grid's cell ids run consecutively, seven per row, as the provider adds them.
            ViewGroup cell = root.findViewById(ViewIds.lytDays11 + i);
            // An empty cell has no children, so findViewById on the blind would return null; the
            // child count is checked first.
            if (cell.getChildCount() > 0 && cell.findViewById(ViewIds.lytBlind).getVisibility() == View.GONE) {
                cells.add(cell);
            }
        }
        // Cells come back in grid order, so for the shown month index d - 1 is day d.
        return cells;
    }

    /** Title and days of the given month; every lunar date shown is that day's lunar date. */
    private static void assertMonthShown(View root, int y, int m) {
        // For example, 2025 and 3 give the title "2025.03".
        assertEquals(String.format("%04d.%02d", y, m), text(root, ViewIds.txtTitle));
        Calendar c = Calendar.getInstance();
        // Calendar months are 0-based, so m - 1; the first day is set so getActualMaximum reports
        // that month's length, such as 29 for February 2024.
        c.set(y, m - 1, 1);
        List<View> cells = monthCells(root);
        assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), cells.size());
        int lunarShown = 0;
        for (int d = 1; d <= cells.size(); d++) {
            View cell = cells.get(d - 1);
            assertEquals(String.valueOf(d), text(cell, ViewIds.txtSolar));
            String lunar = text(cell, ViewIds.txtLunar);
            // A cell may show a holiday or other label instead of a lunar month.day, so only text
            // of the form "8.15" is compared; solarToLunar returns year, month and day, and the
            // year is not shown.
            if (lunar.matches("\\d+\\.\\d+")) {
                int[] l = LunarCalendar2.solarToLunar(y, m, d);
                assertEquals(l[1] + "." + l[2], lunar);
                lunarShown++;
            }
        }
        // At least one cell must show a lunar date, so a grid showing only labels would fail.
        assertTrue(lunarShown > 0);
    }

    @Test
    public void monthWidgetsShowThisMonthAndOpenTheAppOnIt() {
        // The 4x4, 4x5 and 5x5 providers are each placed with their own layout and must all show
        // the current month.
        int id = widgets.createWidget(HlcMonthCalendarWidget4x4.class, LayoutIds.widget_month_calendar4x4);
        assertMonthShown(widgets.getViewFor(id), year, month);
        id = widgets.createWidget(HlcMonthCalendarWidget4x5.class, LayoutIds.widget_month_calendar4x5);
        assertMonthShown(widgets.getViewFor(id), year, month);
        id = widgets.createWidget(HlcMonthCalendarWidget5x5.class, LayoutIds.widget_month_calendar5);
        View root = widgets.getViewFor(id);
        assertMonthShown(root, year, month);

        // The title click fires the PendingIntent the provider set, which starts an activity
        // instead of updating the widget.
        root.findViewById(ViewIds.txtTitle).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(context.getString(app.calendar.ResourceIds._svc_main_HlcIntroActivity), started.getComponent().getClassName());
        // Code 5 with year and month are the same extras MainScreenTest.action builds to make the
        // main screen jump its monthly tab to that month.
        assertEquals(5, started.getIntExtra("71105111087", 0));
        assertEquals(year, started.getIntExtra("991640721", 0));
        assertEquals(month, started.getIntExtra("991640722", 0));
    }

    @Test
    public void nextMonthButtonMovesTheWidgetOneMonth() {
        int id = widgets.createWidget(HlcMonthCalendarWidget5x5.class, LayoutIds.widget_month_calendar5);
        // The button sends a broadcast to the provider; the looper is idled so it is handled and
        // the widget redrawn before getViewFor is read.
        widgets.getViewFor(id).findViewById(ViewIds.btnRight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // December rolls over into January of the next year, for example 2025/12 becomes 2026/1.
        assertMonthShown(widgets.getViewFor(id), month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1);
    }

    @Test
    public void settingsAndTextSizePanelsChangeTheWidget() {
        int id = widgets.createWidget(HlcMonthCalendarWidget5x5.class, LayoutIds.widget_month_calendar5);
        View root = widgets.getViewFor(id);
        float solarSize = ((TextView) monthCells(root).get(0).findViewById(ViewIds.txtSolar)).getTextSize();
        // The text-size panel is visible when the widget is first placed.
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.lytSettingTextSize).getVisibility());

        root.findViewById(ViewIds.txtSolarBigger).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getViewFor is read again after each click because the provider pushes new RemoteViews
        // instead of changing the old view tree.
        root = widgets.getViewFor(id);
        // Text sizes are in pixels, and one step of txtSolarBigger adds one pixel; 0.01 allows for
        // float rounding.
        assertEquals(solarSize + 1, ((TextView) monthCells(root).get(0).findViewById(ViewIds.txtSolar)).getTextSize(), 0.01f);

        root.findViewById(ViewIds.btnSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        root = widgets.getViewFor(id);
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.lytSettings).getVisibility());
        // Opening the settings panel hides the text-size panel, so only one of the two is shown at
        // a time.
        assertEquals(View.GONE, root.findViewById(ViewIds.lytSettingTextSize).getVisibility());
    }

    @Test
    public void eventSavedByTheAppShowsAfterWidgetUpdater() {
        int id = widgets.createWidget(HlcMonthCalendarWidget5x5.class, LayoutIds.widget_month_calendar5);
        // day - 1 works because monthCells lists only this month's cells, in order.
        View cell = monthCells(widgets.getViewFor(id)).get(day - 1);
        assertFalse(text(cell, ViewIds.txtEvent1).contains("가족 모임"));

        CalendarEvent event = new CalendarEvent(0);
        event.setKind(0);
        event.setSolarDate(year, month, day, true);
        event.title = "가족 모임";
        // save must return true, otherwise the widget could not show the event.
        assertTrue(event.save());
        // The widgets do not redraw on their own when an event is saved;
        // WidgetUpdater.updateWidgets makes them rebuild, and the idle lets that broadcast run.
        WidgetUpdater.updateWidgets(context);
        shadowOf(Looper.getMainLooper()).idle();

        cell = monthCells(widgets.getViewFor(id)).get(day - 1);
        assertTrue(text(cell, ViewIds.txtEvent1).contains("가족 모임"));
    }

    @Test
    public void allTodayWidgetsListTodayFromTheirService() {
        Class<?>[] kinds = { HlcAllTodayWidget.class, HlcDayWidget4x4.class, HlcDayWidget4x5.class, HlcDayWidget5x5.class, HlcDayWidget5x6.class };
        // Every provider is placed with the same list layout and the list is filled by
        // HlcAllTodayWidgetService, which finds the widget through the id extra.
        for (Class kind : kinds) {
            int id = widgets.createWidget(kind, LayoutIds.widget_all_today_list);
            assertNotNull(widgets.getViewFor(id).findViewById(ViewIds.lstAllTodayList));

            RemoteViewsService service = Robolectric.setupService(HlcAllTodayWidgetService.class);
            RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                    new Intent(context, HlcAllTodayWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
            // onCreate and then onDataSetChanged, the order the framework uses, are called by hand
            // before getCount and getViewAt.
            factory.onCreate();
            factory.onDataSetChanged();
            // The list holds one item, today.
            assertEquals(1, factory.getCount());
            RemoteViews item = factory.getViewAt(0);
            // The RemoteViews are applied to a throwaway FrameLayout so the item's text views can
            // be read.
            View view = item.apply(context, new FrameLayout(context));
            assertEquals(String.valueOf(day), text(view, ViewIds.dayNumber));
            assertTrue(text(view, ViewIds.headerInfo11).startsWith(month + "월 " + day + "일"));
            int[] lunar = LunarCalendar2.solarToLunar(year, month, day);
            // solarToLunar returns year, month and day, and the header starts with all three.
            assertTrue(text(view, ViewIds.headerInfo21).startsWith(lunar[0] + "년 " + lunar[1] + "월 " + lunar[2] + "일"));
        }
    }

    /** The device clock as the app reads it (LocaleUtils.getCalendar()), set to a day of the test's own. */
    @Implements(LocaleUtils.class)
    public static class ClockOn {
        static int[] day;

        @Implementation
        public static Calendar getCalendar() {
            // GregorianCalendar months are 0-based, so day[1] - 1; the time is midnight.
            return new GregorianCalendar(day[0], day[1] - 1, day[2]);
        }
    }

    /** The all-today list item its service builds when the clock shows the given day. */
    private View allTodayOn(int y, int m, int d) {
        // Set before the widget and service are created so every getCalendar call in them sees
        // this day.
        ClockOn.day = new int[]{y, m, d};
        int id = widgets.createWidget(HlcAllTodayWidget.class, LayoutIds.widget_all_today_list);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(HlcAllTodayWidgetService.class).onGetViewFactory(
                new Intent(context, HlcAllTodayWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        factory.onCreate();
        factory.onDataSetChanged();
        // The RemoteViewsFactory steps match allTodayAllWidgets; only the first item, today, is
        // inflated.
        return factory.getViewAt(0).apply(context, new FrameLayout(context));
    }

    @Test
    @Config(shadows = ClockOn.class)
    public void allTodayWidgetCountsTheLeapYearAndNamesTheWeekdayDays() {
        View view = allTodayOn(2024, 3, 22);
        // 2024 is a leap year: 31 days of January plus 29 of February plus 22 gives day 82, and
        // 366 - 82 leaves 284.
        assertEquals("82일/366일 (284일 남음)", text(view, ViewIds.dayInfo12));
        // 1 March 2024 is a Friday: the fourth Friday is the 22nd.
        assertTrue(text(view, ViewIds.txtHolidayAnniversary).contains("서해수호의 날"));
        // The second Wednesday of July 2025, before the second Saturday.
        assertTrue(text(allTodayOn(2025, 7, 9), ViewIds.txtHolidayAnniversary).contains("정보보호의 날"));
    }

    @Test
    public void dateWidgetsShowToday() {
        int[] lunar = LunarCalendar2.solarToLunar(year, month, day);
        Calendar today = Calendar.getInstance();

        View view = widgets.getViewFor(widgets.createWidget(HlcTodayWidget1x1.class, LayoutIds.widget_today1x1));
        assertEquals(month + "月", text(view, ViewIds.solarMonth));
        assertEquals(String.valueOf(day), text(view, ViewIds.solarDay));
        assertEquals(lunar[1] + "." + lunar[2], text(view, ViewIds.lunarDate));

        view = widgets.getViewFor(widgets.createWidget(HlcDayOfWeekWidget1x1.class, LayoutIds.widget_dayofweek1x1));
        assertEquals(month + "." + day, text(view, ViewIds.solarDate));
        // DAY_OF_WEEK is 1 for Sunday, so subtracting one indexes "日月火水木金土" from Sunday.
        assertEquals("日月火水木金土".charAt(today.get(Calendar.DAY_OF_WEEK) - 1) + "", text(view, ViewIds.dayOfWeek));

        view = widgets.getViewFor(widgets.createWidget(HlcDayOfYearWidget1x1.class, LayoutIds.widget_dayofyesr1x1));
        assertEquals(month + "." + day, text(view, ViewIds.solarDate));
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_YEAR)), text(view, ViewIds.dayOfYear));
    }

    @Test
    public void squareWidgetShowsTodaySizedByItsOptions() {
        int id = widgets.createWidget(HlcTodaySquareWidget.class, LayoutIds.widget_today_square);
        View view = widgets.getViewFor(id);
        assertEquals(month + "月", text(view, ViewIds.txtHeaderMonth));
        assertEquals(String.valueOf(day), text(view, ViewIds.txtDay));

        // The host reports a 220dp square (1px per dp here): text is a twelfth of the diagonal, the
        // day takes half of what three text rows leave.
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, 220);
        // Only minimum width and maximum height are given; the widget is expected to size itself
        // from these two.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, 220);
        AppWidgetManager.getInstance(context).updateAppWidgetOptions(id, options);
        // updateAppWidgetOptions alone does not reach the provider here, so the options-changed
        // broadcast is sent to it with the same id and bundle.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)
                .setComponent(new ComponentName(context, HlcTodaySquareWidget.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id).putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        shadowOf(Looper.getMainLooper()).idle();

        view = widgets.getViewFor(id);
        // The diagonal of 220 by 220 is about 311, and a twelfth of it is about 25.9, so the
        // expected 25 means the size is rounded down.
        assertEquals(25f, ((TextView) view.findViewById(ViewIds.txtLunar)).getTextSize(), 0.01f);
        assertEquals(65f, ((TextView) view.findViewById(ViewIds.txtDay)).getTextSize(), 0.01f);
    }
}
