/*
 * Binds one day of a month calendar into a cell view. It colors the day number and sets a frame
 * background for the day. It builds an HTML header line from the week number or lunar date, then a
 * solar term, zodiac image or leap marker. It fills a detail line with labels, counters and moon
 * phase, and shows solar and lunar events and memos either as inflated child rows or as colored
 * symbols. All cells share static state: resources, sizes, display flags and the schedule arrays.
 * That state comes from initResources, loadPreferences, updateOffsets and setScheduleData.
 * initResources must run before any cell is constructed, and setDay must be called before bindDay
 * draws anything.
 */
package calendar.view;

import alarm.CalendarEvent;

import app.calendar.cache.DateInfo;

import app.calendar.ColorRes;
import app.calendar.DimenRes;
import app.calendar.DrawableRes;
import app.calendar.FloatRes;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;
import app.calendar.ViewIds;

import app.constants.ResourceTables;

import app.util.BitmapUtils;
import app.util.CursorUtils;
import app.util.FileUtils;
import app.util.HtmlImageGetter;
import app.util.LocaleUtils;
import app.util.LogUtils;
import app.util.LunarCalendar2;
import app.util.PrefsUtils;
import app.util.ResourceHelper;

import app.zodiac.ZodiacAnimal;

import screen.ScreenMetrics;

import calendar.ganji.EmoticonInfo;

import calendar3.TextStyle;

import com.valdarex.hlc.base.application.HlcApplication;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 월별 달력의 날짜 셀 뷰
 */
public final class CalendarDayCell {

    /* view components */
    private final LinearLayout container;
    /**
     * Found by child position in the constructor, and which positions are used depends on
     * calendarType.
     */
    private final TextView solarView;
    private final TextView lunarView;
    private final ImageView iconView;
    private final TextView detailView;

    /**
     * Set only when calendarType is not 1, and null in the big layout, so applyTextSizes checks it
     * before changing the header height.
     */
    private LinearLayout innerLayout;

    /* day info */
    private DateInfo dateInfo;
    /**
     * Paint of detailView, used in bindDay to measure flag-0 labels for ellipsizing;
     * applyTextSizes fetches it again after changing the text size.
     */
    private Paint paint; /* text paint */

    /**
     * Shared orientation flag set from outside; each cell keeps its own copy in lastLandscape, and
     * onOrientationChanged compares the two to skip work when nothing changed.
     */
    public static boolean landscapeMode;
    private boolean lastLandscape;

    /**
     * Set by setSelectedFlag and read by bindDay only when useTagBackground is off: a selected
     * cell gets no background, others get the active month color.
     */
    private boolean selected;

    /* resources */
    private static boolean highlightDayText;
    /**
     * A non-null value means initResources has already run; initResources skips all loading while
     * it is set and release clears it, so the two together make loading happen once per cycle.
     */
    private static Resources resources;
    /**
     * Reused by bindDay for week numbers via set(year, month, day), so the month passed is zero
     * based as in DateInfo.month.
     */
    private static Calendar calendar;

    /**
     * Cells whose DateInfo.type equals this locale week start show the week number in place of the
     * lunar date.
     */
    private static int firstDayOfWeek;
    /**
     * Full-strength colors are used when DateInfo.holiday is true; the opaque variants below are
     * used when it is false, which the resource comment ties to dates outside the shown month.
     */
    private static int saturdayColor;
    private static int sundayColor;
    private static int normalDayColor;
    private static int saturdayOpaqueColor;
    private static int sundayOpaqueColor;
    private static int normalDayOpaqueColor;

    /**
     * Each of these opens HTML tags that bindDay closes with literal text, such as lunarFormat
     * closed by u, b and font end tags and weekNumberFormat by b and font end tags, so the
     * resource strings and the closing text must stay in step.
     */
    private static String withoutSohnColorFormat;
    private static String brokenDayColorFormat;
    private static String weekNumberFormat;
    private static String lunarFormat;
    private static String ganjiFormat;
    private static String scaleTime14Format;
    private static String scaleTime15Format;

    /**
     * Prefixes placed before event titles in inline rows, or used alone as markers when schedules
     * are not inline.
     */
    private static String symbolOnceText;
    private static String symbolOnceTransText;
    private static String repeatYearSymbol;
    /**
     * initResources gives this the same string as repeatYearSymbol; bindDay uses it for monthly
     * repeats.
     */
    private static String repeatYearTag;
    private static String googleSymbol;
    /**
     * Used as a String.format pattern with a color masked to its low 24 bits.
     */
    private static String fontColorTag;
    private static String scaleTimeText;

    /**
     * Pixel sizes chosen by applyTextSizes according to lastLandscape.
     */
    private static int dayHeaderHeight;
    private static int dayHeaderHeightLandscape;
    private static int minDayCellHeight;
    private static int minDayCellHeightLandscape;
    /**
     * Pixels added per user offset step: half of ScreenMetrics.userScalePixels, so a value of 3
     * gives 1.5 px per step.
     */
    private static float gapUnit;

    /* 기본 TextScaleX 값 */
    public static float detailTextScaleX;

    /* 기본 텍스트 크기 (px) */
    public static float solarTextSize;
    public static float solarTextSizeLandscape;
    public static float lunarTextSize;
    public static float lunarTextSizeLandscape;
    public static float detailTextSize;
    public static float detailTextSizeLandscape;

    /* 크게 보여줄 달력 날짜 텍스트 크기 */
    public static float solarBigTextSize;
    public static float solarBigTextSizeLandscape;
    public static float lunarBigTextSize;
    public static float lunarBigTextSizeLandscape;

    public static float textOffsetA;
    public static float textOffsetB;
    /**
     * There are normal and big icon sizes; applyLayoutSizes copies one set into the current fields
     * depending on calendarType.
     */
    public static int moonIconSize;
    public static int zodiacIconSize;
    public static int iconSize;
    public static int moonBigIconSize;
    public static int zodiacBigIconSize;
    public static int iconBigSize;

    /* 현재 상태의 텍스트 및 아이콘 크기 (오프셋 적용된 값) */
    public static float currentSolarTextSize;
    public static float currentSolarTextSizeLandscape;
    public static float currentLunarTextSize;
    public static float currentLunarTextSizeLandscape;
    /**
     * The current icon sizes feed the image getters in updateOffsets, which adds any growth of the
     * detail text on top.
     */
    private static int currentZodiacIconSize;
    private static int currentMoonIconSize;
    private static int currentIconSize;
    public static float currentDetailTextSize;
    public static float currentDetailTextSizeLandscape;

    /**
     * Subtracted from one seventh of the display width to get dayCellTextWidth.
     */
    private static float cutTextGapSize;
    /**
     * Width limit for ellipsizing flag-0 labels. With a 1080 px display and a 10 px gap it is 1080
     * / 7 - 10, about 144.3 px; onOrientationChanged recomputes it because the width changes on
     * rotation.
     */
    private static float dayCellTextWidth;

    /* 각 날짜별 스케줄들 */
    public static CalendarEvent[][][] scheduleGrid;
    /**
     * Indexed [month][day - 1] like scheduleGrid; bindDay uses the zero-based solar month for
     * solar events and lunarMonth - 1 with lunarDay - 1 for lunar events.
     */
    public static int[][] scheduleCounts;
    /**
     * Each non-null entry is an int array: element 0 is compared with the year and element 4 is
     * shown as a signed day count.
     */
    public static int[][][] solarTermTimes; /* 해당일 24절기 정보 */

    /**
     * When true, the header HTML gets a zodiac img tag and is parsed with zodiacImageGetter so the
     * tag resolves.
     */
    private static boolean showImageIcons;
    /**
     * zodiacImageGetter resolves img tags in the header line and moonImageGetter those in the
     * detail line; updateOffsets resizes both when present.
     */
    private static HtmlImageGetter zodiacImageGetter;
    private static HtmlImageGetter moonImageGetter;

    /**
     * Derived from userScalePixels in initResources as 26 and 48 units; a row with one photo gets
     * the taller onePhotoHeight.
     */
    private static int twoPhotoHeight;
    private static int onePhotoHeight;
    /**
     * Padding put on the container while it shows a selected or today frame, and reset to 0
     * otherwise.
     */
    private static int paddingSize;
    private static LinearLayout.LayoutParams memoLayoutParams; /* MATCH_PARENT x WRAP_CONTENT */

    /**
     * First container child index that holds a memo row: 4 in the big layout, where solar, lunar,
     * icon and detail are direct children, and 3 otherwise, where solar and lunar share
     * innerLayout.
     */
    private static int scheduleStartIndex;

    /**
     * User size steps for solar, lunar and detail text; they are stored separately for each
     * calendarType under their own preference keys.
     */
    private static int offsetX, offsetY;
    private static int offsetZ;

    private static int thumbSize; /* 표시할 사진 썸네일 크기 */
    /**
     * Prefix joined directly to photo and pen memo file names to form their paths.
     */
    private static String imageDirectory; /* 이미지 파일들이 저장된 디렉토리 */
    private static LinearLayout.LayoutParams emoticonLayoutParams; /* 이모티콘용 */
    private static LinearLayout.LayoutParams penMemoLayoutParams; /* 전자펜 메모용 */
    /**
     * 1 selects the big layout and any other value the normal one; the constructor reads it, so it
     * must be set before cells are built.
     */
    private static int calendarType;

    private static boolean show24SolarTerms; /* 24절기 표시 여부 */
    private static boolean showFlag32Items; /* 기념일 표시 여부 */
    private static boolean showAgeDays;
    private static boolean showHolidayNames; /* 손없는 날 표시 */
    private static boolean showSambokDays; /* 삼복 표시 */
    private static boolean showFlag128Items; /* 부활절 표시 여부 */
    private static boolean showSchedulesInline; /* 일정 표시 여부 */
    private static boolean showPartTimeMarks; /* 간지 표시 여부 */
    private static boolean showBrokenDays;
    private static boolean showLunarBar; /* 달 위상 표시 여부 */
    private static boolean useTagBackground; /* 선택/오늘 하이라이트에 투명 배경 사용 여부 */
    /**
     * With 3 or 5, lunar dates are shown only on multiples of that number and on day 1; any other
     * value, including the default 1, shows every date.
     */
    private static int intervalFilter;


    /**
     * Wraps an inflated day cell and stores itself as the container's plain tag, so code holding
     * the view can get back the cell; the keyed tags set later in bindDay use separate slots and
     * leave it intact.
     */
    public CalendarDayCell(LinearLayout container) {
        this.container = container;

        container.setTag(this);

        if (calendarType == 1) {
            /* 크게 보기 레이아웃 */
            solarView = (TextView) container.getChildAt(0);
            lunarView = (TextView) container.getChildAt(1);
            iconView = (ImageView) container.getChildAt(2);
            detailView = (TextView) container.getChildAt(3);
        } else {
            innerLayout = (LinearLayout) container.getChildAt(0);

            solarView = (TextView) innerLayout.getChildAt(0);
            lunarView = (TextView) innerLayout.getChildAt(1);
            iconView = (ImageView) container.getChildAt(1);
            detailView = (TextView) container.getChildAt(2);
        }

        // Taken once the views are found; applyTextSizes replaces it after resizing.
        paint = detailView.getPaint();

        // Copies the shared orientation flag so that onOrientationChanged can detect a real
        // change, then sizes the views for it.
        lastLandscape = landscapeMode;
        applyTextSizes();
    }

    public static void setShowHolidayNames(boolean enabled) {
        showHolidayNames = enabled;
    }

    public static void setShowSambokDays(boolean enabled) {
        showSambokDays = enabled;
    }

    public static void setShowAgeDays(boolean enabled) {
        showAgeDays = enabled;
    }

    public static void setShowSchedulesInline(boolean enabled) {
        showSchedulesInline = enabled;
    }

    /**
     * Changes only the field; refreshCalendarType also reapplies the base sizes and offsets, which
     * the static text sizes need.
     */
    public static void setCalendarType(int type) {
        calendarType = type;
    }

    /**
     * Also creates or drops zodiacImageGetter, so the header HTML has a getter exactly when zodiac
     * images are turned on.
     */
    public static void setShowImageIcons(boolean enabled) {
        showImageIcons = enabled;
        updateImageOverlay(enabled);
    }

    /**
     * Turning on creates a caching getter only if none exists, sized from zodiacIconSize until
     * updateOffsets next resizes it; turning off clears its cache and drops it.
     */
    private static void updateImageOverlay(boolean enabled) {
        if (enabled) {
            if (zodiacImageGetter == null) {
                zodiacImageGetter = new HtmlImageGetter(zodiacIconSize);
                zodiacImageGetter.setCacheEnabled(true);
            }
        } else {
            if (zodiacImageGetter != null) {
                zodiacImageGetter.clearCache();
                zodiacImageGetter = null;
            }
        }
    }

    /**
     * Reads every display flag from preferences; it does not reload offsets or calendarType, which
     * updateOffsets and refreshCalendarType handle.
     */
    public static void loadPreferences() {
        loadInlineMemoPref();
        loadPartTimePref();
        load24TermPref();
        loadSolarTermsPref();
        loadHolidayPref();
        loadBrokenDayPref();
        loadSambokPref();
        loadFlag128Pref();
        loadIntervalPref();
        loadAgePref();
        loadImagePref();
        loadTagBgPref();
    }

    public static void loadSolarTermsPref() {
        showFlag32Items = PrefsUtils.getBoolean("월별목록_기념일표시", false);
    }

    public static void loadBrokenDayPref() {
        showBrokenDays = PrefsUtils.getBoolean("2390714069", false);
    }

    public static void loadFlag128Pref() {
        showFlag128Items = PrefsUtils.getBoolean("월별목록_부활절표시", false);
    }

    public static void loadPartTimePref() {
        showPartTimeMarks = PrefsUtils.getBoolean("월별목록_간지표시", false);
    }

    public static void loadImagePref() {
        // showLunarBar is read here as well, and the zodiac getter is then created or dropped to
        // match showImageIcons.
        showImageIcons = PrefsUtils.getBoolean("월별목록_띠표시", false);
        showLunarBar = PrefsUtils.getBoolean("월별목록_달위상표시", false);

        updateImageOverlay(showImageIcons);
    }

    public static void load24TermPref() {
        show24SolarTerms = PrefsUtils.getBoolean("월별목록_24절기표시", true);
    }

    public static void loadIntervalPref() {
        // The default 1 leaves every lunar date visible in bindDay.
        intervalFilter = PrefsUtils.getInt("96444264443", 1);
    }

    public static void loadHolidayPref() {
        showHolidayNames = PrefsUtils.getBoolean("월별목록_손없는날표시", true);
    }

    public static void loadSambokPref() {
        showSambokDays = PrefsUtils.getBoolean("월별목록_삼복표시", true);
    }

    public static void loadAgePref() {
        showAgeDays = PrefsUtils.getBoolean("1390714068", false);
    }

    /**
     * Returns the flag it loaded, for callers that need to know whether inline schedule rows are
     * on.
     */
    public static boolean loadInlineMemoPref() {
        showSchedulesInline = PrefsUtils.getBoolean("월별목록_일정표시", true);
        return showSchedulesInline;
    }

    public static void loadTagBgPref() {
        useTagBackground = PrefsUtils.getBoolean("4374124773", false);
    }

    /* 상세 텍스트 크기 조절 */
    public static void addOffsetZ(int offsetValue) {
        // Adds to the running offset, saves it under the key for the current calendarType and
        // recomputes sizes without reloading; cells show the change only when applyTextSizes runs
        // on them. One step with gapUnit 1.5 grows detail text by 1.5 px.
        offsetZ += offsetValue;

        if (calendarType == 1) {
            PrefsUtils.putInt("247729142", offsetZ);
        } else {
            PrefsUtils.putInt("347729142", offsetZ);
        }

        updateOffsets(false);
    }

    /* 음력 텍스트 크기 조절 */
    public static void addOffsetY(int offsetValue) {
        // Same flow as addOffsetZ, but for the lunar text size.
        offsetY += offsetValue;

        if (calendarType == 1) {
            PrefsUtils.putInt("247729141", offsetY);
        } else {
            PrefsUtils.putInt("347729141", offsetY);
        }

        updateOffsets(false);
    }

    /* 양력 텍스트 크기 조절 */
    public static void addOffsetX(int offsetValue) {
        // Same flow as addOffsetZ, but for the solar day number size.
        offsetX += offsetValue;

        if (calendarType == 1) {
            PrefsUtils.putInt("247729140", offsetX);
        } else {
            PrefsUtils.putInt("347729140", offsetX);
        }

        updateOffsets(false);
    }

    /**
     * Inflates a new memo row, inserts it at insertIndex, or appends it when the index is negative
     * or past the end, and then binds it. bindDay passes its running offset, which reaches the
     * child count once existing rows run out, so new rows are normally appended in order.
     */
    private void addScheduleView(int insertIndex, CalendarEvent ci, String title) {
        LinearLayout memoCell = (LinearLayout) View.inflate(container.getContext(), LayoutIds.monthlycal_day_memoitem, null);

        if (insertIndex < 0 || insertIndex >= container.getChildCount()) {
            container.addView(memoCell, memoLayoutParams);
        } else {
            container.addView(memoCell, insertIndex, memoLayoutParams);
        }

        bindScheduleCell(memoCell, ci, title);
    }

    /**
     * Uses the same insertion rule as addScheduleView but binds a TextStyle memo, which never
     * shows photos.
     */
    private void addMemoView(int insertIndex, TextStyle style) {
        LinearLayout memoCell = (LinearLayout) View.inflate(container.getContext(), LayoutIds.monthlycal_day_memoitem, null);

        if (insertIndex < 0 || insertIndex >= container.getChildCount()) {
            container.addView(memoCell, memoLayoutParams);
        } else {
            container.addView(memoCell, insertIndex, memoLayoutParams);
        }

        bindMemoCell(memoCell, style);
    }

    /**
     * 달력 타입에 따라 기본 텍스트 및 아이콘 크기 설정
     */
    public static void applyLayoutSizes() {
        // Resets the current sizes to the base values with no offsets; updateOffsets calls this
        // first and then adds the offsets, so calling it alone drops user offsets until
        // updateOffsets runs again.
        if (calendarType == 1) {
            currentSolarTextSize = solarBigTextSize;
            currentSolarTextSizeLandscape = solarBigTextSizeLandscape;
            currentLunarTextSize = lunarBigTextSize;
            currentLunarTextSizeLandscape = lunarBigTextSizeLandscape;
            currentZodiacIconSize = zodiacBigIconSize;
            currentMoonIconSize = moonBigIconSize;
            currentIconSize = iconBigSize;
            scheduleStartIndex = 4; /* 스케줄 표시 시작 index */
        } else {
            currentSolarTextSize = solarTextSize;
            currentSolarTextSizeLandscape = solarTextSizeLandscape;
            currentLunarTextSize = lunarTextSize;
            currentLunarTextSizeLandscape = lunarTextSizeLandscape;
            currentZodiacIconSize = zodiacIconSize;
            currentMoonIconSize = moonIconSize;
            currentIconSize = iconSize;
            scheduleStartIndex = 3; /* 스케줄 표시 시작 index */
        }

        // Detail text has a single base size used by both layouts.
        currentDetailTextSize = detailTextSize;
        currentDetailTextSizeLandscape = detailTextSizeLandscape;
    }

    /**
     * 사용자 설정 오프셋을 반영해서 텍스트 및 이미지 크기를 조절합니다.
     *
     * @param load true이면 오프셋을 설정에서 다시 읽음
     */
    public static void updateOffsets(boolean load) {
        // Sizes are rebuilt from the base each call, so offsets never pile up. With detailTextSize
        // 30 px, offsetZ 2 and gapUnit 1.5, currentDetailTextSize becomes 33 px and the 3 px
        // growth is added to the moon, ribbon and zodiac image sizes; any shrink is clamped to 0
        // so images stay at least at base size.
        if (load) {
            if (calendarType == 1) {
                offsetX = PrefsUtils.getInt("247729140", 0);
                offsetY = PrefsUtils.getInt("247729141", 0);
                offsetZ = PrefsUtils.getInt("247729142", 0);
            } else {
                offsetX = PrefsUtils.getInt("347729140", 0);
                offsetY = PrefsUtils.getInt("347729141", 0);
                offsetZ = PrefsUtils.getInt("347729142", 0);
            }
        }

        float defaultTextSize;

        // This must come before the additions below, which add onto whatever it leaves in the
        // current fields.
        applyLayoutSizes();

        defaultTextSize = offsetX * gapUnit;
        currentSolarTextSize += defaultTextSize;
        currentSolarTextSizeLandscape += defaultTextSize;

        defaultTextSize = offsetY * gapUnit;
        currentLunarTextSize += defaultTextSize;
        currentLunarTextSizeLandscape += defaultTextSize;

        defaultTextSize = offsetZ * gapUnit;
        currentDetailTextSize += defaultTextSize;
        currentDetailTextSizeLandscape += defaultTextSize;

        /* 상세 텍스트가 커진 만큼 이미지 크기도 키움 */
        defaultTextSize = currentDetailTextSize - detailTextSize;
        if (defaultTextSize < 0) defaultTextSize = 0;
        int extraSize = (int) defaultTextSize;

        // Either getter can be null after release, and the zodiac one also while images are off.
        if (moonImageGetter != null) {
            moonImageGetter.setTargetWidth(currentMoonIconSize + extraSize);
            moonImageGetter.setImageSize(DrawableRes.yellow_ribbon, currentIconSize + extraSize);
        }
        if (zodiacImageGetter != null) {
            zodiacImageGetter.setTargetWidth(currentZodiacIconSize + extraSize);
        }
    }


    /**
     * 모든 셀이 동일 리소스 공유
     *
     * @param context reusable context
     */
    public static void initResources(final Context context) {
        // Loads once: it reads themed colors and strings, then dimensions from the caller's
        // resources, then preferences and calendarType. It then derives the current sizes, creates
        // both image getters and applies the saved offsets. A null context or resources already
        // loaded makes the call do nothing.
        if (resources == null && context != null) {
            final HlcApplication application = HlcApplication.createInstance(context);

            resources = application.getThemedResources();

            Context themedContext = application.getThemedContext();
            // If the application has no themed resources or context yet, the theme is applied and
            // both are fetched again before any color is read.
            if (resources == null || themedContext == null) {
                application.applyTheme(context);

                resources = application.getThemedResources();
                themedContext = application.getThemedContext();
            }

            // Colors and format strings come from the themed context so they follow the app theme.
            saturdayColor = ContextCompat.getColor(themedContext, ColorRes.calendar_text_saturday);
            sundayColor = ContextCompat.getColor(themedContext, ColorRes.calendar_text_sunday);
            normalDayColor = ContextCompat.getColor(themedContext, ColorRes.calendar_text_normalday);

            /* 이 달 이외의 날짜 표시 색상 */
            saturdayOpaqueColor = ContextCompat.getColor(themedContext, ColorRes.calendar_text_saturday_opaque);
            sundayOpaqueColor = ContextCompat.getColor(themedContext, ColorRes.calendar_text_sunday_opaque);
            normalDayOpaqueColor = ContextCompat.getColor(themedContext, ColorRes.calendar_text_normalday_opaque);

            /* '손없는 날' 표시용 */
            withoutSohnColorFormat = themedContext.getString(ResourceIds.withoutSohnTxtColorFmt);
            brokenDayColorFormat = themedContext.getString(ResourceIds.brokendayTextColorFmt);
            weekNumberFormat = themedContext.getString(ResourceIds.monthlyCalCellDayWeekNTxtFmt);
            lunarFormat = themedContext.getString(ResourceIds.monthlyCalCellDayLunarTxtFmt);
            ganjiFormat = themedContext.getString(ResourceIds.monthlyCalCellDayGanjiTxtFmt);

            scaleTime14Format = themedContext.getString(ResourceIds.monthlyCalCellDayScaleTime14TxtFmt);
            scaleTime15Format = themedContext.getString(ResourceIds.monthlyCalCellDayScaleTime15TxtFmt);

            symbolOnceText = themedContext.getString(ResourceIds.symbolOnlyOnce);
            symbolOnceTransText = themedContext.getString(ResourceIds.symbolOnlyOnceTrans);
            repeatYearTag = repeatYearSymbol = themedContext.getString(ResourceIds.symbolRepeatYear);
            googleSymbol = themedContext.getString(ResourceIds.symbolGoogle);
            fontColorTag = themedContext.getString(ResourceIds.fontColorTag);

            scaleTimeText = themedContext.getString(ResourceIds.scaleTime);

            // Dimensions come from the caller's own resources, not the themed ones.
            Resources res = context.getResources();

            dayHeaderHeight = res.getDimensionPixelSize(DimenRes.monthCalendarDayCellHeaderHeight);
            dayHeaderHeightLandscape = res
                    .getDimensionPixelSize(DimenRes.monthCalendarDayCellHeaderHeightLandscape);
            minDayCellHeight = res
                    .getDimensionPixelSize(DimenRes.monthlyCalDayCellMinHeight);
            minDayCellHeightLandscape = res
                    .getDimensionPixelSize(DimenRes.monthlyCalDayCellMinHeightLandscape);

            detailTextScaleX = ResourceHelper
                    .getFloatValue(FloatRes.monthCalendarDayCellDetailTextscaleX);
            solarTextSize = res.getDimension(DimenRes.monthCalendarDayCellSolarTextsize);
            solarTextSizeLandscape = res
                    .getDimension(DimenRes.monthCalendarDayCellSolarTextsizeLandsacape);
            lunarTextSize = res.getDimension(DimenRes.monthCalendarDayCellLunarTextsize);
            lunarTextSizeLandscape = res
                    .getDimension(DimenRes.monthCalendarDayCellLunarTextsizeLandscape);
            detailTextSize = res.getDimension(DimenRes.monthCalendarDayCellDetailTextsize);
            detailTextSizeLandscape = res
                    .getDimension(DimenRes.monthCalendarDayCellDetailTextsizeLandscape);

            // userScalePixels is an int, and dividing by 2.0f keeps the half step: 3 gives 1.5.
            gapUnit = ScreenMetrics.userScalePixels / 2.0f;

            int textOffset = gapUnit <= 1.0f ? 10 : 6;
            textOffsetA = currentDetailTextSize + (gapUnit * textOffset);
            textOffsetB = currentDetailTextSize - (gapUnit * 5);

            zodiacIconSize = res.getDimensionPixelSize(DimenRes.monthCalendarDayCellZodiacWidthHeight);
            moonIconSize = res.getDimensionPixelSize(DimenRes.monthCalendarDayCellMoonWidthHeight);
            iconSize = res.getDimensionPixelSize(DimenRes.monthCalendarDayCellIconWidthHeight);

            zodiacBigIconSize = res
                    .getDimensionPixelSize(DimenRes.monthCalendarDayCellZodiacBigWidthHeight);
            moonBigIconSize = res.getDimensionPixelSize(DimenRes.monthCalendarDayCellMoonBigWidthHeight);
            iconBigSize = res.getDimensionPixelSize(DimenRes.monthCalendarDayCellIconBigWidthHeight);

            solarBigTextSize = res.getDimension(DimenRes.monthCalendarDayCellSolarBigTextsize);
            solarBigTextSizeLandscape = res
                    .getDimension(DimenRes.monthCalendarDayCellSolarBigTextsizeLandsacape);
            lunarBigTextSize = res.getDimension(DimenRes.monthCalendarDayCellLunarBigTextsize);
            lunarBigTextSizeLandscape = res
                    .getDimension(DimenRes.monthCalendarDayCellLunarBigTextsizeLandscape);

            int iconWidthHeight = res.getDimensionPixelSize(DimenRes.monthCalendarDayCellEmotIconWidthHeight);
            emoticonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, iconWidthHeight);

            int penMemoHeight = res.getDimensionPixelSize(DimenRes.monthCalendarDayCellPenMemoHeight);
            penMemoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, penMemoHeight);

            // The locale calendar set up here supplies both the shared Calendar and the weekday
            // that shows week numbers.
            LocaleUtils.initFromResources(res);
            calendar = LocaleUtils.getCalendar();
            firstDayOfWeek = calendar.getFirstDayOfWeek();

            cutTextGapSize = res.getDimensionPixelSize(DimenRes.monthlyCalCutTextGapSize);

            // Splits the display width into seven day columns, less the cut gap, as the width
            // limit for labels.
            dayCellTextWidth = (ScreenMetrics.getDisplayWidth(res) / 7f) - cutTextGapSize;

            /* 사진 썸네일 크기 */
            thumbSize = res.getDimensionPixelSize(DimenRes.imageEditThumbSize);

            // With userScalePixels 3 this gives 78 px for a two-photo row, 144 px for a one-photo
            // row and 6 px of padding.
            twoPhotoHeight = 26 * ScreenMetrics.userScalePixels;
            onePhotoHeight = 48 * ScreenMetrics.userScalePixels;
            paddingSize = 2 * ScreenMetrics.userScalePixels;

            /* define layout params */
            memoLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            // loadImagePref may already create a zodiac getter here; the one created below
            // replaces it with the current size.
            loadPreferences();

            imageDirectory = FileUtils.getFilesSubDirPath(context, "image", true);

            // calendarType is read after preferences and defaults to 1, the big layout.
            calendarType = PrefsUtils.getInt("55748999055", 1);

            // This must follow reading calendarType so that the big or normal sizes are chosen;
            // the getters below are sized from the result.
            applyLayoutSizes();

            zodiacImageGetter = new HtmlImageGetter(currentZodiacIconSize);
            moonImageGetter = new HtmlImageGetter(currentMoonIconSize);

            // true reloads the saved offsets for the chosen calendarType before recomputing sizes.
            updateOffsets(true);
        }
    }

    /* 달력 형태가 변경되었을때 반영 */
    public static void refreshCalendarType() {
        // A stored value of -1 means no stored type, and nothing changes. A different type swaps
        // the base sizes and reloads that type's offsets. Views are located by position only in
        // the constructor, so cells built under the old type keep that structure.
        int newCalendarType = PrefsUtils.getInt("55748999055", -1);
        if (newCalendarType != -1 && calendarType != newCalendarType) {
            setCalendarType(newCalendarType);

            applyLayoutSizes();

            updateOffsets(true);
        }
    }

    /* 전체 셀의 리소스 해제 */
    public static void release(boolean destroy) {
        // Acts only after initResources has run. It drops the shared resources so the next
        // initResources reloads everything, and clears both image getter caches.
        if (resources != null) {
            resources = null;

            updateImageOverlay(false);

            if (moonImageGetter != null) {
                moonImageGetter.clearCache();
                moonImageGetter = null;
            }

            // Only with destroy are the Calendar and the schedule arrays dropped; otherwise data
            // from setScheduleData stays for the next bind.
            if (destroy) {
                calendar = null;
                scheduleGrid = null;
                scheduleCounts = null;
                solarTermTimes = null;
            }
        }
    }

    /* 기념일 표시 여부 변경 */
    public static void setShowSolarTerms(boolean enabled) {
        showFlag32Items = enabled;
    }

    public static void setShowBrokenDays(boolean enabled) {
        showBrokenDays = enabled;
    }

    /* 부활절 표시 여부 변경 */
    public static void setShowFlag128Items(boolean enabled) {
        showFlag128Items = enabled;
    }

    /* 간지 표시 여부 변경 */
    public static void setShowPartTimeMarks(boolean show) {
        showPartTimeMarks = show;
    }

    public static void setScheduleData(CalendarEvent[][][] schedules, int[][] counts, int[][][] termTimes) {
        // The arrays are stored as given and shared by every cell; bindDay reads them on each call
        // and tolerates any of them being null.
        scheduleGrid = schedules;
        scheduleCounts = counts;
        solarTermTimes = termTimes;
    }

    /* 24절기 표시 여부 설정 */
    public static void setShow24SolarTerms(boolean enabled) {
        show24SolarTerms = enabled;
    }

    public static void setIntervalFilter(int interval) {
        intervalFilter = interval;
    }

    /**
     * Fills a memo row inflated from monthlycal_day_memoitem: child 0 is a header with a color box
     * and a text view, and child 1 is a row with two photo views. Rows are reused across binds, so
     * every visible property is set again here, and photos from an earlier event are released
     * before new ones load.
     */
    private void bindScheduleCell(LinearLayout memoCell, CalendarEvent ci, String title) {
        int textColor = ci.color;
        int dimmedColor = ci.dimmedColor;

        final View headerLayout = memoCell.getChildAt(0);
        final View colorBox = ((LinearLayout) headerLayout).getChildAt(0);
        final TextView memoText = (TextView) ((LinearLayout) headerLayout).getChildAt(1);

        // A zero event color hides the box and drops the text background; with highlightDayText
        // the text also gets a fixed dark color, or gray when there is no color.
        if (highlightDayText) {
            if (textColor != 0) {
                colorBox.setVisibility(View.VISIBLE);
                memoText.setTextColor(0xFF333333);
            } else {
                colorBox.setVisibility(View.GONE);
                memoText.setTextColor(0xFFAAAAAA);
                dimmedColor = 0;
            }
        } else {
            if (textColor != 0) {
                colorBox.setVisibility(View.VISIBLE);
            } else {
                colorBox.setVisibility(View.GONE);
                dimmedColor = 0;
            }
        }

        // A background color of 0 is transparent, which is why dimmedColor is set to 0 when the
        // event has no color.
        colorBox.setBackgroundColor(textColor);
        memoText.setBackgroundColor(dimmedColor);
        memoText.setText(title);

        /* 사진 초기화 */
        final LinearLayout photoLayout = (LinearLayout) memoCell.getChildAt(1);
        ImageView photoView1 = (ImageView) photoLayout.getChildAt(0);
        ImageView photoView2 = (ImageView) photoLayout.getChildAt(1);

        // A non-null tag marks a view that holds a bitmap set below, so only those views are
        // recycled and hidden.
        if (photoView1.getTag() != null) {
            photoView1.setTag(null);
            BitmapUtils.recycleView(photoView1);
            photoView1.setVisibility(View.GONE);
        }
        if (photoView2.getTag() != null) {
            photoView2.setTag(null);
            BitmapUtils.recycleView(photoView2);
            photoView2.setVisibility(View.GONE);
        }
        // The photo row stays hidden unless at least one photo decodes.
        photoLayout.setVisibility(View.GONE);

        /* 사진 표시, option에 photo 데이터가 있을 때만 */
        if (ci.option != null && ci.option.contains("\"photo\":")) {
            try {
                JSONObject json = new JSONObject(ci.option);
                JSONArray fileNames = (JSONArray) json.get("photo");
                int length = fileNames.length();
                if (length > 0) {
                    String imgPath;
                    Bitmap bmp = null;
                    // Only the first two entries are tried, and the count rises only when a bitmap
                    // decodes; if the first entry fails and the second succeeds, the second goes
                    // into the first view.
                    int maxPhoto = Math.min(2, length);
                    int count = 0;

                    for (int i = 0; i < maxPhoto; i++) {
                        JSONObject obj = fileNames.getJSONObject(i);
                        imgPath = imageDirectory + obj.getString("fileName");

                        // A cached file with the _thumb suffix is tried first; when it is missing,
                        // a thumbnail of thumbSize is decoded from the original and saved as JPEG
                        // for later binds.
                        bmp = BitmapFactory.decodeFile(imgPath + "_thumb");
                        if (bmp == null) {
                            bmp = BitmapUtils.decodeThumbnail(imgPath, thumbSize);
                            if (bmp != null) {
                                BitmapUtils.saveBitmap(bmp, Bitmap.CompressFormat.JPEG, imgPath + "_thumb");
                            }
                        }

                        if (bmp != null) {
                            count++;
                            if (count == 1) {
                                photoView1.setTag(true);
                                photoView1.setImageBitmap(bmp);
                                photoView1.setVisibility(View.VISIBLE);
                            } else {
                                photoView2.setTag(true);
                                photoView2.setImageBitmap(bmp);
                                photoView2.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    if (count > 0) {
                        ViewGroup.LayoutParams layoutParams = photoLayout.getLayoutParams();
                        // One photo gets onePhotoHeight and two get twoPhotoHeight.
                        layoutParams.height = count == 1 ? onePhotoHeight : twoPhotoHeight;
                        photoLayout.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // Any parse or decode failure is only logged; photos already placed before the
                // failure stay visible.
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Applies the same color rules as bindScheduleCell to a TextStyle memo. It always clears and
     * hides the photo row, since a row that showed an event's photos may be reused for a memo.
     */
    private void bindMemoCell(LinearLayout memoCell, TextStyle style) {
        int textColor = style.textColor;
        int dimmedColor = style.dimmedColor;

        final View headerLayout = memoCell.getChildAt(0);
        final View colorBox = ((LinearLayout) headerLayout).getChildAt(0);
        final TextView memoText = (TextView) ((LinearLayout) headerLayout).getChildAt(1);

        if (highlightDayText) {
            if (textColor != 0) {
                colorBox.setVisibility(View.VISIBLE);
                memoText.setTextColor(0xFF333333);
            } else {
                colorBox.setVisibility(View.GONE);
                memoText.setTextColor(0xFFAAAAAA);
                dimmedColor = 0;
            }
        } else {
            if (textColor != 0) {
                colorBox.setVisibility(View.VISIBLE);
            } else {
                colorBox.setVisibility(View.GONE);
                dimmedColor = 0;
            }
        }

        colorBox.setBackgroundColor(textColor);
        memoText.setBackgroundColor(dimmedColor);
        memoText.setText(style.title);

        /* 사진 초기화 */
        final LinearLayout ll = (LinearLayout) memoCell.getChildAt(1);
        ImageView photoView1 = (ImageView) ll.getChildAt(0);
        ImageView photoView2 = (ImageView) ll.getChildAt(1);

        if (photoView1.getTag() != null) {
            photoView1.setTag(null);
            BitmapUtils.recycleView(photoView1);
            photoView1.setVisibility(View.GONE);
        }
        if (photoView2.getTag() != null) {
            photoView2.setTag(null);
            BitmapUtils.recycleView(photoView2);
            photoView2.setVisibility(View.GONE);
        }
        // Memos never load photos, so the row is hidden after the reset.
        ll.setVisibility(View.GONE);
    }

    /* 달 위상 표시 여부 변경 */
    public static void setFlag128Shown(boolean enabled) {
        // Sets showLunarBar, which decides whether bindDay adds the moon phase line to the detail
        // text.
        showLunarBar = enabled;
    }

    public static void setHighlightDayText(boolean enabled) {
        // Read in bindScheduleCell and bindMemoCell for the text color, and passed to ZodiacAnimal
        // when choosing the header image.
        highlightDayText = enabled;
    }

    /*-----------------------------------------------------------------------------------------------------------
     *	bind cell
     *----------------------------------------------------------------------------------------------------------- */

    public void bindDay() {
        // Renders dateInfo in stages: day number color and frame, header line, icon view, detail
        // HTML, then schedule and memo rows. Rows are rebound in place from scheduleStartIndex,
        // added when missing and trimmed at the end, so repeated binds reuse child views. It
        // returns at once if setDay has not supplied a day.
        if (dateInfo == null) return;

        // When holiday is true the day gets full colors and may show a frame; when it is false the
        // lunar text is half transparent, the colors are opaque, and the icon, detail and rows
        // below are not filled.
        if (dateInfo.holiday) {
            lunarView.setAlpha(1f);
            // Only the first matching check sets a color; if none match, the color from an earlier
            // bind stays.
            if (dateInfo.isNormal()) {
                solarView.setTextColor(normalDayColor);
            } else if (dateInfo.isSpecial()) {
                solarView.setTextColor(sundayColor);
            } else if (dateInfo.hasSolarFlag()) {
                solarView.setTextColor(saturdayColor);
            }
            // special wins over workday when both are set; each frame also sets a keyed tag so a
            // later bind knows it has a frame to remove.
            if (dateInfo.special) {
                container.setBackgroundResource(useTagBackground ? DrawableRes.shape_monthcal_selected_trans : DrawableRes.shape_monthcal_selected);
                container.setPadding(paddingSize, 0, paddingSize, paddingSize);

                container.setTag(ViewIds.monthlyDayCellTagIsSetSelected, true);
            } else if (dateInfo.workday) {
                container.setBackgroundResource(useTagBackground ? DrawableRes.shape_monthcal_today_trans : DrawableRes.shape_monthcal_today);
                container.setPadding(paddingSize, 0, paddingSize, paddingSize);

                container.setTag(ViewIds.monthlyDayCellTagIsSetToday, true);
            } else {
                // With transparent frames, the background is cleared only when this cell had set a
                // frame, and any other background stays; without them, selected cells get no
                // background and others the active month color.
                container.setPadding(0, 0, 0, 0);
                if (useTagBackground) {
                    if (container.getTag(ViewIds.monthlyDayCellTagIsSetToday) != null) {
                        container.setTag(ViewIds.monthlyDayCellTagIsSetToday, null);
                        container.setBackground(null);
                    } else if (container.getTag(ViewIds.monthlyDayCellTagIsSetSelected) != null) {
                        container.setTag(ViewIds.monthlyDayCellTagIsSetSelected, null);
                        container.setBackground(null);
                    }
                } else if (selected) {
                    container.setBackground(null);
                } else {
                    container.setBackgroundResource(ColorRes.calendar_active_month_bg);
                }
            }
        } else {
            // Out-of-month days never get a frame, and any frame left from an earlier bind is
            // removed under the same rules as above.
            lunarView.setAlpha(.5f);
            if (dateInfo.isNormal()) {
                solarView.setTextColor(normalDayOpaqueColor);
            } else if (dateInfo.isSpecial()) {
                solarView.setTextColor(sundayOpaqueColor);
            } else if (dateInfo.hasSolarFlag()) {
                solarView.setTextColor(saturdayOpaqueColor);
            }
            if (useTagBackground) {
                if (container.getTag(ViewIds.monthlyDayCellTagIsSetToday) != null) {
                    container.setTag(ViewIds.monthlyDayCellTagIsSetToday, null);
                    container.setBackground(null);
                } else if (container.getTag(ViewIds.monthlyDayCellTagIsSetSelected) != null) {
                    container.setTag(ViewIds.monthlyDayCellTagIsSetSelected, null);
                    container.setBackground(null);
                }
            } else if (selected) {
                container.setBackground(null);
            } else {
                container.setBackgroundResource(ColorRes.calendar_active_month_bg);
            }
        }

        // dateKey serves as the accessibility text for both the cell and the day number.
        container.setContentDescription(dateInfo.dateKey);
        solarView.setText(dateInfo.dayText);
        solarView.setContentDescription(dateInfo.dateKey);

        final StringBuilder sb = new StringBuilder();
        boolean more = false;

        // The week-start cell shows the week of the year from the locale Calendar in place of the
        // lunar date.
        if (dateInfo.type == firstDayOfWeek) {
            /* 주 번호 표시 */
            calendar.set(dateInfo.year, dateInfo.month, dateInfo.day);
            sb.append(weekNumberFormat).append(calendar.get(Calendar.WEEK_OF_YEAR)).append("</b>주</font>");

            more = true;
        } else if (dateInfo.lunarMonth > 0) {
            // A lunarMonth of 0 adds no lunar date; the interval filter can also hide it.
            boolean displayInterval = true;

            /* 음력 날짜를 3일 또는 5일 단위로만 표시 (1일은 항상 표시) */
            if (intervalFilter == 3) {
                // With interval 5, lunar days 1, 5, 10, 15, 20, 25 and 30 are shown and day 7 is
                // not; with 3, days 1, 3, 6 and so on.
                int mod = dateInfo.lunarDay;
                if ((mod % 3) != 0 && mod != 1) displayInterval = false;
            } else if (intervalFilter == 5) {
                int mod = dateInfo.lunarDay;
                if ((mod % 5) != 0 && mod != 1) displayInterval = false;
            }

            if (displayInterval) {
                /* 음력 1일 및 15일은 강조 */
                if (dateInfo.lunarDay == 1 || dateInfo.lunarDay == 15) {
                    sb.append(lunarFormat);
                    sb.append(dateInfo.lunarMonth);
                    sb.append('.');
                    sb.append(dateInfo.lunarDay);
                    sb.append("</u></b></font>");
                } else {
                    sb.append(dateInfo.lunarMonth).append('.').append(dateInfo.lunarDay);
                }

                more = true;
            }
        }

        // At most one of solar term, zodiac image or leap marker is added, in that order of
        // priority, and each goes on a new line after any date text.
        if (dateInfo.holiday) {
            if (show24SolarTerms && dateInfo.memo != null) {
                if (more) sb.append("<br>");

                /* 24절기 */
                sb.append("<font color=#339900>").append(dateInfo.memo).append("</font>");
            } else if (showImageIcons) {
                /* 띠 그림 */
                if (more) sb.append("<br>");

                // The leap prefix goes before the image when lunarLeap is 1.
                if (dateInfo.lunarLeap == 1) sb.append("윤");
                // The month is passed one based; zodiacImageGetter resolves whatever src
                // getAnimalResForDate returns.
                sb.append("<img src=\"").append(ZodiacAnimal.getAnimalResForDate(highlightDayText, dateInfo.year, dateInfo.month + 1, dateInfo.day)).append("\"/>");
            } else {
                if (dateInfo.lunarLeap == 1) {
                    if (more) sb.append("<br>");
                    sb.append("<b>윤</b>달");
                }
            }
        }

        // The zodiac img tag is only added when showImageIcons is set, and only then is the getter
        // passed to the HTML parser.
        if (sb.length() > 0) {
            if (showImageIcons) {
                lunarView.setText(Html.fromHtml(sb.toString(), zodiacImageGetter, null));
            } else {
                lunarView.setText(Html.fromHtml(sb.toString()));
            }
            lunarView.setVisibility(View.VISIBLE);
        } else {
            // An empty header line removes the lunar view from layout rather than leaving blank
            // space.
            lunarView.setText(null);
            lunarView.setVisibility(View.GONE);
        }

        /* 이모티콘 또는 전자펜 메모 이미지 */
        if (dateInfo.holiday) {
            // A non-negative index picks a built-in emoticon from ResourceTables.iconIds;
            // otherwise a flagged day tries a pen memo thumbnail, and a missing file hides the
            // view.
            if (dateInfo.index >= 0) {
                iconView.setImageResource(ResourceTables.iconIds[dateInfo.index]);
                iconView.setLayoutParams(emoticonLayoutParams);
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iconView.setVisibility(View.VISIBLE);
            } else if (dateInfo.flagged) {
                // The thumbnail path is built from the image directory, the pmf prefix, dateNumber
                // and the .png_thumb suffix.
                final Bitmap bmp = BitmapFactory.decodeFile(imageDirectory + "pmf" + dateInfo.dateNumber + ".png_thumb");
                if (bmp != null) {
                    iconView.setImageBitmap(bmp);
                    iconView.setLayoutParams(penMemoLayoutParams);
                    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                    iconView.setVisibility(View.VISIBLE);
                } else {
                    iconView.setImageBitmap(null);
                    iconView.setVisibility(View.GONE);
                }
            } else {
                iconView.setImageBitmap(null);
                iconView.setVisibility(View.GONE);
            }
        } else {
            iconView.setImageBitmap(null);
            iconView.setVisibility(View.GONE);
        }

        /*
         * 상세정보 표시 부분 (메모, 기념일 등)
         */

        int emotCount = 0;
        // Solar lookups use the zero-based month and dayIndex = day - 1; a null array just means
        // no events.
        CalendarEvent[] emotInfo = null;
        int month = dateInfo.month;
        int dayIndex = dateInfo.day - 1;

        if (scheduleGrid != null) {
            emotInfo = scheduleGrid[month][dayIndex];
        }
        if (scheduleCounts != null) {
            emotCount = scheduleCounts[month][dayIndex];
        }

        // Index of the next child to fill with a row; it starts past the fixed views, grows with
        // each bound row, and the final trim removes every child from here on.
        int offset = scheduleStartIndex;
        final boolean displayHoliday = dateInfo.holiday;

        if (displayHoliday) {

            // Counts detail lines: each line after the first is preceded by a br tag, and label
            // lines stop at 10.
            int start = 0;

            StringBuilder details = new StringBuilder();

            // Each non-empty label is handled by the first flag bit that matches, checked in the
            // order 8, 2, 16, 512, then the 32, 64 and 128 filters; anything else is shown as
            // plain text. A label with flag 24 has bit 8 and is handled only as a bit-8 line,
            // shown only when showPartTimeMarks is set.
            for (int index = 0; index < dateInfo.labelCount; index++) {
                if (!CursorUtils.isNullOrEmpty(dateInfo.labels[index])) {
                    final int flag = dateInfo.labelFlags[index];
                    final String dateLabel = dateInfo.labels[index];

                    if ((flag & 8) == 8) {
                        /* 간지 */
                        if (showPartTimeMarks) {
                            if (start > 0) details.append("<br>");
                            details.append(ganjiFormat).append(dateLabel).append("</font>");
                            ++start;
                        }
                    } else if ((flag & 0x00000002) == 2) {
                        if (dateLabel == null) continue;
                        if (start > 0) details.append("<br>");
                        details.append("<u><b><font color=#FF0000>").append(dateLabel).append("</font></b></u>");
                        ++start;
                    } else if ((flag & 0x00000010) == 16) {
                        /* 손없는날 */
                        if (!showHolidayNames) continue;
                        if (start > 0) details.append("<br>");
                        details.append(withoutSohnColorFormat).append(dateLabel).append("</font></u>");
                        ++start;
                    } else if ((flag & 0x00000200) == 512) {
                        if (!showBrokenDays) continue;

                        if (start > 0) details.append("<br>");
                        details.append(brokenDayColorFormat).append(dateLabel).append("</font></u>");
                        ++start;
                    } else if (((flag & 0x00000020) == 32 && !showFlag32Items)
                            || ((flag & 0x00000040) == 64 && !showSambokDays)
                            || ((flag & 0x00000080) == 128 && !showFlag128Items)) {
                        // Bits 32, 64 and 128 hide the label only while their flag is off; when it
                        // is on, the label falls through to the plain case below.
                        continue;
                    } else {
                        if (start > 0) details.append("<br>");

                        // A label that already has font markup is appended raw; a plain label with
                        // flag 0 is shortened with .. to fit dayCellTextWidth as measured by
                        // paint.
                        if (dateLabel.startsWith("<") && dateLabel.contains("font")) {
                            details.append(dateLabel);
                        } else {
                            String value;
                            if (flag == 0) {
                                value = CursorUtils.ellipsize(dateLabel, paint, dayCellTextWidth, "..");
                            } else {
                                value = dateLabel;
                            }
                            if (value != null) details.append(value);
                        }
                        ++start;
                    }

                    // The loop stops after 10 lines, so later labels are dropped.
                    if (start >= 10) break;
                }
            }

            /* 절기까지 남은 일수 */
            if (start < 10 && solarTermTimes != null) {
                int[] termTime = solarTermTimes[month][dayIndex];
                // The counter is shown only when element 0 matches this year; a positive element 4
                // is followed by the after text, anything else by the before text. Outside inline
                // mode a single marker replaces the count.
                if (termTime != null && termTime[0] == dateInfo.year) {
                    if (start > 0) details.append("<br>");

                    if (showSchedulesInline) {
                        details.append("<font color=#eb7136><b>");
                        details.append(solarTermTimes[month][dayIndex][4]);

                        if (solarTermTimes[month][dayIndex][4] > 0) {
                            details.append("일</b> 후</font>");
                        } else {
                            details.append("일</b> 전</font>");
                        }
                    } else {
                        details.append("<font color=\"#eb7136\">◎</font>");
                    }

                    ++start;
                }
            }

            /* 2014년 이후 4월 16일에 노란 리본 표시 */
            if (dateInfo.day == 16 && dateInfo.month == 3 && dateInfo.year >= 2014) {
                if (start > 0) details.append("<br>");
                details.append("<img src=\"").append(DrawableRes.yellow_ribbon).append("\"/>");
                ++start;
            }

            // Maps lunarDay 1 to 30 onto 1 to 15: days 1 to 9 give 7 to 15, days 10 to 24 give 1
            // to 15, and days 25 to 30 give 1 to 6. For example, day 8 gives 14, day 24 gives 15
            // and day 30 gives 6.
            if (showAgeDays) {
                int ageTerm = dateInfo.lunarDay + 6;
                if (ageTerm > 30) {
                    ageTerm = dateInfo.lunarDay - 24;
                } else if (ageTerm > 15) {
                    ageTerm = dateInfo.lunarDay - 9;
                }

                if (start > 0) details.append("<br>");

                // 14 and 15 use their own format strings, and every other value is a number
                // followed by scaleTimeText.
                if (ageTerm == 14) {
                    details.append(scaleTime14Format);
                } else if (ageTerm == 15) {
                    details.append(scaleTime15Format);
                } else {
                    details.append("<font color=#4169e1>").append(ageTerm).append(scaleTimeText).append("</font>");
                }

                ++start;
            }

            /* 달 위상 표시 */
            if (showLunarBar && start < 10) {
                // findByDay may return null, and then nothing is added; a label, if present, goes
                // before the image with a non-breaking space.
                EmoticonInfo ei = EmoticonInfo.findByDay(dateInfo.lunarDay);
                if (ei != null) {
                    if (start > 0) details.append("<br>");
                    if (ei.label != null) details.append(ei.label).append("&nbsp;");
                    details.append("<img src=\"").append(ei.imageUrl).append("\"/>");
                    ++start;
                }
            }

            // In inline mode the detail view holds only these lines and events become rows;
            // otherwise the view is set further down once the event symbols have been appended.
            if (showSchedulesInline) {
                if (start > 0) {
                    detailView.setVisibility(View.VISIBLE);
                    detailView.setText(Html.fromHtml(details.toString(), moonImageGetter, null));
                } else {
                    detailView.setVisibility(View.GONE);
                    detailView.setText(null);
                }
            }

            /* 양력 일정 */
            StringBuilder emot;
            // Only solar events are shown here. Yearly repeats show from their start year on,
            // monthly repeats from their start month on and only on valid dates, and one-time
            // events only in their own year and month.
            if (emotCount > 0) {
                final int solarMonth = dateInfo.month + 1;
                final int solarDay = dateInfo.day;

                int prevColor = -1;
                emot = null;

                for (int p = 0; p < emotCount; p++) {
                    // emotCount can be larger than the array, so those positions are skipped,
                    // along with empty slots and non-solar events.
                    if (emotInfo != null && emotInfo.length > p) {
                        final CalendarEvent ci = emotInfo[p];
                        if (ci == null || !ci.isSolar()) continue;

                        String prefix;

                        // solarParts[0] is compared with the year and solarParts[1] with the
                        // one-based month.
                        if (ci.isYearlyRepeat()) {
                            if (dateInfo.year < ci.solarParts[0]) continue;
                            prefix = repeatYearSymbol;
                        } else if (ci.isMonthlyRepeat()) {
                            int targetYear = dateInfo.year;
                            if (targetYear < ci.solarParts[0]
                                    || (targetYear == ci.solarParts[0] && solarMonth < ci.solarParts[1])) {
                                continue;
                            }

                            /* 월말 날짜가 해당 연도에 존재하는지 확인 */
                            if ((solarMonth == 2) ? (solarDay >= 28)
                                    : (solarDay >= 29)) {
                                // Only day 28 or later in February, or 29 or later in other
                                // months, can be missing from some month, so earlier days skip the
                                // validity check.
                                if (!LunarCalendar2.isValidSolarDate(targetYear, solarMonth, dateInfo.day)) {
                                    continue;
                                }
                            }

                            prefix = repeatYearTag;
                        } else {
                            if (solarMonth != ci.solarParts[1]
                                    || dateInfo.year != ci.solarParts[0]) {
                                continue;
                            }

                            // One-time events get the repeat symbol in inline mode only when
                            // hasRepeatSchedule is true; otherwise the marker depends on whether
                            // the event has a color.
                            if (showSchedulesInline) {
                                if (ci.hasRepeatSchedule()) {
                                    prefix = repeatYearSymbol;
                                } else {
                                    prefix = "";
                                }
                            } else {
                                prefix = ci.color == 0
                                        ? symbolOnceTransText
                                        : symbolOnceText;
                            }
                        }

                        // Events without a title take no row and do not advance offset.
                        if (showSchedulesInline) {
                            if (ci.title != null) {
                                // The child at offset is reused only when it lies past the first
                                // three children and exists; otherwise a new row is inserted or
                                // appended.
                                if (offset >= 3 && offset < container.getChildCount()) {
                                    bindScheduleCell((LinearLayout) container.getChildAt(offset), ci, prefix + ci.title);
                                } else {
                                    addScheduleView(offset, ci, prefix + ci.title);
                                }

                                ++offset;
                            }
                        } else {
                            // Consecutive events with the same color share one font run, and a
                            // color change closes the previous run. For example, colors red, red,
                            // blue give two runs: two prefixes in red, then one in blue.
                            if (emot == null) emot = new StringBuilder();
                            if (prevColor != ci.color) {
                                if (prevColor != -1) emot.append("</font>");

                                prevColor = ci.color;
                                // Color 0 is drawn black, and the mask keeps only the RGB part for
                                // the format pattern.
                                emot.append(String.format(fontColorTag, (prevColor == 0 ? 0xFF000000 : prevColor) & 0xFFFFFF));
                            }

                            emot.append(prefix);
                        }
                    }
                }

                /* close tag */
                if (emot != null) emot.append("</font>");
            } else {
                emot = null;
            }

            /* 음력 일정 */
            final int lm = dateInfo.lunarMonth - 1;
            final int lc = dateInfo.lunarDay - 1;

            int lunarCount = 0;
            CalendarEvent[] lunarInfo = null;

            // Lunar month and day index the same grid as solar month and day, so lunarMonth 1..12
            // and lunarDay 1..30 must fall inside the array bounds. A day with lunarMonth 0 gives
            // lm = -1 and has no lunar events to look up.
            if (scheduleGrid != null && lm >= 0) lunarInfo = scheduleGrid[lm][lc];
            if (scheduleCounts != null && lm >= 0) lunarCount = scheduleCounts[lm][lc];

            StringBuilder lunarEmot = null;

            CalendarEvent ci;
            if (lunarInfo != null && lunarCount > 0) {
                int prevColor = -1;

                for (int p = 0; p < lunarCount; p++) {
                    // lunarCount can exceed the array length and slots can be empty, so those
                    // are skipped; only lunar events go on to the matching
                    // below.
                    if (p >= lunarInfo.length || (ci = lunarInfo[p]) == null || !ci.isLunar()) continue;

                    String prefix;

                    // lunarParts[0] to [3] are compared with lunar year, month, day and leap flag.
                    // Yearly repeats need the start year reached and the same leap flag; the month
                    // and day are not compared here.
                    if (ci.isYearlyRepeat()) {
                        if (dateInfo.lunarYear < ci.lunarParts[0]
                                || dateInfo.lunarLeap != ci.lunarParts[3]) {
                            continue;
                        }

                        prefix = repeatYearSymbol;
                    } else if (ci.isMonthlyRepeat()) {
                        // Monthly repeats need the same lunar day, the start month reached, the
                        // same leap flag, and a valid lunar date for this year and month.
                        if (dateInfo.lunarDay != ci.lunarParts[2]
                                || dateInfo.lunarYear < ci.lunarParts[0]) {
                            continue;
                        }
                        if (dateInfo.lunarYear == ci.lunarParts[0] && dateInfo.lunarMonth < ci.lunarParts[1]) {
                            continue;
                        }
                        if (dateInfo.lunarLeap != ci.lunarParts[3]
                                || !LunarCalendar2.isValidLunarDate(dateInfo.lunarYear, dateInfo.lunarMonth, dateInfo.lunarDay, dateInfo.lunarLeap)) {
                            continue;
                        }

                        prefix = repeatYearTag;
                    } else {
                        // One-time lunar events must match year, month and leap flag exactly, and
                        // unlike solar ones they get no repeat symbol in inline mode.
                        if (dateInfo.lunarMonth != ci.lunarParts[1]
                                || dateInfo.lunarYear != ci.lunarParts[0]
                                || dateInfo.lunarLeap != ci.lunarParts[3]) {
                            continue;
                        }

                        if (showSchedulesInline) {
                            prefix = "";
                        } else {
                            prefix = ci.color == 0
                                    ? symbolOnceTransText
                                    : symbolOnceText;
                        }
                    }

                    if (showSchedulesInline) {
                        if (ci.title != null) {
                            if (offset >= 3 && offset < container.getChildCount()) {
                                bindScheduleCell((LinearLayout) container.getChildAt(offset), ci, prefix + ci.title);
                            } else {
                                addScheduleView(offset, ci, prefix + ci.title);
                            }

                            ++offset;
                        }
                    } else {
                        if (lunarEmot == null) lunarEmot = new StringBuilder();

                        if (prevColor != ci.color) {
                            if (prevColor != -1) lunarEmot.append("</font>");

                            prevColor = ci.color;
                            lunarEmot.append(String.format(fontColorTag, (prevColor == 0 ? 0xFF000000 : prevColor) & 0xFFFFFF));
                        }

                        lunarEmot.append(prefix);
                    }
                }
                if (lunarEmot != null) lunarEmot.append("</font>");
            } else {
                lunarEmot = null;
            }

            // In symbol mode the solar runs and then the lunar runs go on one new line after the
            // detail lines, and the view is made visible even when the text is empty.
            if (!showSchedulesInline) {
                if (emot != null) {
                    if (details.length() > 0) details.append("<br>");
                    details.append(emot);

                    if (lunarEmot != null) details.append(lunarEmot);
                } else if (lunarEmot != null) {
                    if (details.length() > 0) details.append("<br>");
                    details.append(lunarEmot);
                }

                detailView.setVisibility(View.VISIBLE);
                detailView.setText(Html.fromHtml(details.toString(), moonImageGetter, null));
            }
        } else {
            // For out-of-month days only the text is cleared and visibility is left as it was.
            detailView.setText(null);
        }

        /* 메모 정보 표시 */
        if (displayHoliday) {
            // Memo entries follow the event rows in inline mode, using the same reuse and insert
            // rule.
            ArrayList<TextStyle> entries = dateInfo.entries;
            if (entries != null && !entries.isEmpty()) {
                if (showSchedulesInline) {
                    for (TextStyle style : entries) {
                        if (offset >= 3 && offset < container.getChildCount()) {
                            bindMemoCell((LinearLayout) container.getChildAt(offset), style);
                        } else {
                            addMemoView(offset, style);
                        }

                        ++offset;
                    }
                } else {
                    // Outside inline mode each entry adds googleSymbol, wrapped in a font run when
                    // its textColor is nonzero.
                    StringBuilder googleText = new StringBuilder();
                    for (TextStyle entry : entries) {
                        int entryColor = entry.textColor;
                        if (entryColor == 0) {
                            googleText.append(googleSymbol);
                        } else {
                            googleText.append(String.format(fontColorTag, entryColor & 0xFFFFFF));
                            googleText.append(googleSymbol);
                            googleText.append("</font>");
                        }
                    }

                    if (googleText.length() > 0) {
                        googleText.append("<br>");
                        // append adds to the detail text set above instead of replacing it, with a
                        // trailing line break.
                        detailView.append(Html.fromHtml(googleText.toString()));
                    }
                }
            }
        }

        /* 사용하지 않는 셀 제거 */
        final int count = container.getChildCount();
        // Removes children from the end down to offset, so rows left from a busier day go away.
        // For example, 7 children and an offset of 5 remove indices 6 and 5; outside inline mode
        // offset stays at scheduleStartIndex and every row is removed.
        if (count > offset) {
            for (int i = count; i > offset; ) {
                container.removeViewAt(--i);
            }
        }
    }

    /**
     * Only stores the day; bindDay must run to redraw.
     */
    public void setDay(DateInfo dateInfo) {
        this.dateInfo = dateInfo;
    }

    public DateInfo getDay() {
        return dateInfo;
    }

    public void onOrientationChanged() {
        // Does nothing unless landscapeMode has changed since this cell last sized itself;
        // dayCellTextWidth is shared, so the first cell to react updates it for all cells.
        if (lastLandscape == landscapeMode) return;
        lastLandscape = landscapeMode;

        /* update pixel width for cell day */
        dayCellTextWidth = (ScreenMetrics.getDisplayWidth(resources) / 7f) - cutTextGapSize;

        applyTextSizes();
    }

    /**
     * Takes effect on the next bindDay, and only while useTagBackground is off.
     */
    public void setSelectedFlag(final boolean selected) {
        this.selected = selected;
    }

    /**
     * apply text sizes for day cell based on current display mode
     */
    public void applyTextSizes() {
        // Sizes the fixed views and the text of every existing memo row for the orientation held
        // in lastLandscape, not the shared flag. Portrait narrows the detail text by
        // detailTextScaleX in inline mode only, while landscape always uses a scale of 1.
        float detailSize;
        if (lastLandscape) {
            container.setMinimumHeight(minDayCellHeightLandscape);

            // Only the normal layout has a header LinearLayout whose height follows orientation.
            if (innerLayout != null) {
                final ViewGroup.LayoutParams layoutParams = innerLayout.getLayoutParams();
                layoutParams.height = dayHeaderHeightLandscape;
            }
            solarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSolarTextSizeLandscape);
            lunarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentLunarTextSizeLandscape);

            detailSize = currentDetailTextSizeLandscape;
            detailView.setTextScaleX(1f);
        } else {
            container.setMinimumHeight(minDayCellHeight);

            if (innerLayout != null) {
                final ViewGroup.LayoutParams layoutParams = innerLayout.getLayoutParams();
                layoutParams.height = dayHeaderHeight;
            }
            solarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentSolarTextSize);
            lunarView.setTextSize(TypedValue.COMPLEX_UNIT_PX, currentLunarTextSize);

            detailSize = currentDetailTextSize;
            detailView.setTextScaleX(showSchedulesInline ? detailTextScaleX : 1f);
        }

        detailView.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);

        // Memo rows are reached by the same path bindScheduleCell uses, header child 1, so their
        // text matches the detail size.
        final int count = container.getChildCount();
        if (scheduleStartIndex < count) {
            for (int f = scheduleStartIndex; f < count; f++) {
                ((TextView) (((LinearLayout) ((LinearLayout) container.getChildAt(f)).getChildAt(0)).getChildAt(1)))
                        .setTextSize(TypedValue.COMPLEX_UNIT_PX, detailSize);
            }
        }

        // Fetched again so that ellipsizing in bindDay measures with the new text size.
        paint = detailView.getPaint();
    }
}
