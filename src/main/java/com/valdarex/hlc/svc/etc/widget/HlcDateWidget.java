/*
 * Base provider for small date widgets. A subclass sets mode and layoutId and then calls onUpdate.
 * onUpdate initialises themed resources and calendar helpers, marks the class enabled in
 * WidgetUpdater, and builds a RemoteViews from layoutId for each widget id. For each widget,
 * applyBackground loads today's date into the instance fields, picks a coloured circle and
 * textColor, and makes the whole widget open the intro activity. The fill method chosen by mode
 * then writes the date texts from those fields. onDisabled clears the static cached strings.
 */
package com.valdarex.hlc.svc.etc.widget;

import app.helper.FragmentUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Html;
import android.widget.RemoteViews;

import com.valdarex.hlc.base.application.HlcApplication;

import app.util.AppIntents;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.LocaleUtils;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import app.widget.WidgetUpdater;

import java.util.Calendar;
import java.util.Locale;

import app.calendar.ColorRes;
import app.calendar.DrawableRes;
import app.calendar.ViewIds;
import app.calendar.ResourceIds;

public class HlcDateWidget extends AppWidgetProvider {

    ///////////////////////////////////////////////////////////////////////////////////////
    // HlcDateWidget 환경 구성 과 관련된 것...
    ///////////////////////////////////////////////////////////////////////////////////////

    protected Context appContext;
    /**
     * Themed Resources from HlcApplication, or the context's own when none. Used for text colours
     * and handed to the locale, resource and lunar helpers.
     */
    protected Resources resources;

    /**
     * Set by applyBackground and read by the fill methods to colour the highlighted field.
     */
    protected int textColor;

    /**
     * applyTheme runs before the themed context and resources are read, and each falls back to the
     * receiver context's when null. The helpers below are initialised from this.resources, so the
     * field must be set first.
     */
    private void initResources(Context context) {
        /**@description 애플리케이션 Context를 구한다(반드시 테마 정보가 반영된) */
        HlcApplication app = HlcApplication.createInstance(context);
        app.applyTheme(context);
        Context appContext = app.getThemedContext();
        if (appContext != null) {
            this.appContext = appContext;
        } else {
            this.appContext = context;
        }

        /**@description 애플리케이션 Resources를 구한다(반드시 테마 정보가 반영된) */
        Resources resources = app.getThemedResources(); // 테마 정보
        if (resources != null) {
            this.resources = resources;
        } else {
            this.resources = context.getResources();
        }

        // 응용 프로그램 및 월력 관련 초기화 수행
        PrefsUtils.init(context);
        LocaleUtils.initFromResources(this.resources);
        ResourceHelper.setResources(this.resources);
        LunarCalendar.initialize(this.resources);
        LunarCalendar.today();

    }

    // 동작 방식(mode)
    protected enum DisplayMode {
        TODAY, // 날짜(일자)만 출력
        DAYOFWEEK, // 날짜(일자)와 요일 출력
        DAYOFYEAR, // 날짜(일자)와 년초부터의 날짜 출력
    }
    protected DisplayMode mode; // 모드(날짜만, 요일과 날짜 포함 등 동작 방식)

    // 오늘 날짜 정보...
    protected Calendar calendar;
    /**
     * Filled by applyBackground on each update. month is 1-based, and dayOfWeekIndex runs from 0
     * for Sunday to 6 for Saturday, indexing the weekday name arrays.
     */
    protected int year, month, day, dayOfWeekIndex;
    protected String weekdayName;
    /**
     * When true, applyBackground uses the red Sunday styling whatever the weekday.
     */
    protected boolean holiday;

    // 전역 레이아웃...
    protected int layoutId; // 레이아웃 ID

    /**
     * Uses appContext, so it runs only after initResources has set it. Only the opaque key with
     * value 3 is added, with no date extras. On Android 12 and above the PendingIntent is made
     * immutable.
     */
    private void bindOpenAppClick(Context context, RemoteViews widgetViews, int widgetViewId) {
        /**@description 응용 프로그램을 시작시키기 위한 Intent 준비 */
        Intent mainIntent = new Intent(context, AppIntents.loadAppClass(appContext.getString(ResourceIds._svc_main_HlcIntroActivity)));
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtra(
                "71105111087", 3);

        /**@description 위젯의 전체 View 에 응용 프로그램 시작을 위한 클릭 이벤트를 설정한다 */
        widgetViews.setOnClickPendingIntent(widgetViewId,
                PendingIntent.getActivity(
                        context, FragmentUtils.nextRequestCode(context), mainIntent,
                        android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S?
                                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** 위젯 상태 관리를 위한 정적 캐시 필드(static field) */
    protected static String cachedTitle;
    /**
     * Static, so shared by every instance and subclass. onDisabled resets all three.
     */
    protected static String cachedSubtitle;
    protected static String cachedFooter;

    /**
     * DAY_OF_WEEK runs 1 to 7, so a Saturday gives 7, index 6 and the blue circle, while a Sunday
     * gives index 0 and the red one. Any other day gets green.
     */
    private void applyBackground(Context context, RemoteViews widgetViews) {
        // Calendar 처리 : 오늘 날짜
        calendar = LocaleUtils.getCalendar();
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        dayOfWeekIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        this.weekdayName = LunarCalendar.dayOfWeekNames[dayOfWeekIndex];

        // 위젯 배경에 오늘 요일 적용
        // 일요일(0) 또는 공휴일(holiday)인 경우는 빨간색(red), 토요일(6) 경우는 푸른색(blue), 평일(월~금)인 경우는 녹색(green)으로 표시
        boolean wtc = PrefsUtils.getBoolean("\uc704\uc82f\ud22c\uba85", false); // 위젯 투명 배경
        // Assigned exactly once in each branch. When the preference read above is true, the _trans
        // drawables are chosen, otherwise their counterparts.
        final int drawable;
        if (wtc) {
            if (dayOfWeekIndex == 0 || holiday) {
                drawable = DrawableRes.circle_bigday_ltred_trans;
                textColor = resources.getColor(ColorRes.bigDayTextRed);
            } else if (dayOfWeekIndex == 6) {
                drawable = DrawableRes.circle_bigday_ltblue_trans;
                textColor = resources.getColor(ColorRes.bigDayTextBlue);
            } else { // 평일(월~금)
                drawable = DrawableRes.circle_bigday_ltgreen_trans;
                textColor = resources.getColor(ColorRes.bigDayTextGreen);
            }
        } else {
            if (dayOfWeekIndex == 0 || holiday) {
                drawable = DrawableRes.circle_bigday_ltred;
                textColor = resources.getColor(ColorRes.bigDayTextRed);
            } else if (dayOfWeekIndex == 6) {
                drawable = DrawableRes.circle_bigday_ltblue;
                textColor = resources.getColor(ColorRes.bigDayTextBlue);
            } else { // 평일(월~금)
                drawable = DrawableRes.circle_bigday_ltgreen;
                textColor = resources.getColor(ColorRes.bigDayTextGreen);
            }
        }
        // RemoteViews.setInt invokes the view method named by this string resource, so the
        // resource must name a method the view accepts remote calls for.
        widgetViews.setInt(ViewIds.lytAllTodayMain, context.getString(ResourceIds.setBackgroundResource), drawable);

        // 위젯 클릭 이벤트 처리
        this.bindOpenAppClick(context, widgetViews, ViewIds.lytAllTodayMain);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // AppWidgetProvider 생명주기
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // The next applyBackground creates a fresh Calendar.
        calendar = null;
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // 모든 App Widget이 삭제된 경우이므로 false를 전달한다.
        WidgetUpdater.setWidgetEnabled(this.getClass(), false);

        // 캐시 정리
        cachedFooter = null;
        cachedSubtitle = null;
        cachedTitle = null;
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // 기본 설정(Preferences)이 초기화되지 않았다면... 기본 설정(Preferences)을 초기화한다.
        if (PrefsUtils.getPrefs() == null) { // 기본 설정이 초기화되지 않았다면
            // getApplicationContext can return null, so the receiver's context is the fallback.
            Context appContext = context.getApplicationContext();
            PrefsUtils.init((appContext != null)? appContext : context);
        }

        // 첫번째 App Widget이 설치된 경우 만이기 때문에 확실히... true를 콜 한다.
        WidgetUpdater.setWidgetEnabled(this.getClass(), true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        final String action = intent.getAction();

        if (action != null) {
            // The application context, or the receiver's when null, is what onUpdate and
            // initResources receive.
            Context appContext = context.getApplicationContext();
            if (appContext == null) appContext = context;

            // Prefix match on widgetDateSqaureActionUpdate. getClass() limits the refresh to the
            // runtime subclass's instances.
            if (action.startsWith(context.getString(ResourceIds.widgetDateSqaureActionUpdate)) ||
                    action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                // 명시적으로 업데이트를 요청할 경우
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(appContext);
                int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(appContext, this.getClass()));
                this.onUpdate(appContext, appWidgetManager, ids);

            } else if (action.equals(AppWidgetManager.ACTION_APPWIDGET_DISABLED)) {
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 응용 프로그램 및 월력 관련 초기화 수행
        this.initResources(context);

        // Sets the enabled state on every redraw, not only in onEnabled.
        WidgetUpdater.setWidgetEnabled(this.getClass(), true);

        // 모든 App Widget에 대한 처리...
        for (int appWidgetId : appWidgetIds) {
            // AppWidget에 대한 RemoteViews 준비
            RemoteViews widgetViews = new RemoteViews(
                    context.getPackageName(), this.layoutId
            );

            // Must come before the fill methods, which read the date fields and textColor it sets.
            // If mode matches none of the branches, only the background and click are drawn.
            this.applyBackground(context, widgetViews);

            // 동작 방식(mode)에 따라 위젯 화면에 데이터 맵핑
            if (this.mode == DisplayMode.TODAY) { // 날짜 위젯
                this.fillTodayViews(context, widgetViews);

            } else if (this.mode == DisplayMode.DAYOFWEEK) { // 날짜+요일 위젯
                this.fillDayOfWeekViews(context, widgetViews);

            } else if (this.mode == DisplayMode.DAYOFYEAR) { // 날짜+연중 일수 위젯
                this.fillDayOfYearViews(context, widgetViews);
            }
            appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
        }
    }

    /*
     * 날짜 위젯 채우기...
     */
    private void fillTodayViews(Context context, RemoteViews widgetViews) {
        final int[] lunar; // 음력 날짜
        Locale locale = Locale.getDefault();

        // The month is shown bold with a fixed suffix character and the day underlined, both
        // formatted with the default locale. Only the day takes textColor.
        widgetViews.setTextViewText(ViewIds.solarMonth, Html.fromHtml(String.format(
                locale, "<b>%d</b>\u6708", month)));
        widgetViews.setTextViewText(ViewIds.solarDay, Html.fromHtml(String.format(locale, "<u>%d</u>", day)));
        widgetViews.setInt(ViewIds.solarDay, context.getString(ResourceIds.setTextColor), textColor);

        lunar = LunarCalendar2.solarToLunar(year, month, day);
        // lunar[1] and lunar[2] show as month.day, so an array {any, 2, 15} gives 2.15. A null or
        // shorter result leaves the layout's text unchanged.
        if (lunar != null && lunar.length >= 3) {
            widgetViews.setTextViewText(ViewIds.lunarDate, lunar[1] + "." + lunar[2]);
        }
        // Indexed by dayOfWeekIndex, 0 for Sunday.
        widgetViews.setTextViewText(ViewIds.dayOfWeek, LunarCalendar.hanjaDayOfWeekNames[dayOfWeekIndex]);
    }

    /**
     * month.day has no padding, so March 7 shows 3.7. The Hanja weekday is underlined in
     * textColor, and the lunar date is written as in fillTodayViews.
     */
    private void fillDayOfWeekViews(Context context, RemoteViews widgetViews) {
        final int[] lunar; // 음력 날짜

        widgetViews.setTextViewText(ViewIds.solarDate, month + "." + day);
        widgetViews.setTextViewText(ViewIds.dayOfWeek, Html.fromHtml(String.format(
                "<u>%s</u>", LunarCalendar.hanjaDayOfWeekNames[dayOfWeekIndex])));
        widgetViews.setInt(ViewIds.dayOfWeek, context.getString(ResourceIds.setTextColor), textColor);

        lunar = LunarCalendar2.solarToLunar(year, month, day);
        if (lunar != null && lunar.length >= 3) {
            widgetViews.setTextViewText(ViewIds.lunarDate, lunar[1] + "." + lunar[2]);
        }
    }

    /**
     * Reads the Calendar set by applyBackground, so February 1 gives day of year 32, underlined in
     * textColor.
     */
    private void fillDayOfYearViews(Context context, RemoteViews widgetViews) {
        widgetViews.setTextViewText(ViewIds.solarDate, month + "." + day);
        widgetViews.setTextViewText(ViewIds.dayOfYear, Html.fromHtml(String.format(
                "<u>%d</u>", calendar.get(Calendar.DAY_OF_YEAR))));
        widgetViews.setInt(ViewIds.dayOfYear, context.getString(ResourceIds.setTextColor), textColor);
    }

}
