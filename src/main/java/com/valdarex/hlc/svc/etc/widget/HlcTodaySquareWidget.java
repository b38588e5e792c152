/*
 * Renders a square home-screen widget showing today's month, weekday, day number, lunar date and
 * either the solar term or the month and day ganji; tapping it opens the app on that date. Each
 * update runs loadTheme, then updateDate, then updateViews for each widget instance, and
 * updateViews calls bindViews and setTextSizes. These steps pass everything through instance
 * fields, so the order matters: updateDate needs the resources loaded by loadTheme, and bindViews
 * reads the texts and colors that updateDate computed. On Android 12 and up, three identically
 * bound views are keyed by size; on earlier versions one view is chosen from the measured size.
 */
package com.valdarex.hlc.svc.etc.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.SizeF;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.valdarex.hlc.base.application.HlcApplication;

import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.IntegerRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;
import app.calendar.cache.CalendarData;
import app.calendar2.CalendarMarks;
import app.helper.FragmentUtils;
import app.util.AppIntents;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;
import app.util.ResourceHelper;
import app.widget.SizedRemoteViews;
import app.widget.WidgetUpdater;
import calendar.ganji.ConfigLoader;
import calendar.ganji.GanjiCalendar;

import java.util.Calendar;
import java.util.Map;

/**
 * 오늘 위젯(정사각형)
 * <pre>
 * 월 / 요일 / 일 / 음력 / 절기 또는 간지를 표시한다.
 * </pre>
 */
public class HlcTodaySquareWidget extends AppWidgetProvider {

    private Resources resources;

    /**
     * Filled for each widget by WidgetUpdater.getWidgetSize. Indices 0 and 1 drive text sizing in
     * updateViews, and indices 2 and 3 pick the layout before Android 12.
     */
    private int[] widgetSize;
    private Calendar calendar;

    private boolean nightMode;
    private boolean transparentBg;

    private int year;
    private int month;
    private int day;

    /**
     * Shared by the weekday text and the day-number text: red for Sunday or a holiday, blue for
     * Saturday, otherwise the regular day color.
     */
    private int dayColor;

    private int headerBgColor;
    private int dayBgColor;
    private int lunarBgColor;
    private int jeolgiBgColor;
    private int ganjiBgColor;

    /**
     * Names of RemoteViews setter methods, read from resources and passed to setInt so that the
     * widget host invokes that method on the target view.
     */
    private String bgResourceAttr;
    private String bgColorAttr;
    private String textColorAttr;

    private String monthText;
    private String weekdayText;
    private String dayText;
    private String lunarText;
    private String ganjiText;
    /**
     * Null unless today matches a solar term; when it is set, ganjiText stays null and bindViews
     * shows this instead.
     */
    private String jeolgiText;

    /**
     * resources, theme
     */
    private void loadTheme(Context p_context) {

        // Everything after this depends on the themed resources, so onUpdate calls this first; the
        // helper initializations here are also needed by the lunar, ganji and preference lookups
        // in updateDate.
        HlcApplication hlcApp = HlcApplication.createInstance(p_context);
        hlcApp.applyTheme(p_context);
        nightMode = hlcApp.isDarkTheme();

        resources = hlcApp.getThemedResources();
        // Falls back to the context's own resources when no themed set is supplied.
        if (resources == null) {
            resources =  p_context.getResources();
        }

        PrefsUtils.init(p_context);
        LocaleUtils.initFromResources(resources);
        ResourceHelper.setResources(resources);

        ConfigLoader.init();
        GanjiCalendar.loadResources(p_context);

        LunarCalendar.initialize(resources);
        LunarCalendar.today();

        bgResourceAttr = resources.getString(ResourceIds.setBackgroundResource);
        bgColorAttr = resources.getString(ResourceIds.setBackgroundColor);
        textColorAttr = resources.getString(ResourceIds.setTextColor);

        // Preference flag that selects the translucent look; it affects both the background
        // drawable in bindViews and the alpha mask below.
        transparentBg = PrefsUtils.getBoolean("\uc704\uc82f\ud22c\uba85", false);
        // The mask ANDs the alpha byte with 0x77 and keeps RGB. An opaque color (alpha 0xFF)
        // becomes alpha 0x77, while alpha 0x80 drops to 0x00 because its bits don't overlap 0x77.
        // The all-ones mask leaves colors unchanged.
        int colorFilter = transparentBg ? 0x77FFFFFF : 0xFFFFFFFF;
        headerBgColor = resources.getColor(ColorRes.widgetTodaySqHeaderBg) & colorFilter;
        dayBgColor = resources.getColor(ColorRes.widgetTodaySqDayBg) & colorFilter;
        lunarBgColor = resources.getColor(ColorRes.widgetTodaySqLunarBg) & colorFilter;
        jeolgiBgColor = resources.getColor(ColorRes.widgetTodaySqJeolgiBg) & colorFilter;
        ganjiBgColor = resources.getColor(ColorRes.widgetTodaySqGanjiBg) & colorFilter;
    }

    /**
     * update date
     */
    private void updateDate() {

        // Recomputed on every update so the widget shows the current date; it must run after
        // loadTheme because it reads resources and the lunar and ganji tables.
        calendar = LocaleUtils.getCalendar();

        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Zero-based, so Sunday is 0 and Saturday is 6, matching the index into
        // hanjaDayOfWeekNames and the color checks at the end.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;

        monthText = month + resources.getString(ResourceIds.hanjaMonth);
        weekdayText = LunarCalendar.hanjaDayOfWeekNames[dayOfWeek];
        dayText = String.valueOf(day);

        // 음력
        int[] lunar = LunarCalendar2.toLunarDate(year, month, day);
        // Index 1 is the lunar month and index 2 the lunar day; an optional index 3 equal to 1
        // adds the leap prefix. A null or short result leaves the text empty. Example: entries 1
        // to 3 of 8, 15, 1 give the leap prefix, a space, then 8, the dot symbol and 15.
        if (lunar != null && lunar.length >= 3) {
            StringBuilder textBuilder = new StringBuilder();
            // 윤
            if (lunar.length > 3 && lunar[3] == 1) {
                textBuilder.append(resources.getString(ResourceIds.leapSimple)).append(" ");
            }
            // 음력 월.일
            textBuilder.append(lunar[1])
                    .append(resources.getString(ResourceIds.symbolDot)).append(lunar[2]);
            lunarText = textBuilder.toString();
        } else {
            lunarText = "";
        }

        // Reset on each update so that a term or ganji from an earlier day is not carried over.
        ganjiText = null;
        jeolgiText = null;

        // 절기(1900 ~ 2050년, 월마다 두 개)
        if (year >= 1900 && year <= 2050) {
            try {
                // Each month has two term slots. March gives index 4, so the day is compared with
                // slots 4 and 5 of the year's row. Indexing errors from a short row are caught and
                // logged, leaving no term.
                int index = (month - 1) * 2;
                if (CalendarData.solarTermDays[year - 1900][index] == day) {
                    jeolgiText = CalendarData.solarTermNames[index];
                } else {
                    if (index < CalendarData.solarTermDays[year - 1900].length - 1) {
                        if (CalendarData.solarTermDays[year - 1900][index + 1] == day) {
                            jeolgiText = CalendarData.solarTermNames[index + 1];
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        // 간지(월간지, 일간지)
        if (jeolgiText == null) {
            // Reached only when no solar term matched; on failure ganjiText stays null and the
            // ganji view keeps whatever the layout shows.
            try {
                ganjiText = GanjiCalendar.monthGanjiHangul(year, month, day)
                    + resources.getString(ResourceIds.symbolCenterDot2) + GanjiCalendar.dayGanjiHanja(year, month, day);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        // 공휴일 여부 (양력 날짜 기준, 음력 날짜 기준)
        SparseArray<String> holidays = new SparseArray<>();
        SparseArray<String> lunarHolidays = new SparseArray<>();    // 음력 날짜로 찾는 휴일
        int holiday = 0;
        // putSolarHolidays fills the lunar-keyed map, and the remaining calls fill the solar-date
        // map.
        try {
            CalendarMarks.putSolarHolidays(lunarHolidays);
            CalendarMarks.putFixedHolidays(holidays, null);
            CalendarMarks.putSeasonalHolidays(year, holidays);
            CalendarMarks.putCustomHolidays(year, holidays);
            CalendarMarks.loadSpecialDays(year, holidays);
            // Keys are month*100+day, so December 25 looks up 1225, and only the presence of an
            // entry matters. If no solar-date entry matches, the lunar date is checked the same
            // way: lunar 8/15 looks up 815. Any exception leaves holiday at 0.
            holiday = (holidays.get(month * 100 + day) != null) ? 1 : 0;
            if ((holiday == 0) && (lunar != null)) {
                holiday = (lunarHolidays.get((lunar[1] * 100) + lunar[2]) != null) ? 1 : 0;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // 요일 처리
        // 일요일 또는 공휴일
        if ((dayOfWeek == Calendar.SUNDAY - 1) || (holiday == 1)) {
            dayColor = resources.getColor(ColorRes.bigDayTextRed);
        // 토요일
        } else if (dayOfWeek == Calendar.SATURDAY - 1) {
            dayColor = resources.getColor(ColorRes.bigDayTextBlue);
        // 그 밖에는 글씨 색상 동일
        } else {
            dayColor = resources.getColor(ColorRes.widgetTodaySqDayTxt);
        }
    }

    /**
     * set clicked intent.
     *  - 오늘로 이동
     */
    private void setClickIntent(Context p_context,
                                RemoteViews p_widget, int p_viewId) {

        // The target activity class is resolved by name from a resource string. The extras carry
        // today's year, month and day under numeric keys, along with a fixed value 4.
        Class<?> appCls = AppIntents.loadAppClass(
                resources.getString(ResourceIds._svc_main_HlcIntroActivity));
        Intent appIntent = new Intent(p_context, appCls);
        // SINGLE_TOP combined with CLEAR_TOP finishes any activities above an existing instance
        // and delivers the intent to that instance instead of creating a new one.
        appIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        appIntent.putExtra("71105111087", 4);
        appIntent.putExtra("991640721", year);
        appIntent.putExtra("991640722", month);
        appIntent.putExtra("991640723", day);

        // PendingIntents with an equal intent and the same request code are treated as one object,
        // and FLAG_UPDATE_CURRENT replaces its extras with the latest date. The code comes from
        // FragmentUtils.nextRequestCode.
        int requestCode = FragmentUtils.nextRequestCode(p_context);

        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Android 12 and up require an explicit mutability flag when a PendingIntent is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(
                p_context, requestCode, appIntent, flags);

        p_widget.setOnClickPendingIntent(p_viewId, pendingIntent);
    }

    /**
     * 텍스트의 크기를 설정한다.
     */
    private void setTextSizes(RemoteViews p_widget, int p_daySize, int p_commonSize) {
        // Sizes are in raw pixels: the day number gets its own size, and the four surrounding
        // texts share the common size.
        p_widget.setTextViewTextSize(ViewIds.txtDay,
                                     TypedValue.COMPLEX_UNIT_PX, p_daySize);

        p_widget.setTextViewTextSize(ViewIds.txtHeaderMonth,
                                     TypedValue.COMPLEX_UNIT_PX, p_commonSize);
        p_widget.setTextViewTextSize(ViewIds.txtDayOfWeek,
                                     TypedValue.COMPLEX_UNIT_PX, p_commonSize);
        p_widget.setTextViewTextSize(ViewIds.txtLunar,
                                     TypedValue.COMPLEX_UNIT_PX, p_commonSize);
        p_widget.setTextViewTextSize(ViewIds.txtGanji,
                                     TypedValue.COMPLEX_UNIT_PX, p_commonSize);
    }

    /**
     * 위젯을 갱신한다.
     */
    private void bindViews(Context p_context,
                           RemoteViews rvToday) {

        // The dark-theme flag read in loadTheme chooses between the night and bright variants of
        // the translucent or opaque background.
        if (transparentBg) {
            rvToday.setInt(ViewIds.lytRoot, bgResourceAttr, nightMode
                    ? DrawableRes.shape_widget_bg_night_trans : DrawableRes.shape_widget_bg_bright_trans);
        } else {
            rvToday.setInt(ViewIds.lytRoot, bgResourceAttr, nightMode
                    ? DrawableRes.shape_widget_bg_night : DrawableRes.shape_widget_bg_bright);
        }

        // header
        rvToday.setInt(ViewIds.lytHeader, bgColorAttr, headerBgColor);
        rvToday.setInt(ViewIds.txtHeaderMonth, textColorAttr,
                       resources.getColor(ColorRes.widgetTodaySqMonthTxt));
        rvToday.setTextViewText(ViewIds.txtHeaderMonth, monthText);

        // 요일
        rvToday.setInt(ViewIds.txtDayOfWeek, textColorAttr, dayColor);
        rvToday.setTextViewText(ViewIds.txtDayOfWeek, weekdayText);
        
        // 일
        rvToday.setInt(ViewIds.txtDay, bgColorAttr, dayBgColor);
        rvToday.setInt(ViewIds.txtDay, textColorAttr, dayColor);
        rvToday.setTextViewText(ViewIds.txtDay, dayText);
        
        // 음력 일자
        rvToday.setInt(ViewIds.txtLunar, bgColorAttr, lunarBgColor);
        rvToday.setInt(ViewIds.txtLunar, textColorAttr,
                       resources.getColor(ColorRes.widgetTodaySqLunarTxt));
        rvToday.setTextViewText(ViewIds.txtLunar, lunarText);

        // 절기 / 간지
        if (null != jeolgiText) {
            rvToday.setInt(ViewIds.txtGanji, bgColorAttr, jeolgiBgColor);
            rvToday.setInt(ViewIds.txtGanji, textColorAttr,
                           resources.getColor(ColorRes.widgetTodaySqJeolgiTxt));
            rvToday.setTextViewText(ViewIds.txtGanji, jeolgiText);
        } else if (null != ganjiText) {
            rvToday.setInt(ViewIds.txtGanji, bgColorAttr, ganjiBgColor);
            rvToday.setInt(ViewIds.txtGanji, textColorAttr,
                           resources.getColor(ColorRes.widgetTodaySqGanjiTxt));
            rvToday.setTextViewText(ViewIds.txtGanji, ganjiText);
        }

        // The whole root opens the app on today's date. This runs once per bound view, so each
        // widget gets three PendingIntents.
        setClickIntent(p_context, rvToday, ViewIds.lytRoot);
    }

    /**
     * 위젯들을 갱신한다.
     */
    private void updateViews(Context p_context,
                             RemoteViews p_vSmall,
                             RemoteViews p_vNormal,
                             RemoteViews p_vLarge,
                             int p_widgetId) {

        // 위젯 대각선 길이의 1/12 을 기본 글자 크기로 사용
        int size = (int) Math.sqrt(Math.pow(widgetSize[0], 2) + Math.pow(widgetSize[1], 2));
        // Example: a 300 by 300 size gives a diagonal of about 424, so textStandard is 35.
        final int textStandard = size / 12;

        // The day number takes half of the height left after three rows of common text with 1.2
        // spacing. With height 300 and textStandard 35, (300 - 126) / 2 rounds to 87; a small
        // height can make the result zero or negative.
        final int textDay = Math.round((widgetSize[1] - textStandard * 1.2f * 3.0f) / 2.0f);

        // small
        bindViews(p_context, p_vSmall);
        setTextSizes(p_vSmall, textDay, textStandard);

        // normal
        if (p_vNormal != null) {
            // Null views are skipped; onUpdate always passes all three.
            bindViews(p_context, p_vNormal);
            setTextSizes(p_vNormal, textDay, textStandard);
        }

        // large
        if (p_vLarge != null) {
            bindViews(p_context, p_vLarge);
            setTextSizes(p_vLarge, textDay, textStandard);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        // Only drops the cached calendar; updateDate reassigns it on the next update.
        calendar = null;
    }

    @Override // 위젯 설치
    public void onEnabled(Context p_context) {
        super.onEnabled(p_context);

        // Preferences may not be initialized yet when the first instance is placed. The
        // application context is used when it exists, otherwise the given context.
        if (PrefsUtils.getPrefs() == null) {
            Context appContext = p_context.getApplicationContext();
            PrefsUtils.init(appContext != null ? appContext : p_context);
        }
        // Records in WidgetUpdater that this provider class has active instances; onDisabled
        // clears the record.
        WidgetUpdater.setWidgetEnabled(getClass(), true);
    }

    @Override // 위젯 삭제
    public void onDisabled(Context p_context) {
        super.onDisabled(p_context);
        WidgetUpdater.setWidgetEnabled(getClass(), false);
    }

    @Override // Intent 수신
    public void onReceive(Context p_context, Intent p_intent) {
        super.onReceive(p_context, p_intent);

        String action = p_intent.getAction();
        if (action == null) {
            return;
        }

        // The rest of the handling uses the application context when one exists.
        Context appContext = p_context.getApplicationContext();
        if (appContext != null)
            p_context = appContext;

        // startsWith also accepts the custom update action with any suffix appended. This branch
        // re-renders every instance of this provider, not only the ids in the intent.
        if ((action.startsWith(p_context.getString(ResourceIds.widgetTodaySqaureActionUpdate)))
                || TextUtils.equals(action, AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(p_context);
            ComponentName cnWidget = new ComponentName(p_context, getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cnWidget);
            onUpdate(p_context, appWidgetManager, appWidgetIds);

        } else if (TextUtils.equals(action, AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED)) {

            // A resize changes the size that WidgetUpdater reports, so all instances are redrawn
            // to recompute text sizes and the layout choice used before Android 12.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(p_context);
            ComponentName cnWidget = new ComponentName(p_context, getClass());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cnWidget);
            onUpdate(p_context, appWidgetManager, appWidgetIds);

        } else if (TextUtils.equals(action, AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            // 별도 처리 없음
        }
    }

    @Override // 위젯을 갱신한다.
    public void onUpdate(Context p_context,
                         AppWidgetManager p_appWidgetManager,
                         int[] p_appWidgetIds) {

        // The theme must load before updateDate reads resources; the provider is also marked
        // enabled on every update.
        loadTheme(p_context);
        // set widget
        WidgetUpdater.setWidgetEnabled(getClass(), true);
        updateDate();

        String packageName = p_context.getPackageName();
        // Breakpoints read from integer resources. They key the size map on Android 12 and up, and
        // they serve as the thresholds for the fallback below.
        final SizeF sizeSmall = new SizeF(
                resources.getInteger(IntegerRes.todaySqurewidget1x1Width),
                resources.getInteger(IntegerRes.todaySqurewidget1x1Height));
        final SizeF sizeNormal = new SizeF(
                resources.getInteger(IntegerRes.todaySqurewidget2x2Width),
                resources.getInteger(IntegerRes.todaySqurewidget2x2Height));
        final SizeF sizeLarge = new SizeF(
                resources.getInteger(IntegerRes.todaySqurewidget3x3Width),
                resources.getInteger(IntegerRes.todaySqurewidget3x3Height));

        for (int appWidgetId : p_appWidgetIds) {

            // Overwrites the shared field for each instance; updateViews reads it, so it must be
            // set before that call.
            widgetSize = WidgetUpdater.getWidgetSize(p_context, p_appWidgetManager, appWidgetId);

            // small
            RemoteViews vSmall = new RemoteViews(packageName, LayoutIds.widget_today_square);
            // normal
            RemoteViews vNormal = new RemoteViews(packageName, LayoutIds.widget_today_square);
            // large
            RemoteViews vLarge = new RemoteViews(packageName, LayoutIds.widget_today_square);

            updateViews(p_context, vSmall, vNormal, vLarge, appWidgetId);

            // On Android 12 and up, the launcher picks among the three views by its current size;
            // earlier versions get the single view chosen here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                Map<SizeF, RemoteViews> sizeToViewsMap = new ArrayMap<>();
                sizeToViewsMap.put(sizeSmall, vSmall);
                sizeToViewsMap.put(sizeNormal, vNormal);
                sizeToViewsMap.put(sizeLarge, vLarge);
                RemoteViews views = SizedRemoteViews.create(sizeToViewsMap);
                p_appWidgetManager.updateAppWidget(appWidgetId, views);
            } else {
                int widgetWidth = widgetSize[2];
                int widgetHeight = widgetSize[3];
                // The largest layout whose width and height both meet its breakpoint wins;
                // anything below the normal size falls back to small.
                if (widgetWidth >= sizeLarge.getWidth() && widgetHeight >= sizeLarge.getHeight()) {
                    p_appWidgetManager.updateAppWidget(appWidgetId, vLarge);
                } else if (widgetWidth >= sizeNormal.getWidth() && widgetHeight >= sizeNormal.getHeight()) {
                    p_appWidgetManager.updateAppWidget(appWidgetId, vNormal);
                } else {
                    p_appWidgetManager.updateAppWidget(appWidgetId, vSmall);
                }
            }
        }
    }


}
