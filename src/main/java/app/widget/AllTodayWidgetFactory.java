/*
 * Builds the single RemoteViews item of a home-screen widget that shows today in full: solar and
 * lunar date, ganji, zodiac, solar term, holidays and anniversaries, a day icon or pen memo, a
 * mini calendar and today's schedules. Each getViewAt call runs buildRemoteViews. That method
 * resets shared static helpers and this object's colors, labels and maps in initResources, reads
 * today in loadToday, then fills the views in a fixed order. The order matters because fields
 * carry state between steps: fillHeader sets dayOfWeek, lunarDate and hasBrokenDay, fillZodiac
 * fills solarTermIndex, fillInfoViews loads the month's entries and sets hasAnniversary, and
 * fillDayViews sets dayTextColor, which fillSchedule reuses.
 */
package app.widget;

import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.SolarTermIds;
import app.calendar.ViewIds;

import app.calendar.cache.CalendarData;

import app.constants.ResourceTables;

import app.store.Settings2;

import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.LocaleUtils;
import app.util.LunarCalendar;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import app.zodiac.BirthFlower;
import app.zodiac.Birthstone;
import app.zodiac.BirthTree;
import app.zodiac.Zodiac;
import app.zodiac.ZodiacAnimal;

import screen.ScreenMetrics;

import alarm.CalendarDate;
import alarm.CalendarEvent;
import alarm.CalendarEventStore;

import calendar.ganji.BrokenDayChecker;
import calendar.ganji.ConfigLoader;
import calendar.ganji.EmoticonInfo;
import calendar.ganji.GanjiCalendar;

import calendar3.CalendarEventLoader;
import calendar3.TextStyle;

import data.DayEntry;

import db.DatabaseHelper;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.valdarex.hlc.base.application.HlcApplication;
import com.valdarex.hlc.svc.etc.widget.HlcAllTodayWidget;
import com.valdarex.hlc.ui.view.CkyMiniCalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

/**
 * 오늘 전체 정보 위젯의 RemoteViews 를 생성하는 Factory.
 * <p>
 * 오늘의 음양력 및 기타 정보를 계산하고, 일정 데이터를 로드한 뒤 RemoteViews 로
 * 변환한다. 단일 아이템 구조를 사용한다.
 *
 * @see HlcAllTodayWidget
 */
@SuppressWarnings({"Convert2Lambda", "DataFlowIssue"})
public class AllTodayWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    /** {@link HlcAllTodayWidget} 클래스. */
    private Class widgetClass;

    /** 위젯 ID. */
    private final int appWidgetId;

    /** 날짜 계산용 Calendar 객체. */
    private Calendar calendar;

    /** 현재 날짜 [년, 월(1~12), 일]. */
    private int[] today;

    /** 오늘의 절기 년월 코드. */
    private int[] solarTermIndex;

    /** 오늘의 음력 날짜 [년, 월, 일, 윤월여부]. */
    private int[] lunarDate;

    /** 오늘의 날짜 키. */
    private int dayKey;

    /** 이번 달 마지막 날. */
    private int lastDayOfMonth;

    /** 오늘의 요일. */
    private int dayOfWeek;
    /** 오늘이 공휴일인지 여부. */
    private boolean hasAnniversary;
    /** 끊어지는 날 여부. */
    private boolean hasBrokenDay;
    /** 날짜 글자 색. */
    private int dayTextColor;

    /** 날짜별 기념일 HashMap. */
    private HashMap anniversaryMap;
    /** 날짜별 공휴일 HashMap. */
    private HashMap holidayMap;
    /** 이벤트를 로드한 년월 키 집합. */
    private HashSet loadedMonthKeys;
    /** D-day 표시용 날짜 배열. */
    private int[][] plusMinusKeys;
    /** D-day 레이블 배열. */
    private String[] plusMinusLabels;
    /** 미니 캘린더 글자 크기. */
    private float textSize;

    /** 헤더 글자 색, 정보 글자 색, 회색, 빨강, 파랑, 기념일 글자 색. */
    private int headerColor, infoColor, grayColor, redColor, blueColor, anniversaryColor;
    /** 구분선 색. */
    private int dividerColor;
    /** 음력 레이블. */
    private String lunarLabel;

    /** "allday" 레이블. */
    private String allDayLabel;
    /** "setBackgroundResource" 리소스 이름. */
    private String backgroundResourceName;
    /** "setBackgroundColor" 리소스 이름. */
    private String backgroundColorName;
    /** "setTextSize" 리소스 이름. */
    private String textSizeName;

    /** HlcApplication. */
    private HlcApplication app;
    /** Resources. */
    private Resources resources;
    /** Context. */
    private final Context context;

    /** 올해 일정 목록. */
    private ArrayList schedules;

    /** 투명 테마 여부, 야간 모드 여부. */
    private boolean transparentTheme, nightMode;

    /**
     * 생성자.
     *
     * @param context 애플리케이션 Context
     * @param intent 위젯 인텐트 (appWidgetId 추출용)
     */
    public AllTodayWidgetFactory(Context context, Intent intent) {
        this.context = context;
        // When the intent carries no widget id, INVALID_APPWIDGET_ID is kept and later copied
        // unchanged into the click fill-in intent.
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    /** 날짜 키별 항목 배열에 항목을 추가한다. */
    private void addEntry(int dayKey, DayEntry entry) {
        // Entries whose enabled flag is true go to holidayMap and the rest to anniversaryMap.
        // fillInfoViews shows holidayMap labels first, in bold and a fixed color, and sets
        // hasAnniversary from that map alone.
        HashMap eventMap = entry.enabled ? holidayMap : anniversaryMap;
        // Each day key maps to an array that grows by one per call and keeps insertion order, so
        // the order of the steps in loadMonthEvents decides the order of the labels on screen.
        DayEntry[] arr = (DayEntry[]) eventMap.get(dayKey);

        // Example: two entries for one key give a one-element array and then a two-element copy
        // with the new entry last.
        if (arr != null) {
            DayEntry[] newArr = new DayEntry[arr.length + 1];
            System.arraycopy(arr, 0, newArr, 0, arr.length);
            newArr[arr.length] = entry;

            eventMap.put(dayKey, newArr);
            return;
        }

        eventMap.put(dayKey, new DayEntry[]{entry});
    }

    /**
     * 공휴일이 아닌 기념일 항목을 {@link #anniversaryMap} 에 추가한다.
     *
     * @param text 기념일 텍스트
     * @param year 양력 년도
     * @param month 양력 월
     * @param day 양력 일
     * @param dayKey 양력 일 키
     * @param lunarDate 음력 날짜
     */
    private void addHoliday(String text, int year, int month, int day, int dayKey, int[] lunarDate) {
        // Always builds an entry with kind 0 and enabled false, so every text passed here lands in
        // anniversaryMap and never turns the day red.
        addEntry(dayKey, new DayEntry(0, new int[]{year, month, day}, lunarDate, dayKey, false, text));
    }

    /** 오늘 날짜 정보를 초기화한다. */
    private void loadToday() {
        // Set once and reused; buildRemoteViews passes it to WidgetUpdater.setWidgetEnabled right
        // after this method returns.
        if (widgetClass == null) widgetClass = HlcAllTodayWidget.class;

        // A fresh two-slot array on each build; fillZodiac fills it through encodeYearMonth before
        // fillInfoViews reads it via ConfigLoader.getColdFoodDay.
        solarTermIndex = new int[2];

        // The Calendar comes from LocaleUtils, so this method has to run after initResources has
        // called LocaleUtils.initFromResources.
        calendar = LocaleUtils.getCalendar();
        if (today == null) today = new int[3];

        today[0] = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to keep today[1] in 1..12; e.g. MONTH 0
        // becomes 1 for January.
        today[1] = calendar.get(Calendar.MONTH) + 1;
        today[2] = calendar.get(Calendar.DATE);
        // dayKey is the key for today in holidayMap and anniversaryMap and part of the pen memo
        // key.
        dayKey = LunarCalendar.encodeYmd(today[0], today[1], today[2]);

        // Only this year's events are fetched; fillSchedule then keeps those whose month and day
        // match today.
        schedules = CalendarEventStore.getInstance(context).getYearEvents(today[0]);
    }

    /** View 요소들을 초기화한다. */
    private void initResources() {
        // HlcApplication 초기화
        app = HlcApplication.createInstance(context);
        // The theme is applied before nightMode is read and before the themed Resources are taken
        // below, so every color and string read later follows the active day or night theme.
        app.applyTheme(context);
        nightMode = app.isDarkTheme();

        // Resources 초기화 (테마 컨텍스트 Resources 사용)
        Context themedContext = app.getThemedContext();
        // Without a themed context, or if its Resources are null, the plain context's Resources
        // are used.
        if (themedContext == null) themedContext = context;
        resources = themedContext.getResources();
        if (resources == null) {
            resources = context.getResources();
        }

        // PrefsUtils has to be ready before the transparency preference is read at the end of this
        // method.
        PrefsUtils.init(context);
        LocaleUtils.initFromResources(resources);
        ResourceHelper.setResources(resources);

        // ScreenMetrics 초기화
        ScreenMetrics.init(context);

        // Color 초기화
        CalendarEvent.initColors(context);

        // Resource 초기화
        ConfigLoader.load();
        GanjiCalendar.loadResources(context);
        Zodiac.init(context);

        // 음양력 초기화
        LunarCalendar.initialize(resources);

        // LunarCalendar 오늘 날짜 설정
        LunarCalendar.today();

        // 미니 캘린더 초기화
        int miniCalendarSizePx = resources.getDimensionPixelSize(DimenRes.dayWidgetMiniCalendarHeight);
        // Static sizes from an earlier build are released first. One dimension serves as both
        // width and height, giving a square, and drawMiniCalendar later reads these static
        // defaults.
        CkyMiniCalendarView.releaseStatics();
        CkyMiniCalendarView.initialize(context, miniCalendarSizePx, miniCalendarSizePx);
        CkyMiniCalendarView.setCurrentKey(LunarCalendar.year);

        CalendarData.init();

        DatabaseHelper.init(context);

        // Kept as a float and truncated to int when passed to the mini calendar view.
        textSize = resources.getDimension(DimenRes.minicalendar_textsize);

        headerColor = resources.getColor(ColorRes.dayFgmtHeaderTxt);
        infoColor = resources.getColor(ColorRes.dayFgmtDayInfoTxt);
        grayColor = resources.getColor(ColorRes.bigDayTextGray);
        redColor = resources.getColor(ColorRes.bigDayTextRed);
        blueColor = resources.getColor(ColorRes.bigDayTextBlue);
        // Each color comes from the themed Resources, so it differs between day and night themes.
        anniversaryColor = resources.getColor(ColorRes.widgetAllTodayAnniversaryTxt);
        dividerColor = resources.getColor(ColorRes.dayFgmtDivider);

        lunarLabel = resources.getString(ResourceIds.lunar);

        allDayLabel = resources.getString(ResourceIds.allday);
        // These three strings are RemoteViews method names. setInt and setFloat look up the named
        // view method and call it, so the strings must match the real View method names.
        backgroundResourceName = resources.getString(ResourceIds.setBackgroundResource);
        backgroundColorName = resources.getString(ResourceIds.setBackgroundColor);
        textSizeName = resources.getString(ResourceIds.setTextSize);

        // Both maps and the loaded-month set are created anew on every build, so loadMonthEvents
        // always starts from empty maps and loads the current month once per build.
        anniversaryMap = new HashMap();
        loadedMonthKeys = new HashSet();
        holidayMap = new HashMap();

        // Eight date triples [year, month, day] from LunarCalendar. Each is matched by index with
        // the label array read on the next line, and fillDayViews shows the first label whose
        // triple equals today.
        plusMinusKeys = new int[][]{LunarCalendar.daysPlus100, LunarCalendar.daysPlus200, LunarCalendar.daysPlus300, LunarCalendar.daysPlus700, LunarCalendar.daysMinus1100, LunarCalendar.daysMinus100, LunarCalendar.daysMinus300, LunarCalendar.daysMinus700};
        plusMinusLabels = resources.getStringArray(SolarTermIds.today_plusminus);

        // Picks the transparent backgrounds used in buildRemoteViews, fillDayViews and
        // fillSchedule.
        transparentTheme = PrefsUtils.getBoolean("위젯투명", false);
    }

    /**
     * 해당 월의 이벤트를 로드한다.
     */
    private synchronized void loadMonthEvents() {
        // Month key is year*100+month; e.g. March 2024 gives 202403.
        final int yearOfMonth = today[0] * 100 + today[1];
        // 이미 로드한 월은 다시 로드할 필요가 없다.
        if (loadedMonthKeys.contains(yearOfMonth)) return;
        loadedMonthKeys.add(yearOfMonth);

        // dow starts at the weekday of the 1st and steps 1..7 once per day, wrapping 7 back to 1.
        // weekCount counts only the weekday tested in the current month's branch below, because
        // each ++weekCount sits behind a && and runs only when dow matches.
        final int y = today[0], m = today[1], monthIdx = m - 1, firstWeekOfMonth = LunarCalendar.dayOfWeek(y, m, 1);
        int weekCount = 0;
        // weekTable and festivalNames are indexed by zero-based month, then zero-based day.
        final int[][] yearMonth = CalendarData.weekTable[monthIdx];
        // The Easter and bok indexes are -1 outside their months or year ranges, which switches
        // those steps off. coldFoodDay depends on solarTermIndex, which fillZodiac has already
        // filled.
        final int stIdx = solarTermYearIndex(y, monthIdx), boknalIdx = bokdayYearIndex(y, monthIdx), coldFoodDay = ConfigLoader.getColdFoodDay(y, monthIdx, solarTermIndex);
        final SparseArray specialDays = CalendarData.lunarHolidays;
        int dow = firstWeekOfMonth;

        // lastDayOfMonth is set by fillInfoViews just before this call; with its initial 0 the
        // loop would add nothing.
        for (int d = 1; d <= lastDayOfMonth; d++, dow = dow == 7 ? 1 : dow + 1) {
            final int dK = LunarCalendar.encodeYmd(y, m, d), dIdx = d - 1;
            final int[] lDate = LunarCalendar2.toLunarDate(y, m, d);
            // Lunar key is month*100+day; e.g. lunar 8/15 gives 815, used to look up
            // lunarHolidays.
            final int ldk = (lDate[1]) * 100 + lDate[2];

            // ① 음력 특별일
            final Pair p = (Pair) specialDays.get(ldk);
            if (p != null) {
                final DayEntry en;
                // Key 1229 gets an entry only when the twelfth lunar month of year y - 1 has 29
                // days; otherwise en stays null and nothing is added. Kind 2 marks a leap lunar
                // month and 1 a normal one.
                if (ldk == 1229) {
                    en = LunarCalendar2.daysInLunarMonth(y - 1, 12, false) == 29 ? new DayEntry(lDate[3] == 1 ? 2 : 1, new int[]{y, monthIdx, d}, lDate, dK, true, (String) p.first) : null;
                } else {
                    // Bit 2 of the third int in the pair's second value decides whether this entry
                    // counts as a holiday.
                    en = new DayEntry(lDate[3] == 1 ? 2 : 1, new int[]{y, monthIdx, d}, lDate, dK, (((int[]) p.second)[2] & 2) != 0, (String) p.first);
                }
                if (en != null) addEntry(dK, en);
            }

            // ② 기념일
            final int[] wr = yearMonth[dIdx];
            // wr[2] > 0 marks a day with festivals. With more than three ints, j runs from 0 to
            // length-3 and reads flag yearMonth[dIdx][2+j] with name j; e.g. length 5 gives three
            // entries with flags at indexes 2, 3 and 4. With exactly three ints there is one
            // entry.
            if (wr[2] > 0)
                if (wr.length > 3) {
                    final int wrLastIdx = wr.length - 3;
                    for (int j = 0; j <= wrLastIdx; j++)
                        addEntry(dK, new DayEntry(0, new int[]{y, monthIdx, d}, lDate, dK, (yearMonth[dIdx][2 + j] & 2) != 0, CalendarData.festivalNames[monthIdx][dIdx][j]));
                } else if (wr.length == 3)
                    addEntry(dK, new DayEntry(0, new int[]{y, monthIdx, d}, lDate, dK, (wr[2] & 2) != 0, CalendarData.festivalNames[monthIdx][dIdx][0]));

            // ③ 공휴일 (대체 · 임시 · 지정)
            if (CalendarData.isSupplementHoliday(y, m, d))
                addEntry(dK, new DayEntry(0, new int[]{y, monthIdx, d}, lDate, dK, true, context.getString(ResourceIds.notr_supplementHoliday)));

            // Supplement, temporary and special holidays are always added as holiday entries, so
            // any of them makes the day red.
            if (CalendarData.isTemporaryHoliday(y, m, d))
                addEntry(dK, new DayEntry(0, new int[]{y, monthIdx, d}, lDate, dK, true, context.getString(ResourceIds.notr_temporaryHoliday)));

            // A null name means no special holiday on that day.
            final String specialName = CalendarData.getSpecialName(y, m, d);
            if (specialName != null) addEntry(dK, new DayEntry(0, new int[]{y, monthIdx, d}, lDate, dK, true, specialName));

            // ④ 초복 · 중복 · 말복
            if (boknalIdx >= 0) {
                String txt = null;
                // monthIdx 6 and 7 are July and August. A boknalDates row holds the first and
                // second bok days of July at indexes 0 and 1 and the last bok day of August at
                // index 2.
                if (monthIdx == 6) {
                    final int[] bd = CalendarData.boknalDates[boknalIdx];
                    if (d == bd[0]) txt = app.getThemeString(ResourceIds.notr_초복fmt);
                    else if (d == bd[1]) txt = app.getThemeString(ResourceIds.notr_중복fmt);
                } else if (monthIdx == 7 && d == CalendarData.boknalDates[boknalIdx][2])
                    txt = app.getThemeString(ResourceIds.notr_말복fmt);
                // Goes through addHoliday, so bok days are stored in anniversaryMap, not as
                // holidays.
                if (txt != null) addHoliday(txt, y, monthIdx, d, dK, lDate);
            }

            // ⑤ 부활절
            if (stIdx >= 0 && (monthIdx == 2 || monthIdx == 3)) {
                // easter[0] is compared with the one-based month m and easter[1] with the day.
                final int[] easter = CalendarData.easterDates[stIdx];
                if (m == easter[0] && d == easter[1])
                    addEntry(dK, new DayEntry(1, new int[]{y, monthIdx, d}, lDate, dK, false, app.getThemeString(ResourceIds.notr_부활절fmt)));
            }

            // ⑥ 연도별 기념일 (2015~2024)
            if (y >= 2015 && y <= 2024) {
                // Each yearlyEvents row starts with a count at index 0, then holds month and day
                // pairs. ep walks 1, 3, 5 while j indexes the name; e.g. a count of 2 checks pairs
                // at indexes 1-2 and 3-4.
                final int yrIdx = y - 2015;
                for (int j = 0, ep = 1; j < CalendarData.yearlyEvents[yrIdx][0]; j++, ep += 2)
                    if (CalendarData.yearlyEvents[yrIdx][ep] == m && CalendarData.yearlyEvents[yrIdx][ep + 1] == d)
                        addEntry(dK, new DayEntry(0, new int[]{y, monthIdx, d}, lDate, dK, false, CalendarData.yearlyEventNames[yrIdx][j]));
            }

            // ⑦ 요일 기준 월별 기념일
            if (monthIdx == 2) {
                // 3월: 상공의 날, 서해수호의 날
                if (dow == 4 && ++weekCount == 3)
                    addHoliday(context.getString(ResourceIds.notr_상공의날), y, monthIdx, d, dK, lDate);
                // The fourth Friday: (d + 6) / 7 counts this weekday so far in the month.
                if (dow == 6 && (d + 6) / 7 == 4 && y >= 2016)
                    addHoliday(context.getString(ResourceIds.notr_서해수호의날), y, monthIdx, d, dK, lDate);
            } else if (monthIdx == 3) {
                // 4월: 한식, 향토예비군의 날
                if (coldFoodDay == d) addHoliday(app.getThemeString(ResourceIds.notr_한식fmt), y, monthIdx, d, dK, lDate);
                // weekCount rises only on days with dow 6, so this matches the first such day of
                // April.
                if (dow == 6 && ++weekCount == 1)
                    addHoliday(context.getString(ResourceIds.notr_향토예비군날), y, monthIdx, d, dK, lDate);
            } else if (monthIdx == 4) {
                // Matches the third day of May with dow 2.
                if (dow == 2 && ++weekCount == 3) {
                    addHoliday(app.getThemeString(ResourceIds.notr_성년의날fmt), y, monthIdx, d, dK, lDate);
                }
            } else if (monthIdx == 6) {
                // This is the first Saturday of July, and below the second Wednesday.
                if (dow == 7 && ++weekCount == 1)
                    addHoliday(context.getString(ResourceIds.notr_협동조합의날), y, monthIdx, d, dK, lDate);

                // (d + 6) / 7 is 2 only for days 8 to 14; e.g. d = 8 gives 14 / 7 = 2 and d = 15
                // gives 3.
                if (dow == 4 && (d + 6) / 7 == 2)
                    addHoliday(context.getString(ResourceIds.notr_정보보호의날), y, monthIdx, d, dK, lDate);

            } else if (monthIdx == 9) {
                // Matches the third day of October with dow 7.
                if (dow == 7 && ++weekCount == 3)
                    addHoliday(context.getString(ResourceIds.notr_문화의날), y, monthIdx, d, dK, lDate);
                // October has 31 days, so days 25 to 31 hold exactly one of each weekday; this
                // picks the last day of the month with dow 3.
                if (dow == 3 && d >= 25)
                    addHoliday(context.getString(ResourceIds.notr_금융의날), y, monthIdx, d, dK, lDate);
            }

            // ⑧ 문화가 있는 날 (2014년부터)
            if (y >= 2014 && dow == 4 && (d + 7 > lastDayOfMonth))
                addHoliday(context.getString(ResourceIds.notr_문화가있는날), y, monthIdx, d, dK, lDate);
        }
    }

    /** 오늘 날짜 숫자, 요일, 달 모양, 아이콘 등을 화면 표시한다. */
    private void fillDayViews(RemoteViews rv) {
        // dayOfWeek (0 to 6) and lunarDate come from fillHeader, and hasAnniversary from
        // fillInfoViews, so both must run before this method.
        rv.setTextViewText(ViewIds.dayNumber, String.valueOf(today[2]));

        rv.setTextViewText(ViewIds.dayOfWeek, LunarCalendar.hanjaDayOfWeekNames[dayOfWeek]);

        String plusMinusText = null;
        // A D-day label is looked for only when dayKey differs from LunarCalendar.yyyymmdd, and
        // the loop stops at the first matching triple.
        if (this.dayKey != LunarCalendar.yyyymmdd) {
            // Plus Minus 처리
            for (int i = 0; i < plusMinusKeys.length; i++) {
                final int[] pm = plusMinusKeys[i];
                if (today[2] == pm[2] && today[1] == pm[1] && today[0] == pm[0]) {
                    plusMinusText = plusMinusLabels[i];
                    break;
                }
            }
        }

        if (plusMinusText != null) {
            rv.setTextViewText(ViewIds.dayToday, plusMinusText);
            rv.setTextColor(ViewIds.dayToday, resources.getColor(ColorRes.allevents_today_plusminus_text));
            // The size goes through the setTextSize method name: 14 for a D-day label, 20 for the
            // today label.
            rv.setFloat(ViewIds.dayToday, textSizeName, 14f);
            rv.setViewVisibility(ViewIds.dayToday, View.VISIBLE);
        } else {
            // With no D-day match the label is hidden, unless dayKey equals
            // LunarCalendar.yyyymmdd, in which case the today text is shown.
            if (this.dayKey != LunarCalendar.yyyymmdd) {
                rv.setViewVisibility(ViewIds.dayToday, View.GONE);
            } else {
                rv.setTextViewText(ViewIds.dayToday, context.getString(ResourceIds.today));
                rv.setTextColor(ViewIds.dayToday, resources.getColor(ColorRes.allevents_today_text));
                rv.setFloat(ViewIds.dayToday, textSizeName, 20f);
                rv.setViewVisibility(ViewIds.dayToday, View.VISIBLE);
            }
        }

        // 날짜 배경 Drawable + 텍스트 색
        int bg;
        // Red for Sunday or a holiday, blue for Saturday, gray otherwise. Night and day differ
        // only in the opaque gray drawable. dayTextColor is kept for the small number and for
        // fillSchedule's count label.
        if (nightMode) {
            if (dayOfWeek == 0 || hasAnniversary) {
                bg = transparentTheme ? DrawableRes.circle_bigday_ltred_trans : DrawableRes.circle_bigday_ltred;
                dayTextColor = redColor;
            } else if (dayOfWeek == 6) {
                bg = transparentTheme ? DrawableRes.circle_bigday_ltblue_trans : DrawableRes.circle_bigday_ltblue;
                dayTextColor = blueColor;
            } else {
                bg = transparentTheme ? DrawableRes.circle_bigday_ltgray_trans : DrawableRes.circle_bigday_ltgray_night;
                dayTextColor = grayColor;
            }
        } else {
            if (dayOfWeek == 0 || hasAnniversary) {
                bg = transparentTheme ? DrawableRes.circle_bigday_ltred_trans : DrawableRes.circle_bigday_ltred;
                dayTextColor = redColor;
            } else if (dayOfWeek == 6) {
                bg = transparentTheme ? DrawableRes.circle_bigday_ltblue_trans : DrawableRes.circle_bigday_ltblue;
                dayTextColor = blueColor;
            } else {
                bg = transparentTheme ? DrawableRes.circle_bigday_ltgray_trans : DrawableRes.circle_bigday_ltgray_bright;
                dayTextColor = grayColor;
            }
        }

        rv.setInt(ViewIds.dayNumberBg, backgroundResourceName, bg);
        rv.setTextColor(ViewIds.dayNumber, dayTextColor);
        rv.setTextColor(ViewIds.dayOfWeek, dayTextColor);

        // The moon phase is looked up by today's lunar day. Its text is hidden when empty, and the
        // icon is shown whenever info exists.
        EmoticonInfo info = EmoticonInfo.forLunarDay(lunarDate[2]);
        if (info != null) {
            if (!TextUtils.isEmpty(info.text)) {
                rv.setTextColor(ViewIds.moonPhaseText, headerColor);
                rv.setTextViewText(ViewIds.moonPhaseText, info.text);
                rv.setViewVisibility(ViewIds.moonPhaseText, View.VISIBLE);
            } else {
                rv.setViewVisibility(ViewIds.moonPhaseText, View.GONE);
            }

            rv.setImageViewResource(ViewIds.moonPhaseIcon, info.iconRes);
            rv.setViewVisibility(ViewIds.moonPhaseIcon, View.VISIBLE);
        } else {
            rv.setViewVisibility(ViewIds.moonPhaseText, View.GONE);
            rv.setViewVisibility(ViewIds.moonPhaseIcon, View.GONE);
        }

        // 날짜 아이콘
        int[] mic = Settings2.getMicArrayByPos(today[0], today[1] - 1);
        int imgId = -1;
        // Icons are stored one-based, with 0 or below meaning none; e.g. a stored 3 selects
        // iconIds[2]. Arrays shorter than 31 are ignored.
        if (mic != null && mic.length >= 31) {
            imgId = mic[today[2] - 1] - 1;
            if (imgId >= 0) {
                rv.setViewVisibility(ViewIds.imgDayIcon, View.VISIBLE);
                rv.setImageViewResource(ViewIds.imgDayIcon, ResourceTables.iconIds[imgId]);
            }
        }

        // 펜 메모 썸네일
        if (imgId < 0) {
            // The pen memo is tried only when no day icon was set. Its key is "pmf" plus dayKey
            // and serves both as the preference flag and as the image file name.
            String pmKey = "pmf" + dayKey;
            boolean hasGipl = Settings2.getBoolean(pmKey, false);
            if (hasGipl) {
                String path = FileUtils.getFilesSubDirPath(context, "image", true);
                String imgPath = path + pmKey + ".png";
                String thumbPath = imgPath + "_thumb";
                // The full image and its "_thumb" file must both exist, but only the thumbnail is
                // decoded and shown.
                if (FileUtils.isFile(imgPath) && FileUtils.isFile(thumbPath)) {
                    Bitmap bm = BitmapFactory.decodeFile(thumbPath);
                    if (bm != null) {
                        rv.setImageViewBitmap(ViewIds.imgDayPenMemo, bm);
                        rv.setTextViewText(ViewIds.daySmallNumber, String.valueOf(today[2]));
                        rv.setTextColor(ViewIds.daySmallNumber, dayTextColor);
                        rv.setViewVisibility(ViewIds.daySmallNumber, View.VISIBLE);
                        rv.setViewVisibility(ViewIds.imgDayPenMemo, View.VISIBLE);
                        rv.setViewVisibility(ViewIds.imgDayIcon, View.GONE);
                        rv.setViewVisibility(ViewIds.dayNumber, View.GONE);
                        // Returning here keeps the large number hidden; every other path reaches
                        // the reset below.
                        return;
                    }
                }
            }
        }
        // Without an icon-free pen memo, the small number and memo image are hidden and the large
        // number is shown.
        rv.setViewVisibility(ViewIds.daySmallNumber, View.GONE);
        rv.setViewVisibility(ViewIds.imgDayPenMemo, View.GONE);
        rv.setViewVisibility(ViewIds.dayNumber, View.VISIBLE);
    }

    /** 공휴일, 기념일, 남은 날 등의 정보를 화면 표시한다. */
    private void fillInfoViews(RemoteViews rv) {
        // 월 마지막 날 판정
        lastDayOfMonth = LunarCalendar2.daysInMonth(today[0], today[1]);
        // loadMonthEvents uses lastDayOfMonth, set on the line above, as its loop bound.
        loadMonthEvents();

        // Holiday labels come first, bold in a fixed dark red and joined with commas. Any holiday
        // entry sets hasAnniversary, which fillDayViews uses to color the day red.
        final DayEntry[] dayentryArr = (DayEntry[]) holidayMap.get(dayKey);
        StringBuilder sb = null;
        if (dayentryArr != null && dayentryArr.length > 0) {
            for (DayEntry e : dayentryArr) {
                if (sb == null) sb = new StringBuilder();
                else sb.append(',');

                sb.append("<b><font color=#971b10>").append(e.label).append("</font></b>");
            }
            hasAnniversary = true;
        } else hasAnniversary = false;

        final DayEntry[] anniversaryArr = (DayEntry[]) anniversaryMap.get(dayKey);
        if (anniversaryArr != null) {
            // fontFormat is filled with the anniversary color's RGB. The 0xFFFFFF mask drops the
            // alpha byte; e.g. 0xFF3366CC becomes 0x3366CC.
            String fontFormat = app.getThemeString(ResourceIds.fontColorTag);

            for (DayEntry e : anniversaryArr) {
                if (sb == null) sb = new StringBuilder();
                else sb.append(',');

                // Labels that already carry their own font tag are added unchanged, so their color
                // wins.
                if (!e.label.contains("<font color")) {
                    sb.append(String.format(fontFormat, 0xFFFFFF & anniversaryColor)).append(e.label).append("</font>");
                } else sb.append(e.label);

            }
        }

        if (sb != null) {
            rv.setTextViewText(ViewIds.txtHolidayAnniversary, Html.fromHtml(sb.toString()));
            rv.setViewVisibility(ViewIds.txtHolidayAnniversary, View.VISIBLE);
        } else rv.setViewVisibility(ViewIds.txtHolidayAnniversary, View.GONE);

        // 일 중/남음
        Locale locale = Locale.getDefault();
        // Example: a 30-day month on day 12 shows 30 with 18 days left, and on day 30 it shows the
        // last-day text instead.
        String days = lastDayOfMonth == today[2] ? String.format(locale, "%d<small>일 중</small> <b>마지막 날</b>", lastDayOfMonth) : String.format(locale, "%d<small>일 중</small> %d<small>일 남음</small>", lastDayOfMonth, lastDayOfMonth - today[2]);
        rv.setTextViewText(ViewIds.dayInfo11, Html.fromHtml(days));
        rv.setTextColor(ViewIds.dayInfo11, infoColor);

        // Example: February 1 of a 365-day year gives day 32 of 365 with 333 days left.
        final int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        final int daysInYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);

        String dayText12 = String.format(locale, "<b>%d</b><small>일</small>/%d<small>일</small> (%d<small>일 남음</small>)", dayOfYear, daysInYear, daysInYear - dayOfYear);

        rv.setTextViewText(ViewIds.dayInfo12, Html.fromHtml(dayText12));
        rv.setTextColor(ViewIds.dayInfo12, infoColor);

        String[] flower = BirthFlower.getFlower(today[0], today[1], today[2]);
        String txtBirthFlower = flower[0], txtFlowerGlo = flower[1];

        // Names of five or more characters are wrapped in small so the line fits.
        if (txtBirthFlower.length() >= 5) txtBirthFlower = "<small>" + txtBirthFlower + "</small>";
        if (txtFlowerGlo.length() >= 5) txtFlowerGlo = "<small>" + txtFlowerGlo + "</small>";

        rv.setTextViewText(ViewIds.dayInfo21, Html.fromHtml(String.format("<b>%s</b>(%s)", txtBirthFlower, txtFlowerGlo)));
        rv.setTextColor(ViewIds.dayInfo21, infoColor);

        // Shows the first birthstone name for the month and the birth tree name for the date, each
        // in bold.
        rv.setTextViewText(ViewIds.dayInfo22, Html.fromHtml(String.format("<b>%s</b>/<b>%s</b>", Birthstone.getBirthstone(today[1])[0], BirthTree.forDate(today[1], today[2]).name)));
        rv.setTextColor(ViewIds.dayInfo22, infoColor);
    }

    /** Divider 들의 배경색을 채운다. */
    private void fillDividers(RemoteViews rv) {
        // Ten divider views, each given dividerColor through the setBackgroundColor method name.
        int[] dividers = new int[]{ViewIds.headerDivider, ViewIds.divider1, ViewIds.divider2, ViewIds.divider3, ViewIds.divider4, ViewIds.divider5, ViewIds.divider6, ViewIds.divider7, ViewIds.divider8, ViewIds.divider9};

        for (int divider : dividers) {
            rv.setInt(divider, backgroundColorName, dividerColor);
        }
    }

    /**
     * 부활절 날짜 표의 연도 인덱스를 계산한다.
     * 3, 4월이 아니거나 2001~2037년 범위 밖이면 -1 을 리턴한다.
     */
    private int solarTermYearIndex(int year, int month) {
        // Serves the Easter table. month is zero-based, so 2 and 3 are March and April; e.g. 2024
        // gives index 23.
        if (month != 2 && month != 3) return -1;
        if (year < 2001 || year > 2037) return -1;
        return year - 2001;
    }

    /** 헤더 영역의 날짜, 주차, 음력, 간지를 출력한다. */
    private void fillHeader(RemoteViews rv) {
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so dayOfWeek is 0 to 6
        // and can index the name tables directly.
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        final String dayLong = LunarCalendar.dayOfWeekNames[dayOfWeek];

        // Only the first and third strings of the solar term info are shown, under the date line.
        final String[] arrST = CalendarData.getSolarTermInfo(context, today[1], today[2]);
        final int monthValue = today[1], dayValue = today[2];
        final String name1 = arrST[0], name3 = arrST[2];

        rv.setTextViewText(ViewIds.headerInfo11, Html.fromHtml("<big><b>" + monthValue + "월 " + dayValue + "일 </b></big>" + "<br>" + name1 + " " + name3));
        rv.setTextViewText(ViewIds.headerInfo12, Html.fromHtml("<b>" + calendar.get(Calendar.WEEK_OF_YEAR) + "</b>주차" + "<br>" + dayLong));

        StringBuilder sb = new StringBuilder();
        // lunarDate is [year, month, day, leap flag] and is kept for fillZodiac, fillDayViews and
        // fillSchedule.
        lunarDate = LunarCalendar2.toLunarDate(today[0], today[1], today[2]);

        // Leap flag 1 shows the leap label and any other value the lunar label; a null result
        // prints dashes.
        if (lunarDate != null) sb.append(lunarDate[0]).append("년 ").append(lunarDate[1]).append("월 ").append(lunarDate[2]).append("일 (").append(lunarDate[3] == 1 ? context.getString(ResourceIds.leap) : lunarLabel).append(')');
        else sb.append("----년 --월 --일 (").append(lunarLabel).append(')');

        rv.setTextViewText(ViewIds.headerInfo21, sb.toString());
        final String[] monthInfo = CalendarData.getMonthInfo(context, lunarDate != null ? lunarDate[1] : today[1], today[1]);

        if (monthInfo[0] != null && monthInfo[1] != null)
            rv.setTextViewText(ViewIds.headerInfo22, String.format("%s\n%s", monthInfo[0], monthInfo[1]));
        else rv.setTextViewText(ViewIds.headerInfo22, null);

        // Before the lunar new year the lunar year still trails the solar year, so the previous
        // year's ganji is used; e.g. solar 2024 with lunar year 2023 gives 2023.
        int ganjiYear = lunarDate[0] < today[0] ? today[0] - 1 : today[0];
        final String gh = GanjiCalendar.yearGanjiHangul(ganjiYear, 3, 1), gha = GanjiCalendar.yearGanjiHanja(ganjiYear, 3, 1);
        final String gdh = GanjiCalendar.dayGanjiHanja(today[0], today[1], today[2]), gdha = GanjiCalendar.dayGanjiHangul(today[0], today[1], today[2]);

        String gmh = null, gmha = null;
        int[] pLunarDate = null;
        // Walks days 1..today. The lunar day advances locally while it is below 29, otherwise
        // lunarDateOf is asked again. The month ganji is taken on the first pass and again on each
        // day whose lunar day is 1, so the result comes from the last such day up to today.
        for (int day = 1; day <= today[2]; day++) {
            if (pLunarDate != null && pLunarDate[2] < 29) pLunarDate[2]++;
            else pLunarDate = LunarCalendar2.lunarDateOf(today[0], today[1], day);

            if (gmh == null || (pLunarDate != null && pLunarDate[2] == 1)) {
                gmh = GanjiCalendar.monthGanjiHangul(today[0], today[1], day);
                gmha = GanjiCalendar.monthGanjiHanja(today[0], today[1], day);
            }
        }

        // Only the RGB part of the ganji color goes into the font tag, formatted as six hex
        // digits.
        final int ganjiFontColor = 0xFFFFFF & resources.getColor(ColorRes.widgetAllTodayGanjiTxt);
        final String ganjiFmt = String.format("<font color=#%06X>%s(%s)<small>년</small> %s(%s)<small>월</small> %s(%s)<small>일</small></font>", ganjiFontColor, gh, gha, gmh, gmha, gdh, gdha);

        rv.setTextViewText(ViewIds.headerInfo31, Html.fromHtml(ganjiFmt));
        rv.setTextColor(ViewIds.headerInfo11, headerColor);
        rv.setTextColor(ViewIds.headerInfo12, headerColor);

        // Passes the hanja day ganji and dayOfWeek + 1, which is 1 for Sunday; fillZodiac reads
        // the result to show or hide the broken-day text.
        hasBrokenDay = BrokenDayChecker.isBrokenDay(gdh, dayOfWeek + 1);
    }

    /**
     * 특정 연도와 월을 절기 표 인덱스로 인코딩한다.
     * 1900~2050년 범위 밖이면 -1 로 채운다.
     */
    private void encodeYearMonth(int year, int month, int[] dest) {
        // Years outside 1900..2050 yield -1, which makes fillZodiac skip the solar term step.
        if (year < 1900 || year > 2050) {
            dest[0] = -1;
            dest[1] = -1;
            return;
        }
        // Example: 2024 with zero-based month 4 gives [124, 8]. Each month has two slots in a
        // solarTermDays row, so month*2 is its first term and month*2+1 its second.
        dest[0] = year - 1900;
        dest[1] = month * 2;
    }

    /** 미니 캘린더 비트맵을 그려 표시한다. */
    private void drawMiniCalendar(RemoteViews rv) {
        // The defaults are set by CkyMiniCalendarView.initialize in initResources. If either is
        // not positive, nothing is drawn and the view keeps its layout content.
        if (CkyMiniCalendarView.defaultWidth <= 0 || CkyMiniCalendarView.defaultHeight <= 0) return;

        CkyMiniCalendarView mcv = new CkyMiniCalendarView(context);
        mcv.setTitle(today[0] + context.getString(ResourceIds.year_) + " " + today[1] + context.getString(ResourceIds.month));
        mcv.setTextSize((int) textSize);
        mcv.setSize(CkyMiniCalendarView.defaultWidth, CkyMiniCalendarView.defaultHeight);
        mcv.updateDate(today[0], today[1], today[2]);

        // An ARGB_8888 bitmap of the default size is drawn off screen: the title first, then the
        // grid chosen below.
        Bitmap bm = Bitmap.createBitmap(CkyMiniCalendarView.defaultWidth, CkyMiniCalendarView.defaultHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        mcv.drawTitle(canvas);

        // The stored value selects the first day of the week: 0 is Sunday, 1 is Monday, and
        // anything else is Saturday.
        int week = PrefsUtils.getInt("29074391562", 0);
        if (week == 0) mcv.drawGridSundayFirst(canvas);
        else if (week == 1) mcv.drawGridMondayFirst(canvas);
        else mcv.drawGridSaturdayFirst(canvas);

        rv.setImageViewBitmap(ViewIds.miniCalendar, bm);
    }

    /**
     * 초복, 중복, 말복 날짜 표의 연도 인덱스를 리턴한다.
     * 7, 8월이 아니거나 2005~2025년 범위 밖이면 -1 을 리턴한다.
     */
    private int bokdayYearIndex(int year, int monthIndex) {
        // monthIndex is zero-based, so 6 and 7 are July and August; e.g. 2020 gives index 15.
        if (monthIndex != 6 && monthIndex != 7) return -1;
        if (year < 2005 || year > 2025) return -1;
        return year - 2005;
    }

    /** 스케줄 목록을 화면에 표시한다. */
    private void fillSchedule(RemoteViews rv) {
        // Background and text colors are set through the setBackgroundColor method name and
        // setTextColor; the transparent theme has its own background color.
        rv.setInt(ViewIds.txtSchedule, backgroundColorName, resources.getColor(transparentTheme ? ColorRes.widgetAllTodayScheduleBgTrans : ColorRes.widgetAllTodayScheduleBg));
        rv.setTextColor(ViewIds.txtSchedule, resources.getColor(ColorRes.widgetAllTodayScheduleTxt));

        StringBuilder schsb = null;
        int cnt = 0;

        if (schedules != null && !schedules.isEmpty()) {
            for (Object schedule : schedules) {
                CalendarDate cd = (CalendarDate) schedule;

                // 날짜가 오늘인지 확인한다.
                if (cd == null) continue;
                // calendarType 0 matches on solar month and day in date. Any other type matches on
                // lunar month and day in altDate, and type 2 also needs today in a leap lunar
                // month, while other types need a non-leap one.
                if (cd.calendarType == 0) {
                    if (today[2] != cd.date[2] || today[1] != cd.date[1]) continue;
                } else {
                    if (lunarDate[2] != cd.altDate[2] || lunarDate[1] != cd.altDate[1])
                        continue;
                    if (lunarDate[3] != (cd.calendarType == 2 ? 1 : 0))
                        continue;
                }

                cnt++;

                // 시작 연/월이 오늘 이후인 일정은 제외한다.
                final CalendarEvent ev = cd.info;
                // An item whose repeat starts after today is dropped. For a yearly repeat only the
                // start year counts; for a monthly repeat a later start year, or a later month in
                // the same year, counts. Example: today in 2024-03 with a monthly start in 2024-05
                // is skipped.
                if (ev != null) {
                    if (ev.isYearlyRepeat()) {
                        // A yearly repeat compares only the start year; a monthly repeat compares
                        // the start year and month.
                        if (ev.solarParts[0] > today[0]) continue;
                    } else if (ev.isMonthlyRepeat()) {
                        if (ev.solarParts[0] > today[0] || (ev.solarParts[0] == today[0] && ev.solarParts[1] > today[1]))
                            continue;
                    }
                }

                StringBuilder sb = new StringBuilder();
                // A colored dot comes before the description when the event has a color. The
                // description is cut to 20 characters with "..".
                if (ev != null && ev.color != 0)
                    sb.append(String.format("<font color=#%06X>●</font>&nbsp;", 0xFFFFFF & ev.color));
                sb.append("<big>").append(CursorUtils.truncateWithSuffix(cd.description, 20, "..")).append("</big>");

                if (ev != null) {
                    // Yearly or monthly repeats show a running count from cd.countDays() with the
                    // repeat suffix; other repeating events show their repeat label.
                    if (ev.hasYearlyOrMonthlyRepeat()) {
                        sb.append("&nbsp;<small>(").append(cd.countDays()).append(resources.getString(ResourceIds.repeat_xth)).append(")</small>");
                    } else if (ev.hasRepeatSchedule()) {
                        sb.append("&nbsp;<small>").append(ev.getRepeatLabel(context)).append("</small>");
                    }
                }

                sb.append("</font>");
                if (ev != null) {
                    // 알람 시간 표시
                    if (ev.hasAlarmTime()) {
                        sb.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;\u23F0&nbsp;");
                        // timeParts[0] is the lead time in hours, and 0 shows the on-time text
                        // instead.
                        if (ev.timeParts[0] == 0)
                            sb.append("<b>정각</b>");
                        else
                            sb.append("<b>").append(ev.timeParts[0]).append("</b>시간 전");

                        // An hour of 12 or above is shown as PM.
                        sb.append("&nbsp;&nbsp;").append(ev.timeParts[1] >= 12 ? "PM" : "AM").append("&nbsp;");
                        // The 12-hour value and the minutes in timeParts[2] are zero-padded to two
                        // digits; e.g. 9 shows 09.
                        int hh = ev.getHour12();
                        if (hh < 10) sb.append('0');
                        sb.append(hh).append(" : ");
                        if (ev.timeParts[2] < 10) sb.append('0');
                        sb.append(ev.timeParts[2]);
                    }
                    sb.append("</small>");
                }

                // Matched schedules are joined with line breaks in the order of the schedules
                // list.
                if (schsb == null) schsb = new StringBuilder();
                else schsb.append("<br>");

                schsb.append(sb);
            }
        }

        // CalendarEventLoader 일정 처리
        CalendarEventLoader loader = CalendarEventLoader.getInstance();
        // The loader is initialized on every build as well as in onCreate. Its calendars are
        // loaded only when it reports itself enabled.
        loader.init(context);
        if (loader.isEnabled()) {
            loader.loadCalendars(context);
            ArrayList[] events = loader.getEventsForMonth(today[0], today[1]);
            // events is indexed by day of month, so today[2] must be below its length; e.g. a
            // 32-slot array covers days up to 31.
            if (events != null && today[2] < events.length) {
                ArrayList items = events[today[2]];
                if (items != null && !items.isEmpty()) {
                    StringBuilder dateSb = null;
                    Locale locale = Locale.getDefault();

                    for (Object o : items) {
                        TextStyle ts = (TextStyle) o;
                        if (dateSb == null) dateSb = new StringBuilder();
                        else dateSb.append("<br>");

                        if (ts.textColor != 0)
                            dateSb.append(String.format("<font color=\"#%06X\">%s", 0xFFFFFF & ts.textColor, ts.title));
                        else dateSb.append(ts.title);

                        dateSb.append("&nbsp;<small>(");
                        if (ts.allDay) {
                            dateSb.append(allDayLabel);
                        } else {
                            // Times are zero-padded to six digits and the first four characters
                            // shown as HH:MM; e.g. 93000 becomes 093000 and prints 09:30.
                            String beginTime = String.format(locale, "%06d", ts.startTime), endTime = String.format(locale, "%06d", ts.endTime);

                            dateSb.append(beginTime.charAt(0))
                                    .append(beginTime.charAt(1)).append(':')
                                    .append(beginTime.charAt(2))
                                    .append(beginTime.charAt(3)).append("~");

                            dateSb.append(endTime.charAt(0))
                                    .append(endTime.charAt(1)).append(':')
                                    .append(endTime.charAt(2))
                                    .append(endTime.charAt(3));
                        }
                        dateSb.append(")</small>");
                        if (ts.textColor != 0) dateSb.append("</font>");
                        if (ts.hasAlarm) dateSb.append("&nbsp;⏰");
                        // Each external calendar item adds to the same cnt as the matched
                        // schedules.
                        cnt++;
                    }

                    if (dateSb != null && dateSb.length() > 0) {
                        if (schsb == null) schsb = new StringBuilder();
                        else schsb.append("<br>");

                        schsb.append(dateSb);
                    }
                }
            }
        }

        if (cnt > 0) {
            // The count label uses dayTextColor from fillDayViews, so that method has to run
            // before this one.
            rv.setTextViewText(ViewIds.dayScheduleCount, Html.fromHtml(String.format(context.getString(ResourceIds.일정_big_d_Fmt), cnt)));
            rv.setTextColor(ViewIds.dayScheduleCount, dayTextColor);
            rv.setViewVisibility(ViewIds.dayScheduleCount, View.VISIBLE);
        } else rv.setViewVisibility(ViewIds.dayScheduleCount, View.GONE);

        if (schsb != null && schsb.length() > 0) {
            rv.setTextViewText(ViewIds.txtSchedule, Html.fromHtml(schsb.toString()));
            rv.setViewVisibility(ViewIds.txtSchedule, View.VISIBLE);
        } else {
            rv.setViewVisibility(ViewIds.txtSchedule, View.GONE);
            // The text is cleared as well as hidden when there is nothing to show.
            rv.setTextViewText(ViewIds.txtSchedule, null);
        }
    }

    /** 띠, 일진, 별자리, 절기, 손 없는 날을 표시한다. */
    private void fillZodiac(RemoteViews rv) {
        // The year animal comes from today's date, and the day animal from GanjiCalendar's branch
        // index for today.
        final String zodiacYear = ZodiacAnimal.getAnimalName(today), zodiacDay = GanjiCalendar.zodiacNames[GanjiCalendar.dayBranchIndex(today[0], today[1], today[2])];
        rv.setTextViewText(ViewIds.zodiac, Html.fromHtml(String.format("%s<small>의</small>해▪%s<small>의</small>날", zodiacYear, zodiacDay)));
        rv.setTextColor(ViewIds.zodiac, headerColor);

        // The circle behind both animal icons follows nightMode, as do the icons set below.
        if (nightMode) {
            rv.setInt(ViewIds.zodiacYearIcon, backgroundResourceName, DrawableRes.circle_zodiac_night);
            rv.setInt(ViewIds.zodiacDayIcon, backgroundResourceName, DrawableRes.circle_zodiac_night);
        } else {
            rv.setInt(ViewIds.zodiacYearIcon, backgroundResourceName, DrawableRes.circle_zodiac_bright);
            rv.setInt(ViewIds.zodiacDayIcon, backgroundResourceName, DrawableRes.circle_zodiac_bright);
        }

        rv.setImageViewResource(ViewIds.zodiacYearIcon, ZodiacAnimal.getAnimalResForYear(nightMode, today[0]));
        rv.setImageViewResource(ViewIds.zodiacDayIcon, ZodiacAnimal.getAnimalResForDate(nightMode, today[0], today[1], today[2]));

        // hasBrokenDay is set by fillHeader, which runs before this method.
        rv.setViewVisibility(ViewIds.txtBrokenday, hasBrokenDay ? View.VISIBLE : View.GONE);

        // The constellation is set only when a name array exists; otherwise the view keeps its
        // layout text.
        Pair p = Zodiac.getZodiac(today[0], today[1], today[2]);
        if (p != null && p.second != null) {
            rv.setTextViewText(ViewIds.constellation, ((String[]) p.second)[0]);
            rv.setTextColor(ViewIds.constellation, headerColor);
        }

        // solarTermIndex filled here is read later by loadMonthEvents through
        // ConfigLoader.getColdFoodDay, so fillZodiac must run before fillInfoViews.
        encodeYearMonth(today[0], today[1] - 1, solarTermIndex);

        boolean hasSolarTerm = false;
        if (solarTermIndex[0] >= 0) {
            int chojung = solarTermIndex[1];
            byte[] stDays = CalendarData.solarTermDays[solarTermIndex[0]];

            // The month's first term sits at index month*2 and its second at the next index, and
            // the length check keeps chojung + 1 inside the row. When neither day matches, jeolgi
            // keeps its layout text.
            if (stDays[chojung] == today[2]) {
                hasSolarTerm = true;
                rv.setTextViewText(ViewIds.jeolgi, CalendarData.solarTermNames[solarTermIndex[1]]);
            } else if (solarTermIndex[1] < stDays.length - 1) {
                // 같은 달의 다음 절기
                if (stDays[chojung + 1] == today[2]) {
                    hasSolarTerm = true;
                    rv.setTextViewText(ViewIds.jeolgi, CalendarData.solarTermNames[solarTermIndex[1] + 1]);
                }
            }
        }

        // 음력 일의 끝자리가 9 또는 0 인 날
        if (lunarDate[2] > 0 && (lunarDate[2] % 10 == 0 || lunarDate[2] % 10 == 9)) {
            // Lunar days ending in 9 or 0, e.g. 9, 10, 19, 20, 29 and 30, show the withoutSohn
            // text. The right divider is visible only when a solar term is also shown; otherwise
            // it is invisible but still takes its space.
            if (hasSolarTerm) {
                rv.setViewVisibility(ViewIds.rightDivider, View.VISIBLE);
            } else {
                rv.setViewVisibility(ViewIds.rightDivider, View.INVISIBLE);
            }

            // RemoteViews before Android 12 cannot call setPaintFlags, so the underline goes into the text.
            rv.setTextViewText(ViewIds.txtWithoutSohn, Html.fromHtml("<u>" + resources.getString(ResourceIds.withoutSohn2) + "</u>"));
            rv.setViewVisibility(ViewIds.txtWithoutSohn, View.VISIBLE);
        } else {
            // On other lunar days the text is removed and the divider hidden.
            rv.setViewVisibility(ViewIds.rightDivider, View.INVISIBLE);
            rv.setViewVisibility(ViewIds.txtWithoutSohn, View.GONE);
        }
    }

    // Rebuilds everything on every call. initResources must come before loadToday because it sets
    // up the Resources and LocaleUtils that loadToday uses, and the fill calls below must keep
    // their order.
    public RemoteViews buildRemoteViews(int position) {
        initResources();
        loadToday();
        WidgetUpdater.setWidgetEnabled(widgetClass, true);

        final String packageName = context.getPackageName();
        RemoteViews rv = new RemoteViews(packageName, LayoutIds.widget_all_today);

        // Transparent themes set the main layout's color directly, 0x99202020 being dark gray with
        // alpha 0x99 at night and 0x00000000 fully transparent by day; opaque themes use
        // drawables.
        if (transparentTheme) {
            if (nightMode) {
                rv.setInt(ViewIds.headerLayout, backgroundResourceName, DrawableRes.shape_widget_alltoday_header_trans_night);
                rv.setInt(ViewIds.lytAllTodayRoot, backgroundResourceName, DrawableRes.card_bg_night_trans);
                rv.setInt(ViewIds.lytAllTodayMain, backgroundColorName, 0x99202020);
            } else {
                rv.setInt(ViewIds.headerLayout, backgroundResourceName, DrawableRes.shape_widget_alltoday_header_trans_bright);
                rv.setInt(ViewIds.lytAllTodayRoot, backgroundResourceName, DrawableRes.card_bg_bright_trans);
                rv.setInt(ViewIds.lytAllTodayMain, backgroundColorName, 0x00000000);
            }
        } else {
            if (nightMode) {
                rv.setInt(ViewIds.headerLayout, backgroundResourceName, DrawableRes.shape_widget_alltoday_header_night);
                rv.setInt(ViewIds.lytAllTodayRoot, backgroundResourceName, DrawableRes.card_bg_night);
                rv.setInt(ViewIds.lytAllTodayMain, backgroundResourceName, DrawableRes.shape_widget_day_bg_night);
            } else {
                rv.setInt(ViewIds.headerLayout, backgroundResourceName, DrawableRes.shape_widget_alltoday_header_bright);
                rv.setInt(ViewIds.lytAllTodayRoot, backgroundResourceName, DrawableRes.card_bg_bright);
                rv.setInt(ViewIds.lytAllTodayMain, backgroundResourceName, DrawableRes.shape_widget_day_bg_bright);
            }
        }

        drawMiniCalendar(rv);
        // fillHeader and fillZodiac run before fillInfoViews and fillDayViews because they set
        // lunarDate, dayOfWeek and solarTermIndex used there.
        fillHeader(rv);      // Day Header & 일/월/주차 등
        fillZodiac(rv);
        fillInfoViews(rv);      // 기념일 등
        fillDayViews(rv);       // 아이콘
        fillSchedule(rv);       // 일정
        fillDividers(rv);       // Divider 마무리

        // The fill-in intent carries the position and the widget id and is merged into the
        // collection's click template when the main layout is tapped.
        final Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putInt("position", position);
        extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.putExtras(extras);
        rv.setOnClickFillInIntent(ViewIds.lytAllTodayMain, intent);

        return rv;
    }

    @Override
    public int getCount() {
        // Exactly one item, so getViewAt always returns a freshly built view for position 0.
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the platform show its default loading view.
        return null;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        return buildRemoteViews(position);
    }

    @Override
    public int getViewTypeCount() {
        // One layout for the single item, matching getCount.
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public void onCreate() {
        // The loader is initialized once at creation; fillSchedule initializes it again on each
        // build.
        CalendarEventLoader.getInstance().init(context);
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }
}
