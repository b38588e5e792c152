/*
 * Renders a month-grid home-screen widget for each widget ID and turns button taps into preference
 * changes followed by a redraw. onReceive maps each tap's action string to a preference write or a
 * navigation flag, then calls onUpdate for every instance of this provider class. onUpdate runs
 * loadResources to initialise the calendar libraries and fill the color, drawable and option
 * fields, then builds one RemoteViews per widget and one child RemoteViews per day cell. Per cell,
 * fillEventText must run before buildLunarText, because it resets and sets the per-cell fields
 * both read, and all helpers write into the shared remoteViews field.
 */
package com.valdarex.hlc.svc.etc.widget;

import alarm.CalendarEvent;
import alarm.CalendarEventStore;

import calendar.ganji.ConfigLoader;
import calendar.ganji.GanjiCalendar;

import calendar3.CalendarEventLoader;
import calendar3.TextStyle;

import app.calendar.cache.CalendarData;
import app.calendar.cache.DateInfo;
import app.calendar.cache.MonthCalendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;

import screen.ScreenMetrics;

import com.valdarex.hlc.base.application.HlcApplication;

import app.util.AppIntents;
import app.util.CursorUtils;
import app.util.DeviceUtils;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;

import app.constants.ResourceTables;

import app.helper.FragmentUtils;

import app.widget.WidgetUpdater;

import app.zodiac.Zodiac;

import db.DatabaseHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HlcMonthCalendarWidget extends AppWidgetProvider
{
    /**
     * Reset to 0 on disable, on delete and on the update broadcast in onReceive.
     */
    private long lastUpdate;
    /**
     * Navigation requests raised by onReceive and read by the onUpdate call it makes: prev and
     * next shift the stored month by one, and today, also forced by an out-of-range year, replaces
     * it with the current month.
     */
    private boolean prevMonthRequested;
    private boolean nextMonthRequested;
    private boolean todayRequested;

    /**
     * Number of event rows addEventLine fills in a cell before further events are summarised as
     * symbols; set on each update to 3 on tablets and 2 otherwise.
     */
    protected int maxVisibleEvents;
    protected Class intentClass;			/* 위젯 클릭 시 연결될 클래스(메인 화면)의 class */
    protected int headerTextSize;			/* 헤더(년월) 글씨크기 */
    protected int dayOfWeekTextSize;		/* 요일 글씨크기 */
    protected int solarTextSize;			/* 양력 글씨크기 */
    protected int lunarTextSize;			/* 음력 글씨크기 */
    protected int userEventTextSize;		/* 사용자 일정 글씨크기 */
    protected int contentTextSize;			/* 일정 내용 글씨크기 */
    /**
     * Day-cell style read from preference "271523564": 1 picks the simple day layout and the
     * simple branches of buildLunarText; any other value uses getDayLayout and the normal
     * branches.
     */
    protected int displayMode;
    /**
     * Step for lunar-date labels: a lunar date is written on day 1 and on days that are multiples
     * of this value.
     */
    protected int dayDisplayInterval;
    /**
     * Count of addEventLine calls for the current cell; reset by fillEventText so each cell starts
     * at the first row.
     */
    protected int eventCount;

    /**
     * When true, events show as text rows and countdowns; when false, as colored symbols in
     * txtContent. Read from "558364888382", falling back to a second preference.
     */
    private boolean eventsVisible;
    private boolean transparentMode;
    private boolean nightMode;
    private boolean showNoHandDay;
    private boolean showBrokenDay;
    private boolean showSamBok;
    private boolean showTide;
    private boolean showEaster;
    private boolean showGanji;
    private boolean showAnniversary;
    private boolean showSolarTerms;
    private boolean showMonthWatermark;

    /**
     * Per-cell flags raised by fillEventText from label flag bits 0x10 and 0x200, cleared at the
     * start of each cell, and read by buildLunarText to add its underlined markers.
     */
    private boolean holiday;
    private boolean substituteHoliday;

    private int contentColor;
    private int blindBgColor;
    private int weekdayColor;
    private int sundayColor;
    private int saturdayColor;
    private int lunarTextColor;
    private int bigNoTextColor;
    private int bigNoCurrTextColor;
    private int noHandColor;
    private int brokenDayColor;
    private int weekOfYearColor;
    private int cardBgRes;
    private int todayBgRes;
    private int dayOfWeekBgColor;
    private int gridBgColor;
    private int activeMonthBgColor;
    private int highlightedDayBgColor;

    /**
     * Color of the last tagged symbol in moreEventsBuilder, so later overflow symbols of the same
     * color go in untagged; -1 means none yet.
     */
    private int lastColor;
    /**
     * Event store whose day grid and count grid fillEventText indexes by [month][day - 1]; its
     * events are reloaded in loadResources before each redraw.
     */
    private CalendarEventStore calendarProvider;

    /**
     * Strings from resources; fontColorTag is a format string filled with a 24-bit RGB int, and
     * the symbols are inserted into the HTML built for each cell.
     */
    private String ganjiFormat;
    private String fontColorTag;
    private String onlyOnceSymbol;
    private String onlyOnceTransSymbol;
    private String repeatSymbol;
    private String repeatYearSymbol;
    private String googleSymbol;
    private String timeSuffix;

    /**
     * Overflow symbols for the current cell past maxVisibleEvents; nulled per cell and created on
     * the first overflow.
     */
    private StringBuilder moreEventsBuilder;

    /**
     * Method names read from string resources and passed to RemoteViews.setInt, so backgrounds are
     * set by drawable ID or by color int through the remote views.
     */
    private String setBackgroundResName;
    private String setBackgroundColorName;

    /**
     * Themed context from loadResources; buildLunarText reads strings from it.
     */
    private Context appContext;
    /**
     * Day-cell RemoteViews being filled; onUpdate replaces it for every cell before fillEventText,
     * buildLunarText, setContentText and addEventLine write into it.
     */
    private RemoteViews remoteViews;
    /**
     * Locale calendar shared by getWeekCount and the week-of-year label; each use sets its date
     * first, so no date carries over between calls.
     */
    private Calendar calendar;

    /**
     * Layout of the whole widget; protected and non-final, so a subclass can supply another month
     * layout.
     */
    protected int getMonthLayout()
    {
        return LayoutIds.widget_month_calendar5;
    }

    /**
     * Day-cell layout used when displayMode is not 1.
     */
    protected int getDayLayout()
    {
        return LayoutIds.widget_month_calendar_day5;
    }

    /**
     * Marks this provider class inactive in WidgetUpdater when the platform reports the last
     * instance removed, and clears lastUpdate.
     */
    @Override
    public void onDisabled(final Context context)
    {
        super.onDisabled(context);
        WidgetUpdater.setActive(getClass(), false);
        lastUpdate = 0;
    }

    /**
     * Clears lastUpdate when instances are deleted.
     */
    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
        lastUpdate = 0;
    }

    /**
     * Initialises preferences only when PrefsUtils has none yet, then marks this provider class
     * active.
     */
    @Override
    public void onEnabled(final Context context)
    {
        super.onEnabled(context);

        if (PrefsUtils.getPrefs() == null) {
            PrefsUtils.init(context.getApplicationContext());
        }

        WidgetUpdater.setActive(getClass(), true);
    }

    /**
     * Rebuilds every given widget. Per widget, the stored year and month are read, shifted by the
     * navigation flags, kept in range, stored back when changed, and then the header, weekday row
     * and day grid are rebuilt and every click action rebound before updateAppWidget.
     */
    @Override
    public void onUpdate(final Context defaultContext, final AppWidgetManager widgetManager, final int[] appWidgetIds)
    {
        // A null ID array returns before any resources load.
        if (appWidgetIds == null) {
            return;
        }

        // Must run first: it fills the theme flags, colors, eventsVisible and the other options
        // read below, and loads the event store the cells use.
        loadResources(defaultContext);
        WidgetUpdater.setActive(getClass(), true);

        // 표시 UI
        displayMode = PrefsUtils.getInt("271523564", 1);

        final String packageName = defaultContext.getPackageName();
        final Resources resources = defaultContext.getResources();
        final int layout = getMonthLayout();
        // Mode 1 swaps only the day layout for the simple one; the month layout stays the same.
        final int dayLayout = displayMode == 1 ? LayoutIds.widget_month_calendar_day_simple : getDayLayout();
        // First cell container of each of the six rows; the seven cells of a row are addressed as
        // this ID plus the column index, so those IDs must be consecutive.
        final int[] dayLayouts = new int[] { ViewIds.lytDays11, ViewIds.lytDays21, ViewIds.lytDays31, ViewIds.lytDays41, ViewIds.lytDays51, ViewIds.lytDays61 };

        final int dp = ScreenMetrics.dp;
        // Horizontal padding of two dp for the event area of cells whose workday flag is set;
        // other cells get one dp.
        final int satSunPadding = dp * 2;

        setBackgroundResName = resources.getString(ResourceIds.setBackgroundResource);
        setBackgroundColorName = resources.getString(ResourceIds.setBackgroundColor);

        // 글씨 크기 보정값은 dp 단위로 저장됨
        int solarTextSizePlus = PrefsUtils.getInt("888381_" + displayMode, 0);
        // Base sizes are in px, so each stored offset is multiplied by ScreenMetrics.dp. Example:
        // base 30px, offset 2, dp 3 gives 36px; offset 0 keeps the base. Solar, lunar and event
        // keys carry the displayMode suffix, so each mode keeps its own offsets.
        solarTextSize = resources.getDimensionPixelSize(DimenRes.widgetMonthCalendarSolarTxtSize); if (solarTextSizePlus != 0) solarTextSize += solarTextSizePlus * dp;

        int lunarTextSizePlus = PrefsUtils.getInt("888382_" + displayMode, 0);
        lunarTextSize = resources.getDimensionPixelSize(DimenRes.widgetMonthCalendarLunarTxtSizeEx); if (lunarTextSizePlus != 0) lunarTextSize += lunarTextSizePlus * dp;

        int userEventTextSizePlus = PrefsUtils.getInt("888383_" + displayMode, 0);
        // One event offset feeds both the event-row size and the content size, so the two grow
        // together.
        if (userEventTextSizePlus != 0) userEventTextSizePlus *= dp;
        userEventTextSize = resources.getDimensionPixelSize(DimenRes.monthCalendarDayCellUserEventTextsize) + userEventTextSizePlus;
        contentTextSize = resources.getDimensionPixelSize(DimenRes.widgetMonthCalendarCtntTxtSize) + userEventTextSizePlus;

        // Header and weekday offsets use keys without a mode suffix, so they apply to both modes.
        final int headerTextSizePlus = PrefsUtils.getInt("888384", 0);
        headerTextSize = resources.getDimensionPixelSize(DimenRes.widgetMonthCalendarHeaderTxtSize); if (headerTextSizePlus != 0) headerTextSize += headerTextSizePlus * dp;

        final int dayOfWeekTextSizePlus = PrefsUtils.getInt("888385", 0);
        dayOfWeekTextSize = resources.getDimensionPixelSize(DimenRes.widgetMonthCalendarDayOfWeekTxtSize); if (dayOfWeekTextSizePlus != 0) dayOfWeekTextSize += dayOfWeekTextSizePlus * dp;

        if (DeviceUtils.isTablet(defaultContext)) {
            maxVisibleEvents = 3;
        } else {
            maxVisibleEvents = 2;
        }

        fontColorTag = resources.getString(ResourceIds.fontColorTag);
        // The label of the text-or-symbol toggle follows eventsVisible, which loadResources has
        // already read from preferences.
        final String moreText = resources.getString(eventsVisible ? ResourceIds.widgetCalendarSymbolMode : ResourceIds.widgetCalendarTxtMode);
        final int gotodayTextColor, gotodayBg;
        final int dayOfWeekColor;
        // The go-today and settings buttons share these values: the night and transparent flags
        // pick one of four backgrounds, and the transparent variants use fixed grey text instead
        // of the resource color.
        if (nightMode) {
            if (transparentMode) {
                gotodayBg = DrawableRes.circle_widget_today_btn_bg_trans_n_night;
                gotodayTextColor = -0x777778;		// #888888
            } else {
                gotodayBg = DrawableRes.circle_widget_today_btn_bg_n_night;
                gotodayTextColor = resources.getColor(ColorRes.widgetCalCircleBtnTxt);
            }
            dayOfWeekColor = resources.getColor(ColorRes.widgetCalDayOfWeekTxtNight);
        } else {
            if (transparentMode) {
                gotodayBg = DrawableRes.circle_widget_today_btn_bg_trans_n_bright;
                gotodayTextColor = -0xbbbbbc;		// #444444
            } else {
                gotodayBg = DrawableRes.circle_widget_today_btn_bg_n_bright;
                gotodayTextColor = resources.getColor(ColorRes.widgetCalCircleBtnTxt);
            }
            dayOfWeekColor = resources.getColor(ColorRes.widgetCalDayOfWeekTxtBright);
        }

        int year, month;
        boolean uiRefreshNeeded;
        // Each widget keeps its own displayed month in two preferences keyed by its ID; the
        // navigation flags apply to every ID in this call.
        for (final int widgetId: appWidgetIds) {

            int titleTextSize = WidgetUpdater.getWidgetTextSize(defaultContext, widgetManager, widgetId);

            // Missing keys default to LunarCalendar.year and LunarCalendar.month, the same fields
            // the today reset uses below.
            year = PrefsUtils.getInt("\uc704\uc82f\ub2ec\ub825_\ub144_" + widgetId, LunarCalendar.year);
            month = PrefsUtils.getInt("\uc704\uc82f\ub2ec\ub825_\uc6d4_" + widgetId, LunarCalendar.month);

            uiRefreshNeeded = false;

            // The month wraps across year ends: before month 1 comes month 12 of the previous
            // year, and after 12 comes 1 of the next. If both flags are set, the two shifts cancel
            // out.
            if (prevMonthRequested) {
                if (month == 1) {
                    --year;
                    month = 12;
                } else {
                    --month;
                }

                uiRefreshNeeded = true;
            }

            if (nextMonthRequested) {
                if (month == 12) {
                    ++year;
                    month = 1;
                } else {
                    ++month;
                }

                uiRefreshNeeded = true;
            }

            // Years outside 1900 to 2050 force the today reset. Example: pressing previous at year
            // 1900, month 1 gives 1899, month 12, which is then replaced by the current month.
            if (year < 1900 || year > 2050) {
                todayRequested = true;
            }

            if (todayRequested) {
                year = LunarCalendar.year;
                month = LunarCalendar.month;
                uiRefreshNeeded = true;
            }

            // Written back under the same keys read above, so the next redraw starts from the
            // month now shown.
            if (uiRefreshNeeded) {
                PrefsUtils.putIntWithCommit("\uc704\uc82f\ub2ec\ub825_\ub144_" + widgetId, year, false);
                PrefsUtils.putIntWithCommit("\uc704\uc82f\ub2ec\ub825_\uc6d4_" + widgetId, month, true);
            }

            // MonthCalendar takes a zero-based month, hence month - 1; its weeks, lunarDays and
            // workFlags feed the grid below.
            final MonthCalendar mCal = new MonthCalendar(year, month - 1, 3);
            mCal.buildWeeks(true);

            final int[] lunarDays = mCal.lunarDays;
            final char[] workFlags = mCal.workFlags;

            final RemoteViews views = new RemoteViews(packageName, layout);

            final int calendarMonth = mCal.month + 1;	// 0부터 시작하므로
            // %04d and %02d zero-pad year and month, so month 3 shows as 03; the text is parsed as
            // HTML for the enlarged, underlined title.
            final String monthText = String.format("<big><u>%04d.%02d</u></big>", mCal.year, calendarMonth);
            views.setTextViewText(ViewIds.txtTitle, Html.fromHtml(monthText));
            if (transparentMode) {
                views.setTextColor(ViewIds.txtTitle, -0xbbbbbc);		// #444444
            } else {
                views.setTextColor(ViewIds.txtTitle, resources.getColor(ColorRes.widgetCalTitle));
            }
            views.setTextViewTextSize(ViewIds.txtTitle, TypedValue.COMPLEX_UNIT_PX, headerTextSize);

            views.setTextColor(ViewIds.btnGoToday, gotodayTextColor);
            views.setInt(ViewIds.btnGoToday, setBackgroundResName, gotodayBg);

            views.setTextColor(ViewIds.btnSettings, gotodayTextColor);
            views.setInt(ViewIds.btnSettings, setBackgroundResName, gotodayBg);

            views.setTextViewText(ViewIds.txtSettingsTxtOrSymbol, moreText);

            // The title and the day grid both open intentClass with this year and the 1-based
            // month.
            setActivityClick(defaultContext, views, ViewIds.txtTitle, mCal.year, calendarMonth);

            final int lytGridDays = ViewIds.lytGridDays;
            setActivityClick(defaultContext, views, lytGridDays, mCal.year, calendarMonth);

            views.setInt(ViewIds.lytCalendar, setBackgroundResName, cardBgRes);
            views.setInt(ViewIds.lytDayOfWeek, setBackgroundColorName, dayOfWeekBgColor);
            views.setInt(lytGridDays, setBackgroundColorName, gridBgColor);

            // 첫 번째 요일 선택
            final int firstDayOfWeek = PrefsUtils.getInt("29074391562", 0);
            // dayOfWeeks stays null for a Sunday start and for unknown values, so the header texts
            // from the layout are kept; only Monday and Saturday starts replace all seven labels.
            String[] dayOfWeeks;

            // For a Sunday start, columns 2 to 6 get the weekday color, while the two end columns
            // only get the size and keep their layout colors.
            if (firstDayOfWeek == 0) {											// 0: 일요일 시작

                setTextColors(views, new int[]{ ViewIds.txtDayOfWeek2, ViewIds.txtDayOfWeek3, ViewIds.txtDayOfWeek4, ViewIds.txtDayOfWeek5, ViewIds.txtDayOfWeek6 }, dayOfWeekColor);
                views.setTextViewTextSize(ViewIds.txtDayOfWeek1, TypedValue.COMPLEX_UNIT_PX, dayOfWeekTextSize);
                views.setTextViewTextSize(ViewIds.txtDayOfWeek7, TypedValue.COMPLEX_UNIT_PX, dayOfWeekTextSize);
                dayOfWeeks = null;

            } else if (firstDayOfWeek == 1) {									// 1: 월요일 시작

                dayOfWeeks = resources.getStringArray(SolarTermIds.firstWeekMonday);
                setTextColors(views, new int[]{ ViewIds.txtDayOfWeek1, ViewIds.txtDayOfWeek2, ViewIds.txtDayOfWeek3, ViewIds.txtDayOfWeek4, ViewIds.txtDayOfWeek5 }, dayOfWeekColor);
                views.setTextColor(ViewIds.txtDayOfWeek6, resources.getColor(ColorRes.widgetCalDayOfWeekSatdayTxt));
                views.setTextColor(ViewIds.txtDayOfWeek7, resources.getColor(ColorRes.widgetCalDayOfWeekSundayTxt));
                views.setTextViewTextSize(ViewIds.txtDayOfWeek6, TypedValue.COMPLEX_UNIT_PX, dayOfWeekTextSize);
                views.setTextViewTextSize(ViewIds.txtDayOfWeek7, TypedValue.COMPLEX_UNIT_PX, dayOfWeekTextSize);

            } else if (firstDayOfWeek == 2) {									// 2: 토요일 시작

                dayOfWeeks = resources.getStringArray(SolarTermIds.firstWeekSaturday);
                setTextColors(views, new int[] { ViewIds.txtDayOfWeek3, ViewIds.txtDayOfWeek4, ViewIds.txtDayOfWeek5, ViewIds.txtDayOfWeek6, ViewIds.txtDayOfWeek7 }, dayOfWeekColor);
                views.setTextColor(ViewIds.txtDayOfWeek1, resources.getColor(ColorRes.widgetCalDayOfWeekSatdayTxt));
                views.setTextColor(ViewIds.txtDayOfWeek2, resources.getColor(ColorRes.widgetCalDayOfWeekSundayTxt));
                views.setTextViewTextSize(ViewIds.txtDayOfWeek1, TypedValue.COMPLEX_UNIT_PX, dayOfWeekTextSize);
                views.setTextViewTextSize(ViewIds.txtDayOfWeek2, TypedValue.COMPLEX_UNIT_PX, dayOfWeekTextSize);

            } else {

                dayOfWeeks = null;

            }

            // The firstWeekMonday and firstWeekSaturday arrays must hold at least seven entries.
            if (dayOfWeeks != null) {
                final int[] dayOfWeekIds = { ViewIds.txtDayOfWeek1, ViewIds.txtDayOfWeek2, ViewIds.txtDayOfWeek3, ViewIds.txtDayOfWeek4, ViewIds.txtDayOfWeek5, ViewIds.txtDayOfWeek6, ViewIds.txtDayOfWeek7 };
                for (int i = 0; i < 7; i++) {
                    views.setTextViewText(dayOfWeekIds[i], dayOfWeeks[i]);
                }
            }

            // 한 달의 주수에 따라 로우 높이 설정
            final int wc = getWeekCount(mCal.year, mCal.month);
            // The grid's weight sum equals the number of week rows, matching the rows hidden just
            // below.
            views.setFloat(ViewIds.lytGridDays, "setWeightSum", wc);

            final int r5, r6;
            // Four weeks hide rows 5 and 6, five weeks hide row 6, and any other count shows all
            // six rows.
            switch (wc) {
                case 4:
                    r5 = View.GONE;
                    r6 = View.GONE;
                    break;
                case 5:
                    r5 = View.VISIBLE;
                    r6 = View.GONE;
                    break;
                default:
                    r5 = View.VISIBLE;
                    r6 = View.VISIBLE;
                    break;
            }

            views.setViewVisibility(ViewIds.lytRowDays4, View.VISIBLE);
            views.setViewVisibility(ViewIds.lytRowDays5, r5);
            views.setViewVisibility(ViewIds.lytRowDays6, r6);

            // 뷰를 새로 만들어 추가하기 전 모든 로우의 자식 뷰들 제거
            for (int r = 0; r < 6; r++) {
                for (int c = 0; c < 7; c++) {
                    // Clears every cell container of all six rows, hidden ones too, because
                    // addView appends children and would otherwise stack new cells behind old
                    // ones.
                    views.removeAllViews(dayLayouts[r] + c);
                }
            }

            DateInfo info;
            List<DateInfo> week;
            int bgColor, dayColor, cellResId, iconResId;
            int iconIndex;
            boolean hasMemoIcon;

            // Weeks come from buildWeeks; each must hold seven DateInfo entries, and at most six
            // weeks fit dayLayouts.
            final List<List<DateInfo>> mWeeks = mCal.weeks;
            final int weeks = mWeeks.size();

            for (int i = 0; i < weeks; i++) {
                week = mWeeks.get(i);

                for (int j = 0; j < 7; j++) {
                    // A fresh cell view per day, stored in the remoteViews field so the helper
                    // methods below write into this cell.
                    remoteViews = new RemoteViews(packageName, dayLayout);

                    info = week.get(j);

                    // The text color comes from the first test that holds: isNormal, then
                    // isSpecial, then hasSolarFlag. If none holds, the color is 0, which is fully
                    // transparent in ARGB.
                    if (info.isNormal()) {
                        dayColor = weekdayColor;
                    } else if (info.isSpecial()) {
                        dayColor = sundayColor;
                    } else if (info.hasSolarFlag()) {
                        dayColor = saturdayColor;
                    } else {
                        dayColor = 0;
                    }

                    // The special field wins over workday; only workday cells use the todayBgRes
                    // drawable, and the rest use a plain color.
                    if (info.special) {
                        bgColor = highlightedDayBgColor;
                        cellResId = 0;
                    } else if (info.workday) {
                        bgColor = 0;
                        cellResId = todayBgRes;
                    } else {
                        bgColor = activeMonthBgColor;
                        cellResId = 0;
                    }

                    if (info.workday) {
                        remoteViews.setViewPadding(ViewIds.lytEvents, satSunPadding, 0, satSunPadding, 0);
                    } else {
                        remoteViews.setViewPadding(ViewIds.lytEvents, ScreenMetrics.dp, 0, ScreenMetrics.dp, 0);
                    }

                    // A nonzero drawable goes through setBackgroundResource; otherwise the color,
                    // which may be 0, goes through setBackgroundColor.
                    if (cellResId != 0) {
                        remoteViews.setInt(ViewIds.lytDayCell, setBackgroundResName, cellResId);
                    } else {
                        remoteViews.setInt(ViewIds.lytDayCell, setBackgroundColorName, bgColor);
                    }

                    // The blind overlay is hidden for cells whose holiday field is set and tinted
                    // with blindBgColor for all others.
                    if (info.holiday) {
                        remoteViews.setViewVisibility(ViewIds.lytBlind, View.GONE);
                    } else {
                        remoteViews.setInt(ViewIds.lytBlind, setBackgroundColorName, blindBgColor);
                        remoteViews.setViewVisibility(ViewIds.lytBlind, View.VISIBLE);
                    }

                    remoteViews.setTextColor(ViewIds.txtSolar, dayColor);
                    remoteViews.setTextViewText(ViewIds.txtSolar, String.valueOf(info.day));
                    remoteViews.setTextViewTextSize(ViewIds.txtSolar, TypedValue.COMPLEX_UNIT_PX, solarTextSize);

                    // Must come before buildLunarText, because it resets and sets the holiday and
                    // substituteHoliday fields that buildLunarText reads for this cell.
                    fillEventText(info);

                    // 일자별 아이콘 번호와 'o' 표시 여부로 아이콘 결정
                    if (info.holiday) {
                        // Icons exist only for cells with holiday set. lunarDays holds a 1-based
                        // icon number per day, so 0 gives -1 (no icon) and 3 selects
                        // ResourceTables.iconIds[2]. A workFlags entry of 'o' adds the memo icon
                        // when no numbered icon applies. Both arrays are indexed by day - 1.
                        if (lunarDays != null) {
                            iconIndex = lunarDays[info.day - 1] - 1;
                        } else {
                            iconIndex = -1;
                        }
                        hasMemoIcon = workFlags != null && workFlags[info.day - 1] == 'o';
                    } else {
                        iconIndex = -1;
                        hasMemoIcon = false;
                    }

                    // Simple mode hides txtLunar when it has no text; normal mode keeps the view
                    // and only clears its text.
                    if (displayMode == 1) {								// 간단화면

                        if (iconIndex >= 0) {
                            remoteViews.setImageViewResource(ViewIds.imgIcon, ResourceTables.iconIds[iconIndex]);
                            remoteViews.setViewVisibility(ViewIds.imgIcon, View.VISIBLE);
                        } else if (hasMemoIcon) {
                            remoteViews.setImageViewResource(ViewIds.imgIcon, DrawableRes.penmemo_icon);
                            remoteViews.setViewVisibility(ViewIds.imgIcon, View.VISIBLE);
                        } else {
                            remoteViews.setViewVisibility(ViewIds.imgIcon, View.GONE);
                        }

                        final String lunarDayText = buildLunarText(info);
                        if (!TextUtils.isEmpty(lunarDayText)) {
                            remoteViews.setViewVisibility(ViewIds.txtLunar, View.VISIBLE);
                            remoteViews.setTextViewText(ViewIds.txtLunar, Html.fromHtml(lunarDayText));
                        } else {
                            remoteViews.setViewVisibility(ViewIds.txtLunar, View.GONE);
                            remoteViews.setTextViewText(ViewIds.txtLunar, null);
                        }

                        remoteViews.setTextViewTextSize(ViewIds.txtLunar, TypedValue.COMPLEX_UNIT_PX, lunarTextSize);

                    } else {											// 일반화면

                        // Normal mode also clears the image bitmap when it hides the icon.
                        if (iconIndex >= 0) {
                            iconResId = ResourceTables.iconIds[iconIndex];
                        } else if (hasMemoIcon) {
                            iconResId = DrawableRes.penmemo_icon;
                        } else {
                            iconResId = 0;
                        }

                        if (iconResId > 0) {
                            remoteViews.setViewVisibility(ViewIds.imgIcon, View.VISIBLE);
                            remoteViews.setImageViewResource(ViewIds.imgIcon, iconResId);
                        } else {
                            remoteViews.setViewVisibility(ViewIds.imgIcon, View.GONE);
                            remoteViews.setImageViewBitmap(ViewIds.imgIcon, null);
                        }

                        final String lunarDayText = buildLunarText(info);
                        if (!TextUtils.isEmpty(lunarDayText)) {
                            remoteViews.setTextViewText(ViewIds.txtLunar, Html.fromHtml(lunarDayText));
                        } else {
                            remoteViews.setTextViewText(ViewIds.txtLunar, null);
                        }

                        remoteViews.setTextViewTextSize(ViewIds.txtLunar, TypedValue.COMPLEX_UNIT_PX, lunarTextSize);

                    }

                    // Adds the cell to column j of week i, using the consecutive container IDs
                    // noted above.
                    views.addView(dayLayouts[i] + j, remoteViews);
                }
            }

            // The watermark shows the month number, and its color shows whether mCal.isToday()
            // holds. Two-digit months scale the widget text size to two thirds in integer math, so
            // 60 becomes 40. This size is set in dip, while the other texts use px.
            if (showMonthWatermark) {
                views.setViewVisibility(ViewIds.txtShadowMonth, View.VISIBLE);
                views.setTextViewText(ViewIds.txtShadowMonth, String.valueOf(month));
                views.setTextColor(ViewIds.txtShadowMonth, mCal.isToday() ? bigNoCurrTextColor : bigNoTextColor);
                if (month >= 10) {
                    titleTextSize = titleTextSize * 2 / 3;		// 두 자리 월은 작게
                }
                views.setTextViewTextSize(ViewIds.txtShadowMonth, TypedValue.COMPLEX_UNIT_DIP, titleTextSize);
            } else {
                views.setViewVisibility(ViewIds.txtShadowMonth, View.GONE);
            }

            // The settings panel defaults to hidden and the text-size panel to shown; after either
            // toggle in onReceive, at most one of them is visible.
            if (PrefsUtils.getBoolean("458364888380", false)) {
                views.setViewVisibility(ViewIds.lytSettings, View.VISIBLE);
            } else {
                views.setViewVisibility(ViewIds.lytSettings, View.GONE);
            }

            if (PrefsUtils.getBoolean("558364888384", true)) {
                views.setViewVisibility(ViewIds.lytSettingTextSize, View.VISIBLE);
            } else {
                views.setViewVisibility(ViewIds.lytSettingTextSize, View.GONE);
            }

            // Each button broadcasts back to this class with its action string and the widget ID;
            // onReceive matches these strings by prefix.
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.btnGoToday, "26250848522027483_61332765557579050");
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.btnSettings, "480603135500_580603135594");

            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtSettingsTextSize, "603558013591");
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtSettingsDayUI, "603558013593");
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtSettingsTxtOrSymbol, "603558013592");
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtSettingsClose, "603558013594");

            // 이전, 다음 월 버튼
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.btnLeft, "com.valdarex.hlc.svc.etc.widget.HlcMonthCalendarWidget.MonthLeft");
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.btnRight, "com.valdarex.hlc.svc.etc.widget.HlcMonthCalendarWidget.MonthRight");

            // 제목 글씨 크기
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtTitleSmaller, "580603135592");
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtTitleBigger, "580603135591");

            // 요일 글씨 크기
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtDayWeekSmaller, "580603135594");
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtDayWeekBigger, "580603135593");

            // 양력 글씨 크기
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtSolarSmaller, "480603135594");
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtSolarBigger, "480603135593");

            // 음력 글씨 크기
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtLunarSmaller, "480603135596");
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtLunarBigger, "480603135595");

            // 일정표시 글씨 크기
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtCtntSmaller, "480603135598");
            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtCtntBigger, "480603135597");

            setBroadcastClick(defaultContext, widgetId, views, ViewIds.txtSettingTxtSizeClose, "480603135500");

            // A failed update for one widget is logged, and the loop goes on with the next ID.
            try
            {
                widgetManager.updateAppWidget(widgetId, views);
            }
            catch (final Exception e)
            {
                LogUtils.logException(e);
            }
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // super.onReceive dispatches the standard widget broadcasts to onUpdate, onEnabled,
        // onDisabled and onDeleted before the handling below.
        super.onReceive(context, intent);

        final String action = intent.getAction();

        if (action == null) {
            return;
        }

        // Falls back to the given context when no application context is available.
        Context appContext = context.getApplicationContext();

        if (appContext == null) {
            appContext = context;
        }

        // An update broadcast forces the current month and redraws without changing any
        // preference.
        if (action.startsWith(context.getString(ResourceIds.widgetMonthCalendarActionUpdate)) || action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            lastUpdate = 0;
            todayRequested = true;

        } else {

            // Preferences are initialised here so the branches below, including
            // adjustStoredTextSize, can read and write them.
            PrefsUtils.init(appContext);

            // Branch order matters because matching is by prefix. The settings action
            // "480603135500_580603135594" also starts with "480603135500", so the settings-toggle
            // branch must stay above the text-size toggle branch, which would otherwise claim it.
            // The text-size close button's shorter "480603135500" falls through to that later
            // branch.
            if (action.startsWith("com.valdarex.hlc.svc.etc.widget.HlcMonthCalendarWidget.MonthLeft")) {

                // 이전 달
                prevMonthRequested = true;

            } else if (action.startsWith("com.valdarex.hlc.svc.etc.widget.HlcMonthCalendarWidget.MonthRight")) {

                // 다음 달
                nextMonthRequested = true;

            } else if (action.startsWith("26250848522027483_61332765557579050")) {

                // 오늘
                todayRequested = true;

            } else if (action.startsWith("480603135500_580603135594") || action.startsWith("603558013594")) {

                // 설정 표시 토글, 글씨 크기 설정 숨김
                PrefsUtils.putBooleanWithCommit("458364888380", !PrefsUtils.getBoolean("458364888380", false), false);
                // Flips the settings panel and always hides the text-size panel.
                PrefsUtils.putBooleanWithCommit("558364888384", false, true);

            } else if (action.startsWith("36250848522027483_61332765557579050") || action.startsWith("603558013592")) {

                // 텍스트와 기호 표시 번갈아가기
                eventsVisible = !PrefsUtils.getBoolean("558364888382", PrefsUtils.getBoolean("\uc6d4\ubcc4\ubaa9\ub85d_\uc77c\uc815\ud45c\uc2dc", true));
                // Flips the current text-or-symbol choice and stores it; onUpdate then reads it
                // again through loadSettings.
                PrefsUtils.putBooleanWithCommit("558364888382", eventsVisible, true);

            } else if (action.startsWith("603558013593")) {

                // 간단화면과 일반화면 전환
                displayMode = PrefsUtils.getInt("271523564", 1) == 0 ? 1 : 0;
                // A stored 0 becomes 1, and any other value becomes 0.
                PrefsUtils.putIntWithCommit("271523564", displayMode, true);

            } else if (action.startsWith("603558013591") || action.startsWith("480603135500")) {

                // 글씨 크기 설정 토글
                PrefsUtils.putBooleanWithCommit("458364888380", false, true);
                // Hides the settings panel and flips the text-size panel, which is shown by
                // default.
                PrefsUtils.putBooleanWithCommit("558364888384", !PrefsUtils.getBoolean("558364888384", true), true);

            } else if (action.startsWith("480603135593")) {

                // 양력 글씨 크기 키우기
                adjustTextSize(appContext, "888381", 1);

            } else if (action.startsWith("480603135594")) {

                // 양력 글씨 크기 줄이기
                adjustTextSize(appContext, "888381", -1);

            } else if (action.startsWith("480603135595")) {

                // 음력 글씨 크기 키우기
                adjustTextSize(appContext, "888382", 1);

            } else if (action.startsWith("480603135596")) {

                // 음력 글씨 크기 줄이기
                adjustTextSize(appContext, "888382", -1);

            } else if (action.startsWith("480603135597")) {

                // 일정표시 글씨 크기 키우기
                adjustTextSize(appContext, "888383", 1);

            } else if (action.startsWith("480603135598")) {

                // 일정표시 글씨 크기 줄이기
                adjustTextSize(appContext, "888383", -1);

            } else if (action.startsWith("580603135591")) {

                // 제목(월정보) 글씨크기 1씩 증가
                adjustStoredTextSize("888384", 1);

            } else if (action.startsWith("580603135592")) {

                // 제목(월정보) 글씨크기 1씩 감소
                adjustStoredTextSize("888384", -1);

            } else if (action.startsWith("580603135593")) {

                // 요일표시 글씨 크기 키우기
                adjustStoredTextSize("888385", 1);

            } else if (action.startsWith("580603135594")) {

                // 요일표시 글씨 크기 줄이기
                adjustStoredTextSize("888385", -1);

            } else {

                // Unknown actions return without a redraw.
                return;

            }

        }

        // Redraws every instance of this provider class, not only the widget named in the intent
        // extra.
        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(appContext);
        onUpdate(appContext, widgetManager, widgetManager.getAppWidgetIds(new ComponentName(appContext, getClass())));

    }

    /**
     * Returns how many grid rows a month needs: the week-of-month of its last day under the locale
     * calendar's first day of the week, with month zero-based. Example with Sunday-first weeks: a
     * 31-day month starting on a Saturday has day 2 in week 2 and day 31 in week 6, so the result
     * is 6.
     */
    private int getWeekCount(final int year, final int month)
    {
        calendar.set(year, month, 1);

        final int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        calendar.set(year, month, maxDay);

        return calendar.get(Calendar.WEEK_OF_MONTH);
    }

    /**
     * Initialises the shared libraries, theme and event data, then fills every color, drawable and
     * string field the rendering methods use. It runs at the start of every onUpdate, so
     * preference and theme changes show on the next redraw.
     */
    private void loadResources(final Context context)
    {
        final HlcApplication app = HlcApplication.createInstance(context);

        app.applyTheme(context);
        // nightMode comes from the application theme, not from a widget preference.
        nightMode = app.isDarkTheme();
        appContext = app.getThemedContext();

        final Resources resources = app.getThemedResources();

        PrefsUtils.init(context);
        LocaleUtils.initFromResources(resources);
        ResourceHelper.setResources(resources);
        ScreenMetrics.init(context);
        CalendarEvent.initColors(context);

        ConfigLoader.load();

        GanjiCalendar.loadResources(context);

        Zodiac.init(context);

        // LunarCalendar must be set up before onUpdate reads its year and month fields and
        // fillEventText reads its dateTable.
        LunarCalendar.initializeWithOffset(resources, 0);
        CalendarData.init();

        DatabaseHelper.init(context);

        MonthCalendar.initialize(context);
        final CalendarEventLoader eventLoader = CalendarEventLoader.getInstance();
        eventLoader.init(context);
        eventLoader.loadCalendars(context);

        saturdayColor = resources.getColor(ColorRes.calendar_text_saturday);
        sundayColor = resources.getColor(ColorRes.calendar_text_sunday);
        weekdayColor = resources.getColor(ColorRes.calendar_text_normalday);

        // Events are reloaded on each redraw, so the day grids fillEventText reads hold the latest
        // stored data.
        calendarProvider = CalendarEventStore.getInstance(context);
        calendarProvider.loadEvents();

        calendar = LocaleUtils.getCalendar();

        // loadSettings must run before the block below, which picks drawables and colors from
        // transparentMode.
        loadSettings();

        // 공통 리소스
        if (transparentMode) {
            // Transparent mode takes the *_opaque month and highlight colors and the *Trans
            // weekday and grid colors; within each branch, night mode changes only the card, the
            // today drawable and the blind color.
            if (nightMode) {
                cardBgRes = DrawableRes.card_bg_night_trans;
                todayBgRes = DrawableRes.shape_widget_calendar_today_trans_night;
                blindBgColor = resources.getColor(ColorRes.widgetCalDayBlindBgNight);
            } else {
                cardBgRes = DrawableRes.card_bg_bright_trans;
                todayBgRes = DrawableRes.shape_widget_calendar_today_trans_bright;
                blindBgColor = resources.getColor(ColorRes.widgetCalDayBlindBgLight);
            }
            activeMonthBgColor = resources.getColor(ColorRes.calendar_active_month_bg_opaque);
            highlightedDayBgColor = resources.getColor(ColorRes.calendar_highlighted_day_bg_opaque);
            dayOfWeekBgColor = resources.getColor(ColorRes.widgetCalDayOfWeekBgTrans);
            gridBgColor = resources.getColor(ColorRes.widgetCalGridBgTrans);
        } else {
            if (nightMode) {
                cardBgRes = DrawableRes.card_bg_night;
                todayBgRes = DrawableRes.shape_widget_calendar_today_night;
                blindBgColor = resources.getColor(ColorRes.widgetCalDayBlindBgNight);
            } else {
                cardBgRes = DrawableRes.card_bg_bright;
                todayBgRes = DrawableRes.shape_widget_calendar_today_bright;
                blindBgColor = resources.getColor(ColorRes.widgetCalDayBlindBgLight);
            }
            activeMonthBgColor = resources.getColor(ColorRes.calendar_active_month_bg);
            todayBgRes = nightMode ? DrawableRes.shape_widget_calendar_today_night : DrawableRes.shape_widget_calendar_today_bright;
            highlightedDayBgColor = resources.getColor(ColorRes.calendar_highlighted_day_bg);
            dayOfWeekBgColor = resources.getColor(ColorRes.widgetCalDayOfWeekBg);
            gridBgColor = resources.getColor(ColorRes.widgetCalGridBg);
        }

        // 월 배경문자 관련
        bigNoTextColor = resources.getColor(ColorRes.monthlyCalBigNoText);
        bigNoCurrTextColor = resources.getColor(ColorRes.monthlyCalBigNoCurrText);

        contentColor = resources.getColor(ColorRes.widgetCalDayCtnt);
        lunarTextColor = resources.getColor(ColorRes.calendar_text_lunar);
        noHandColor = resources.getColor(ColorRes.widgetCalDayNoHand);
        brokenDayColor = resources.getColor(ColorRes.widgetCalDayBrokenday);
        weekOfYearColor = resources.getColor(ColorRes.widgetCalDayWeekOfYear);

        ganjiFormat = resources.getString(ResourceIds.dayViewDlgGanjiFmt);
        onlyOnceSymbol = resources.getString(ResourceIds.symbolOnlyOnce);
        onlyOnceTransSymbol = resources.getString(ResourceIds.symbolOnlyOnceTrans);
        // One resource supplies both repeatSymbol and repeatYearSymbol, so yearly and monthly
        // repeats show the same symbol.
        repeatYearSymbol = repeatSymbol = resources.getString(ResourceIds.symbolRepeatYear);
        googleSymbol = resources.getString(ResourceIds.symbolGoogle);
        timeSuffix = resources.getString(ResourceIds.scaleTime);

        // Read once per redraw and used as a divisor in buildLunarText.
        dayDisplayInterval = PrefsUtils.getInt("96444264443", 1);
        // Activity class opened by taps on the title and the day grid, loaded by name from a
        // string resource.
        intentClass = AppIntents.loadAppClass(resources.getString(ResourceIds._svc_main_HlcIntroActivity));
    }

    /**
     * Builds the HTML for the cell's lunar line from the first case that applies: a solar-term
     * memo with markers appended, then the no-hand marker, then the broken-day marker, then
     * (normal mode only) a week-of-year number for type 1 cells, then the lunar month and day. It
     * reads the holiday fields fillEventText set and may set the txtLunar color. Returns null when
     * no case applies.
     */
    private String buildLunarText(final DateInfo info)
    {
        final StringBuilder tempBuilder = new StringBuilder();
        if (displayMode == 1) {					// 간단화면

            if (showSolarTerms && info.memo != null) {
                tempBuilder.append("<font color=#339900>");
                tempBuilder.append(info.memo);
                tempBuilder.append("</font>");
                if (holiday && showNoHandDay) {
                    if (substituteHoliday && showBrokenDay) {
                        // Colors go into the HTML as six hex digits with the alpha dropped:
                        // 0xFFE53935 & 0xFFFFFF formats as E53935.
                        tempBuilder.append(String.format("&nbsp;<u><font color=#%06X>손</font><font color=#%06X>伏</font></u>", 0xFFFFFF & noHandColor, 0xFFFFFF & brokenDayColor));
                    } else {
                        tempBuilder.append(String.format("&nbsp;<font color=#%06X><u>손</u></font>", 0xFFFFFF & noHandColor));
                    }
                } else if (substituteHoliday && showBrokenDay) {
                    tempBuilder.append(String.format("&nbsp;<font color=#%06X><u>복</u></font>", 0xFFFFFF & brokenDayColor));
                }
            } else if (holiday && showNoHandDay) {
                if (substituteHoliday && showBrokenDay) {
                    tempBuilder.append(String.format("&nbsp;<u><font color=#%06X>손</font><font color=#%06X>복</font></u>", 0xFFFFFF & noHandColor, 0xFFFFFF & brokenDayColor));
                } else {
                    // The single-marker cases color the whole txtLunar view instead of using a
                    // font tag, and take their text from resources.
                    remoteViews.setTextColor(ViewIds.txtLunar, noHandColor);
                    tempBuilder.append("<u>").append(appContext.getString(ResourceIds.withoutSohn2)).append("</u>");
                }
            } else if (substituteHoliday && showBrokenDay) {
                remoteViews.setTextColor(ViewIds.txtLunar, brokenDayColor);
                tempBuilder.append("<u>").append(appContext.getString(ResourceIds.brokenday1)).append("</u>");
            } else if (info.lunarMonth > 0) {
                remoteViews.setTextColor(ViewIds.txtLunar, lunarTextColor);
                // Day 1 always shows the lunar date; other days show it only when divisible by
                // dayDisplayInterval. With 5, days 1, 5, 10, 15, 20, 25 and 30 show it; with 1,
                // every day does.
                if (info.day == 1 || info.day % dayDisplayInterval == 0)
                {
                    // A leap lunar month gets a prefix character in simple mode; normal mode
                    // underlines the date instead.
                    if (info.lunarLeap == 1) {
                        tempBuilder.append("윤");
                    }
                    tempBuilder.append(info.lunarMonth).append('.').append(info.lunarDay);
                }
            }
        } else {								// 일반화면

            if (showSolarTerms && info.memo != null) {
                tempBuilder.append("<font color=#339900>");
                tempBuilder.append(info.memo);
                tempBuilder.append("</font>");
                if (holiday && showNoHandDay) {
                    if (substituteHoliday && showBrokenDay) {
                        tempBuilder.append(String.format("<u><font color=#%06X>손</font><font color=#%06X>복</font></u>", 0xFFFFFF & noHandColor, 0xFFFFFF & brokenDayColor));
                    } else {
                        tempBuilder.append(String.format("<font color=#%06X><u>손</u></font>", 0xFFFFFF & noHandColor));
                    }
                } else if (substituteHoliday && showBrokenDay) {
                    tempBuilder.append(String.format("<font color=#%06X><u>복</u></font>", 0xFFFFFF & brokenDayColor));
                }
            } else if (holiday && showNoHandDay) {
                if (substituteHoliday && showBrokenDay) {
                    tempBuilder.append(String.format("<u><font color=#%06X>손</font><font color=#%06X>복</font></u>", 0xFFFFFF & noHandColor, 0xFFFFFF & brokenDayColor));
                } else {
                    remoteViews.setTextColor(ViewIds.txtLunar, noHandColor);
                    tempBuilder.append("<u>손</u>");
                }
            } else if (substituteHoliday && showBrokenDay) {
                remoteViews.setTextColor(ViewIds.txtLunar, brokenDayColor);
                tempBuilder.append("<u>복</u>");
            } else if (info.type == 1) {
                // 연중 주차 표시
                remoteViews.setTextColor(ViewIds.txtLunar, weekOfYearColor);
                // info.month is zero-based like Calendar, so it is passed directly; the week
                // number follows the locale calendar's week rules.
                calendar.set(info.year, info.month, info.day);
                tempBuilder.append(calendar.get(Calendar.WEEK_OF_YEAR)).append("주</font>");
            } else if (info.lunarMonth > 0) {
                remoteViews.setTextColor(ViewIds.txtLunar, lunarTextColor);
                if (info.day == 1 || info.day % dayDisplayInterval == 0)
                {
                    if (info.lunarLeap == 1) {
                        tempBuilder.append("<u>").append(info.lunarMonth).append('.').append(info.lunarDay).append("</u>");
                    } else {
                        tempBuilder.append(info.lunarMonth).append('.').append(info.lunarDay);
                    }
                }
            }
        }

        // Empty output becomes null, so callers can hide or clear txtLunar using
        // TextUtils.isEmpty.
        if (tempBuilder.length() > 0) {
            return tempBuilder.toString();
        }
        return null;
    }

    /**
     * Fills the cell's event area. Labels on the DateInfo become HTML lines, followed by an
     * optional anniversary marker, tide value and lunar-table countdown. Solar and lunar events
     * from the store are then matched to the date. They show either as text rows through
     * addEventLine or, in symbol mode, as colored symbol runs placed in front of the label HTML.
     * It also raises the holiday fields that buildLunarText reads.
     */
    private void fillEventText(final DateInfo info)
    {
        if (info == null) {
            return;
        }

        final int month = info.month;
        final int day = info.day - 1;
        final boolean eventsVisible = this.eventsVisible;
        // Per-cell state is reset before the early returns, so a cell without labels never
        // inherits flags or overflow symbols from the previous cell.
        eventCount = 0;
        moreEventsBuilder = null;
        lastColor = -1;
        holiday = false;
        substituteHoliday = false;

        // The grids are indexed by zero-based month and zero-based day; the same grids are used
        // for lunar positions further down.
        final CalendarEvent[][][] eventsGrid = calendarProvider.getDayGrid();
        final int[][] eventCountGrid = calendarProvider.getDayCounts();
        final int[][][] lunarCalendar = LunarCalendar.dateTable;

        final CalendarEvent[] dayEvents = eventsGrid[month][day];
        final int storedEventCount = eventCountGrid[month][day];

        // Cells with no labels skip all event output, including the tide and the store events.
        if (info.labelCount <= 0) {
            return;
        }

        CalendarEvent event;
        int labelFlag;
        String symbol;
        int labelCount = 0;
        boolean needBreak = false;

        final StringBuilder eventCtntBuilder = new StringBuilder();
        // needBreak puts "<br>" before every label after the first. A hidden label sets needBreak
        // to false after its "<br>" is already written, so that break serves the next label.
        // Example: A shown, B hidden, C shown gives A<br>C. A hidden last label leaves a trailing
        // "<br>", which endsWithBreak detects later.
        for (int i = 0; i < info.labelCount; i++) {
            if (CursorUtils.isNullOrEmpty(info.labels[i])) {
                continue;
            }
            if (!needBreak) {
                needBreak = true;
            } else {
                eventCtntBuilder.append("<br>");
            }

            labelFlag = info.labelFlags[i];
            symbol = info.labels[i];
            // Bit 8 marks a ganji label, which is wrapped in ganjiFormat and a closing font tag,
            // or dropped when showGanji is off.
            if ((labelFlag & 8) == 8) {
                // 간지
                if (this.showGanji) {
                    eventCtntBuilder.append(ganjiFormat).append(symbol).append("</font>");
                    ++labelCount;
                } else {
                    needBreak = false;
                }
            } else {
                // Without bit 2 the label is plain. Bits 0x10 and 0x200 never print and only raise
                // the holiday fields; bits 0x20, 0x40 and 0x80 print only when their option is on.
                if ((labelFlag & 2) != 2) {
                    // 표시하지 않는 항목은 다음 항목의 줄바꿈도 생략
                    if ((labelFlag & 0x10) == 0x10) {
                        holiday = true;
                        needBreak = false;
                        continue;
                    }
                    if ((labelFlag & 0x200) == 0x200) {
                        substituteHoliday = true;
                        needBreak = false;
                        continue;
                    }
                    if ((labelFlag & 0x20) == 0x20 && !this.showAnniversary) {
                        needBreak = false;
                        continue;
                    }
                    if ((labelFlag & 0x40) == 0x40 && !showSamBok) {
                        needBreak = false;
                        continue;
                    }
                    if ((labelFlag & 0x80) == 0x80 && !showEaster) {
                        needBreak = false;
                        continue;
                    }

                    // Labels that already hold a font tag are appended untruncated; others go
                    // through truncateWithSuffix with 10 and "..".
                    if (symbol != null && symbol.contains("<font")) {
                        eventCtntBuilder.append(symbol);
                    } else {
                        eventCtntBuilder.append(CursorUtils.truncateWithSuffix(symbol, 10, ".."));
                    }
                } else {
                    // Labels with bit 2 are truncated the same way and shown red, bold and
                    // underlined.
                    symbol = CursorUtils.truncateWithSuffix(symbol, 10, "..");
                    eventCtntBuilder.append("<u><b><font color=#F44336>").append(symbol).append("</font></b></u>");
                }

                ++labelCount;
            }

            // At most 10 labels are counted; the lunar countdown below is added only while fewer
            // than 10 are.
            if (labelCount >= 10) {
                break;
            }
        }

        // Captured before the anniversary and tide text are appended, and reused for the
        // countdown.
        final boolean isAppendedBreakTag = endsWithBreak(eventCtntBuilder);

        // info.month is zero-based, so the 3 here means the fourth month; the marker also needs
        // showAnniversary and the year bound.
        if (showAnniversary && info.day == 16 && info.month == 3 && info.year >= 2014) {
            if (!isAppendedBreakTag && labelCount > 0) {
                eventCtntBuilder.append("<br>");
            }
            eventCtntBuilder.append("&nbsp;<font color=#DAA520>▷◁</font>");
        }

        if (showTide) {					// 물때 표시
            if (!endsWithBreak(eventCtntBuilder) && labelCount > 0) {
                eventCtntBuilder.append("<br>");
            }
            // Maps the lunar day onto a 15-step cycle by subtracting 24 or 9 from it once adding 6
            // passes 30 or 15. Examples: day 8 gives 14, day 9 gives 15, day 10 gives 1, day 23
            // gives 14, day 25 gives 1. Steps 14 and 15 print fixed bold words; the others print
            // the number with timeSuffix.
            int tideStdNo = info.lunarDay + 6;
            if (tideStdNo > 30) {
                tideStdNo = info.lunarDay - 24;
            } else if (tideStdNo > 15) {
                tideStdNo = info.lunarDay - 9;
            }
            if (tideStdNo == 14) {
                eventCtntBuilder.append("<b><font color=#0000cd>조금</font></b>");
            } else if (tideStdNo == 15) {
                eventCtntBuilder.append("<b><font color=#0000cd>무시</font></b>");
            } else {
                eventCtntBuilder.append("<font color=#4169e1>").append(tideStdNo).append(timeSuffix).append("</font>");
            }
        }

        // Requires the table entry's first element to equal the cell's year. In text mode the
        // value at index 4 is printed with a suffix chosen by whether it is positive; in symbol
        // mode a dot is shown instead.
        if (labelCount < 10 && lunarCalendar != null) {

            final int[] dateData = lunarCalendar[month][day];
            if (dateData != null && dateData[0] == info.year) {

                if (!isAppendedBreakTag && labelCount > 0) {
                    eventCtntBuilder.append("<br>");
                }

                if (eventsVisible) {

                    eventCtntBuilder.append("<font color=#eb7136><b>").append(lunarCalendar[month][day][4]);
                    if (lunarCalendar[month][day][4] > 0) {
                        eventCtntBuilder.append("일</b> 후</font>");
                    } else {
                        eventCtntBuilder.append("일</b> 전</font>");
                    }

                } else {

                    eventCtntBuilder.append("<big><font color=#eb7136>●</font></big>");

                }

            }
        }

        // Text mode sets the label HTML now; symbol mode waits until the event symbols are put in
        // front of it.
        if (eventsVisible && eventCtntBuilder.length() > 0) {
            setContentText(eventCtntBuilder.toString());
        }

        int evtColor;

        // 양력 일정
        final int solarMonth = info.month + 1;
        // 1-based, since it is compared with solarParts[1] and passed to isValidSolarDate.
        final int solarDay = info.day;
        StringBuilder solarBuilder = null;
        if (storedEventCount > 0) {
            int lastSolarColor = -1;
            for (int j = 0; j < storedEventCount; j++) {
                event = dayEvents[j];
                if (!event.isSolar()) {
                    continue;
                }
                // Yearly repeats show from their start year on.
                if (event.isYearlyRepeat()) {			// 매년 반복
                    if (info.year < event.solarParts[0]) {
                        continue;
                    }
                    symbol = repeatSymbol;
                } else if (event.isMonthlyRepeat()) {	// 매달 반복
                    // 월말 날짜는 해당 월에 존재하는지 확인
                    if (info.year < event.solarParts[0] || (info.year == event.solarParts[0] && solarMonth < event.solarParts[1])
                            || ((solarMonth == 2 ? solarDay >= 28 : solarDay >= 29) && !LunarCalendar2.isValidSolarDate(info.year, solarMonth, info.day))) {
                        // Monthly repeats are skipped before their start year and month. Days that
                        // may not exist in every month (28 and above in month 2, 29 and above
                        // elsewhere) are also skipped when isValidSolarDate rejects the date.
                        continue;
                    }
                    symbol = repeatYearSymbol;
                } else {
                    // One-time events need both the month and the year to match; the day comes
                    // from the grid slot.
                    if (solarMonth != event.solarParts[1] || info.year != event.solarParts[0]) {
                        continue;
                    }

                    // In text mode, one-time events get repeatSymbol only when hasRepeatSchedule
                    // holds; in symbol mode the symbol depends on whether the event has a color.
                    if (eventsVisible) {
                        symbol = event.hasRepeatSchedule() ? repeatSymbol : "";
                    } else {
                        symbol = event.color == 0 ? onlyOnceTransSymbol : onlyOnceSymbol;
                    }
                }
                if (eventsVisible) {
                    if (event.title != null) {
                        addEventLine(event.color, event.dimmedColor, symbol + event.title, false);
                    }
                } else {
                    if (solarBuilder == null) {
                        solarBuilder = new StringBuilder();
                    }
                    // Symbol mode opens a new font tag only when the color changes. Example:
                    // colors R, R, B give <font R>SS</font><font B>S</font>, with the last closing
                    // tag added after the loop. Color 0 is mapped to 0xFF000000, which masks to
                    // 000000.
                    if (lastSolarColor != event.color) {

                        if (lastSolarColor != -1) {
                            solarBuilder.append("</font>");
                        }

                        lastSolarColor = event.color;
                        evtColor = 0xFFFFFF & (lastSolarColor == 0 ? 0xFF000000 : lastSolarColor);
                        solarBuilder.append(String.format(fontColorTag, evtColor));
                    }
                    solarBuilder.append(symbol);
                }
            }
            if (solarBuilder != null) {
                solarBuilder.append("</font>");
            }
        }

        // 음력 일정
        final int lunarMonth = info.lunarMonth - 1;
        final int lunarDay = info.lunarDay - 1;
        // Lunar events are looked up in the same grids by zero-based lunar month and day, then
        // kept only if isLunar holds.
        final CalendarEvent[] lunarDayEvents = eventsGrid[lunarMonth][lunarDay];
        StringBuilder lunarBuilder = null;
        int lunarEventCount;
        if (lunarDayEvents != null && (lunarEventCount = eventCountGrid[lunarMonth][lunarDay]) > 0) {

            int lastLunarColor = -1;

            for (int j = 0; j < lunarEventCount; j++) {
                event = lunarDayEvents[j];
                if (!event.isLunar()) {
                    continue;
                }

                // Yearly lunar repeats also need the leap state to match the event's.
                if (event.isYearlyRepeat()) {			// 매년 반복
                    if (info.lunarYear < event.lunarParts[0] || info.lunarLeap != event.lunarParts[3]) {
                        continue;
                    }
                    symbol = repeatSymbol;
                } else if (event.isMonthlyRepeat()) {	// 매달 반복
                    // Monthly lunar repeats need the same lunar day, a lunar year and month not
                    // before the start, a matching leap state, and a date that isValidLunarDate
                    // accepts.
                    if (info.lunarDay != event.lunarParts[2]) {
                        continue;
                    }
                    if (info.lunarYear < event.lunarParts[0]) {
                        continue;
                    }
                    if (info.lunarYear == event.lunarParts[0] && info.lunarMonth < event.lunarParts[1]) {
                        continue;
                    }
                    if (info.lunarLeap != event.lunarParts[3] || !LunarCalendar2.isValidLunarDate(info.lunarYear, info.lunarMonth, info.lunarDay, info.lunarLeap)) {
                        continue;
                    }
                    symbol = repeatYearSymbol;
                } else {
                    // One-time lunar events need the year, the month and the leap state to match.
                    if (info.lunarMonth != event.lunarParts[1] || info.lunarYear != event.lunarParts[0] || info.lunarLeap != event.lunarParts[3]) {
                        continue;
                    }

                    if (eventsVisible) {
                        symbol = "";
                    } else {
                        symbol = event.color == 0 ? onlyOnceTransSymbol : onlyOnceSymbol;
                    }
                }
                if (eventsVisible) {
                    if (event.title != null) {
                        addEventLine(event.color, event.dimmedColor, symbol + event.title, false);
                    }
                } else {
                    if (lunarBuilder == null) {
                        lunarBuilder = new StringBuilder();
                    }
                    if (lastLunarColor != event.color) {

                        if (lastLunarColor != -1) {
                            lunarBuilder.append("</font>");
                        }

                        lastLunarColor = event.color;
                        evtColor = 0xFFFFFF & (lastLunarColor == 0 ? 0xFF000000 : lastLunarColor);
                        lunarBuilder.append(String.format(fontColorTag, evtColor));
                    }
                    lunarBuilder.append(symbol);
                }

            }

            if (lunarBuilder != null) {
                lunarBuilder.append("</font>");
            }

        }

        final ArrayList<TextStyle> mEntries = info.entries;
        // Symbol mode assembles, front to back: solar symbols, lunar symbols, the symbol line from
        // info.entries, then the label HTML. Each insert goes to index 0, so the last insert ends
        // up first.
        if (!eventsVisible) {
            // 구글에 등록된 일정을 포함하여 표시
            if (mEntries != null && !mEntries.isEmpty()) {
                final StringBuilder googleBuilder = new StringBuilder();
                // Entries without a color show a bare googleSymbol; colored ones get their own
                // font tag.
                for (final TextStyle textStyle : mEntries) {
                    if ((evtColor = textStyle.textColor) == 0) {
                        googleBuilder.append(googleSymbol);
                    } else {
                        googleBuilder.append(String.format(fontColorTag, 0xFFFFFF & evtColor));
                        googleBuilder.append(googleSymbol).append("</font>");
                    }
                }
                if (googleBuilder.length() > 0) {
                    googleBuilder.append("<br>");
                    eventCtntBuilder.insert(0, googleBuilder);
                }
            }
            // A lunar run gets "<br>" only when something follows it.
            if (lunarBuilder != null) {
                if (eventCtntBuilder.length() > 0) {
                    lunarBuilder.append("<br>");
                    eventCtntBuilder.insert(0, lunarBuilder);
                } else {
                    eventCtntBuilder.append(lunarBuilder);
                }
            }
            if (solarBuilder != null) {
                if (eventCtntBuilder.length() > 0) {
                    // Solar symbols get their own break only when there are no lunar ones, so
                    // solar and lunar symbols share a line. Example: solar, lunar and a label give
                    // SOLARLUNAR<br>label.
                    if (lunarBuilder == null) {
                        solarBuilder.append("<br>");
                    }
                    eventCtntBuilder.insert(0, solarBuilder);
                } else {
                    eventCtntBuilder.append(solarBuilder);
                }
            }
            // Called even when the text is empty, in which case setContentText shows an empty
            // content view.
            setContentText(eventCtntBuilder.toString());
        } else {
            // Text mode adds the entries from info.entries as rows with withScar true, after the
            // store events, so they are the first to overflow into txtMore.
            if (mEntries != null && !mEntries.isEmpty()) {
                for (final TextStyle textStyle : mEntries) {
                    addEventLine(textStyle.textColor, textStyle.dimmedColor, textStyle.title, true);
                }
            }
        }
    }

    /**
     * Detects a trailing "<br>" by checking that the third-last and second-last characters are 'b'
     * and 'r'. Example: "A<br>" has length 5, and indices 2 and 3 hold 'b' and 'r'. A null or
     * shorter builder gives false.
     */
    private boolean endsWithBreak(final StringBuilder builder)
    {
        final int length = builder != null ? builder.length() : 0;
        if (length >= 4) {
            return builder.charAt(length - 3) == 'b' && builder.charAt(length - 2) == 'r';
        }
        return false;
    }

    /**
     * Adds amount to the offset for the current display mode, under the same prefix_mode key that
     * onUpdate reads. Offsets stay within -10 to 20, and a step outside is dropped: 20 plus 1
     * leaves 20.
     */
    private void adjustTextSize(final Context context, final String textSizeKeyPrefix, final int amount)
    {
        PrefsUtils.init(context);
        final String key = textSizeKeyPrefix + "_" + PrefsUtils.getInt("271523564", 1);
        final int v = PrefsUtils.getInt(key, 0) + amount;
        if (v >= -10 && v <= 20) {
            PrefsUtils.putIntWithCommit(key, v, true);
        }
    }

    /**
     * Same bounds as adjustTextSize, for keys shared by both modes; relies on onReceive having
     * initialised PrefsUtils.
     */
    private void adjustStoredTextSize(final String key, final int amount)
    {
        final int currentAdjustment = PrefsUtils.getInt(key, 0) + amount;
        if (currentAdjustment >= -10 && currentAdjustment <= 20) {
            PrefsUtils.putIntWithCommit(key, currentAdjustment, true);
        }
    }

    /**
     * Reads the display options on every redraw; options whose default is true show until turned
     * off.
     */
    private void loadSettings()
    {
        transparentMode = PrefsUtils.getBoolean("\uc704\uc82f\ud22c\uba85", false);
        eventsVisible = PrefsUtils.getBoolean("558364888382", PrefsUtils.getBoolean("\uc6d4\ubcc4\ubaa9\ub85d_\uc77c\uc815\ud45c\uc2dc", true));
        showGanji = PrefsUtils.getBoolean("\uc6d4\ubcc4\ubaa9\ub85d_\uac04\uc9c0\ud45c\uc2dc", false);
        // Static switch on MonthCalendar, set before onUpdate builds any MonthCalendar.
        MonthCalendar.showLunarInSolarCell = PrefsUtils.getBoolean("391464236", false);
        showSolarTerms = PrefsUtils.getBoolean("\uc6d4\ubcc4\ubaa9\ub85d_24\uc808\uae30\ud45c\uc2dc", true);
        showAnniversary = PrefsUtils.getBoolean("\uc6d4\ubcc4\ubaa9\ub85d_\uae30\ub150\uc77c\ud45c\uc2dc", false);
        showNoHandDay = PrefsUtils.getBoolean("\uc6d4\ubcc4\ubaa9\ub85d_\uc190\uc5c6\ub294\ub0a0\ud45c\uc2dc", true);
        showBrokenDay = PrefsUtils.getBoolean("2390714069", false);
        showSamBok = PrefsUtils.getBoolean("\uc6d4\ubcc4\ubaa9\ub85d_\uc0bc\ubcf5\ud45c\uc2dc", true);
        showTide = PrefsUtils.getBoolean("1390714068", false);
        showEaster = PrefsUtils.getBoolean("\uc6d4\ubcc4\ubaa9\ub85d_\ubd80\ud65c\uc808\ud45c\uc2dc", false);
        showMonthWatermark = PrefsUtils.getBoolean("\uc6d4\ubcc4\ubaa9\ub85d_\uc6d4\ubc30\uacbd\ubb38\uc790\ud45c\uc2dc", false);
    }

    /**
     * Binds a view to a broadcast back to this provider that carries the action string and the
     * widget ID.
     */
    private void setBroadcastClick(final Context context, final int widgetId, final RemoteViews views, final int viewToBind, final String action)
    {
        final Intent intent = new Intent(context, getClass());
        intent.setAction(action);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // From VERSION_CODES.S on, a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // passed there.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 2;
        // The request code is part of a PendingIntent's identity; here it comes from
        // FragmentUtils.nextRequestCode.
        final PendingIntent intent2 = PendingIntent.getBroadcast(context, FragmentUtils.nextRequestCode(context), intent, flags);
        views.setOnClickPendingIntent(viewToBind, intent2);
    }

    /**
     * Intent for intentClass that reuses an existing instance on top and clears the activities
     * above it.
     */
    private Intent createWidgetIntent(final Context context)
    {
        final Intent intent = new Intent(context, intentClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The tap's extras carry 5 under "71105111087", plus the year and the 1-based month.
     */
    private void setActivityClick(final Context context, final RemoteViews views, final int viewToBind, final int year, final int month)
    {
        final Intent taskIntent = createWidgetIntent(context);
        taskIntent.putExtra("71105111087", 5);
        taskIntent.putExtra("991640721", year);
        taskIntent.putExtra("991640722", month);
        // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take these new extras.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        final PendingIntent intent = PendingIntent.getActivity(context, FragmentUtils.nextRequestCode(context), taskIntent, flags);
        views.setOnClickPendingIntent(viewToBind, intent);
    }

    /**
     * Shows the text as HTML in txtContent; null leaves the view untouched.
     */
    private void setContentText(final String text)
    {
        if (text == null) {
            return;
        }

        remoteViews.setTextColor(ViewIds.txtContent, contentColor);

        remoteViews.setViewVisibility(ViewIds.txtContent, View.VISIBLE);
        remoteViews.setTextViewText(ViewIds.txtContent, Html.fromHtml(text));
        remoteViews.setTextViewTextSize(ViewIds.txtContent, TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        // Symbol mode resets the horizontal text scale to 1.
        if (!eventsVisible) {
            remoteViews.setFloat(ViewIds.txtContent, "setTextScaleX", 1);
        }
    }

    /**
     * Also applies dayOfWeekTextSize, so callers set color and size in one pass.
     */
    private void setTextColors(final RemoteViews v, final int[] ids, final int color)
    {
        for (final int viewId: ids) {
            v.setTextColor(viewId, color);
            v.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_PX, dayOfWeekTextSize);
        }
    }

    /**
     * Puts one event in the next free row or, once maxVisibleEvents rows are used, appends a
     * symbol to the overflow line. eventCount counts every call, rows and symbols alike.
     */
    private void addEventLine(int rgb, final int dimmedRgb, final String text, final boolean withScar)
    {
        final int eventItem;
        final int eventFront;
        final int eventText;

        if (eventCount < maxVisibleEvents) {

            if (eventCount == 0) {
                remoteViews.setViewVisibility(ViewIds.lytEvents, View.VISIBLE);
            }

            // Counts of 2 and above use the third row, which is reached only when maxVisibleEvents
            // is 3.
            switch (eventCount) {
                case 0:
                    eventItem = ViewIds.lytEventItem1;
                    eventFront = ViewIds.lytFront1;
                    eventText = ViewIds.txtEvent1;
                    break;
                case 1:
                    eventItem = ViewIds.lytEventItem2;
                    eventFront = ViewIds.lytFront2;
                    eventText = ViewIds.txtEvent2;
                    break;
                default:
                    eventItem = ViewIds.lytEventItem3;
                    eventFront = ViewIds.lytFront3;
                    eventText = ViewIds.txtEvent3;
                    break;
            }

            remoteViews.setViewVisibility(eventItem, View.VISIBLE);

            // Uncolored events hide the color bar and keep the layout's text color, except in
            // night mode.
            if (rgb == 0) {

                remoteViews.setViewVisibility(eventFront, View.GONE);
                remoteViews.setTextViewText(eventText, text);
                if (nightMode) {
                    remoteViews.setTextColor(eventText, contentColor);
                }

            } else {

                // Colored events show rgb on the bar and dimmedRgb behind the text, with dark text
                // at night.
                remoteViews.setViewVisibility(eventFront, View.VISIBLE);
                remoteViews.setInt(eventFront, setBackgroundColorName, rgb);
                remoteViews.setInt(eventText, setBackgroundColorName, dimmedRgb);
                remoteViews.setTextViewText(eventText, text);
                if (nightMode) {
                    remoteViews.setTextColor(eventText, 0xff333333);
                } else {
                    remoteViews.setTextColor(eventText, contentColor);
                }

            }

            remoteViews.setTextViewTextSize(eventText, TypedValue.COMPLEX_UNIT_PX, userEventTextSize);

            if (!eventsVisible) {
                remoteViews.setFloat(eventText, "setTextScaleX", 1);
            }

        } else {

            // 표시 한도를 넘은 일정은 기호로 요약
            if (moreEventsBuilder == null) {
                moreEventsBuilder = new StringBuilder();
            }

            // A color equal to lastColor, or 0, adds an untagged symbol; a new color adds a
            // font-tagged symbol and becomes lastColor. withScar picks googleSymbol instead of the
            // one-time symbols.
            if (lastColor == rgb || rgb == 0) {
                moreEventsBuilder.append(withScar ? googleSymbol : onlyOnceTransSymbol);
            } else {
                lastColor = rgb;
                moreEventsBuilder.append(String.format(fontColorTag, 0xFFFFFF & rgb));
                moreEventsBuilder.append(withScar ? googleSymbol : onlyOnceSymbol).append("</font>");
            }

            remoteViews.setViewVisibility(ViewIds.txtMore, View.VISIBLE);
            // The whole builder is rendered on each call, so txtMore always shows every overflow
            // symbol so far after a "+".
            remoteViews.setTextViewText(ViewIds.txtMore, Html.fromHtml("<big>+</big>" + moreEventsBuilder.toString()));
            remoteViews.setTextViewTextSize(ViewIds.txtMore, TypedValue.COMPLEX_UNIT_PX, contentTextSize);
            if (!eventsVisible) {
                remoteViews.setFloat(ViewIds.txtMore, "setTextScaleX", 1);
            }

        }

        ++eventCount;
    }
}
