/*
 * Collects the app's dimension resource ids under one class, each constant an alias of the R.dimen
 * field with the same name. They are ids, not sizes. A caller gets the actual value through
 * Resources.getDimension or getDimensionPixelSize, which apply the screen density and the resource
 * qualifiers of the current configuration.
 */
package app.calendar;

import com.valdarex.hlc.R;

/** The app's dimen resource ids, as R (written by aapt) numbers them. */
public final class DimenRes {
    /**
     * Only constants live here; the private constructor keeps the class from being instantiated.
     */
    private DimenRes() {
    }

    /**
     * Ids are assigned when the app is built and can differ from one build to the next. Store the
     * resource name or the resolved size, never the id number, in preferences or saved state.
     */
    public static final int apenAddImgMinHeight = R.dimen.apenAddImgMinHeight;
    public static final int apenAddImgMinWidth = R.dimen.apenAddImgMinWidth;
    public static final int apenColorCircleSelectedWH = R.dimen.apenColorCircleSelectedWH;
    public static final int apenColorCircleWH = R.dimen.apenColorCircleWH;
    public static final int apenPenSizeSelectedWH = R.dimen.apenPenSizeSelectedWH;
    public static final int apenScrollBarWidth = R.dimen.apenScrollBarWidth;
    public static final int apenTooltipDefaultHeight = R.dimen.apenTooltipDefaultHeight;
    public static final int apenTooltipDefaultWidth = R.dimen.apenTooltipDefaultWidth;
    public static final int apenTooltipHolderInnerSize = R.dimen.apenTooltipHolderInnerSize;
    public static final int apenTooltipHolderSize = R.dimen.apenTooltipHolderSize;
    public static final int apenTooltipTxtSizeBig = R.dimen.apenTooltipTxtSizeBig;
    public static final int apenTooltipTxtSizeNormal = R.dimen.apenTooltipTxtSizeNormal;
    public static final int apenTooltipTxtSizeSmall = R.dimen.apenTooltipTxtSizeSmall;
    public static final int colorPickCellMarginRight = R.dimen.colorPickCellMarginRight;
    public static final int colorPickCellWidthHeight = R.dimen.colorPickCellWidthHeight;
    /**
     * Adding a constant needs a dimen resource of the same name; otherwise R.dimen has no such
     * field and this class does not compile. Each right-hand side must match the resource's
     * spelling letter for letter.
     */
    public static final int cropperMinimumSize = R.dimen.cropperMinimumSize;
    public static final int datepicker_keypad_cy = R.dimen.datepicker_keypad_cy;
    public static final int dayInfoIconWH = R.dimen.dayInfoIconWH;
    public static final int dayScheduleColorWidthHeight = R.dimen.dayScheduleColorWidthHeight;
    public static final int dayWidgetMiniCalendarHeight = R.dimen.dayWidgetMiniCalendarHeight;
    public static final int frgmnt_eventlist_tabsort_horz_padding = R.dimen.frgmnt_eventlist_tabsort_horz_padding;
    public static final int imageEditThumbSize = R.dimen.imageEditThumbSize;
    public static final int imageViewPagerIndexTextSize = R.dimen.imageViewPagerIndexTextSize;
    /**
     * getDimension already returns pixels, while TextView.setTextSize(float) reads its argument as
     * sp. So a text size from one of these ids has to be set with TypedValue.COMPLEX_UNIT_PX, or
     * it is scaled twice.
     */
    public static final int minicalendar_textsize = R.dimen.minicalendar_textsize;
    /**
     * Portrait and landscape values come as separate ids, such as this one and its Landscape twin.
     * Nothing in this class picks between them, so the caller chooses by orientation.
     */
    public static final int monthCalendarDayCellDetailTextsize = R.dimen.monthCalendarDayCellDetailTextsize;
    public static final int monthCalendarDayCellDetailTextsizeLandscape = R.dimen.monthCalendarDayCellDetailTextsizeLandscape;
    public static final int monthCalendarDayCellEmotIconWidthHeight = R.dimen.monthCalendarDayCellEmotIconWidthHeight;
    public static final int monthCalendarDayCellHeaderHeight = R.dimen.monthCalendarDayCellHeaderHeight;
    public static final int monthCalendarDayCellHeaderHeightLandscape = R.dimen.monthCalendarDayCellHeaderHeightLandscape;
    public static final int monthCalendarDayCellIconBigWidthHeight = R.dimen.monthCalendarDayCellIconBigWidthHeight;
    public static final int monthCalendarDayCellIconWidthHeight = R.dimen.monthCalendarDayCellIconWidthHeight;
    public static final int monthCalendarDayCellLunarBigTextsize = R.dimen.monthCalendarDayCellLunarBigTextsize;
    public static final int monthCalendarDayCellLunarBigTextsizeLandscape = R.dimen.monthCalendarDayCellLunarBigTextsizeLandscape;
    public static final int monthCalendarDayCellLunarTextsize = R.dimen.monthCalendarDayCellLunarTextsize;
    public static final int monthCalendarDayCellLunarTextsizeLandscape = R.dimen.monthCalendarDayCellLunarTextsizeLandscape;
    public static final int monthCalendarDayCellMoonBigWidthHeight = R.dimen.monthCalendarDayCellMoonBigWidthHeight;
    public static final int monthCalendarDayCellMoonWidthHeight = R.dimen.monthCalendarDayCellMoonWidthHeight;
    public static final int monthCalendarDayCellPenMemoHeight = R.dimen.monthCalendarDayCellPenMemoHeight;
    public static final int monthCalendarDayCellSolarBigTextsize = R.dimen.monthCalendarDayCellSolarBigTextsize;
    public static final int monthCalendarDayCellSolarBigTextsizeLandsacape = R.dimen.monthCalendarDayCellSolarBigTextsizeLandsacape;
    public static final int monthCalendarDayCellSolarTextsize = R.dimen.monthCalendarDayCellSolarTextsize;
    public static final int monthCalendarDayCellSolarTextsizeLandsacape = R.dimen.monthCalendarDayCellSolarTextsizeLandsacape;
    public static final int monthCalendarDayCellUserEventTextsize = R.dimen.monthCalendarDayCellUserEventTextsize;
    public static final int monthCalendarDayCellZodiacBigWidthHeight = R.dimen.monthCalendarDayCellZodiacBigWidthHeight;
    public static final int monthCalendarDayCellZodiacWidthHeight = R.dimen.monthCalendarDayCellZodiacWidthHeight;
    public static final int monthCalendarDayOfWeekHeight = R.dimen.monthCalendarDayOfWeekHeight;
    public static final int monthCalendarTitleBigTextsize = R.dimen.monthCalendarTitleBigTextsize;
    public static final int monthCalendarTitleBigTextsizeLandscape = R.dimen.monthCalendarTitleBigTextsizeLandscape;
    public static final int monthCalendarTitleTextsize = R.dimen.monthCalendarTitleTextsize;
    public static final int monthCalendarTitleTextsizeLandscape = R.dimen.monthCalendarTitleTextsizeLandscape;
    /**
     * getDimensionPixelSize rounds to whole pixels and keeps a non-zero value at one pixel or
     * more, while getDimensionPixelOffset truncates. Use the one that matches how the size is
     * drawn.
     */
    public static final int monthlyCalCutTextGapSize = R.dimen.monthlyCalCutTextGapSize;
    public static final int monthlyCalDayCellMinHeight = R.dimen.monthlyCalDayCellMinHeight;
    public static final int monthlyCalDayCellMinHeightLandscape = R.dimen.monthlyCalDayCellMinHeightLandscape;
    public static final int monthlyCalMonthBgTextSize = R.dimen.monthlyCalMonthBgTextSize;
    public static final int monthlyCalMonthBgTextSizeLandscape = R.dimen.monthlyCalMonthBgTextSizeLandscape;
    public static final int oneline_tablecell_title_width = R.dimen.oneline_tablecell_title_width;
    public static final int photoPickItemThumbSize = R.dimen.photoPickItemThumbSize;
    public static final int reorder_list_dragging_rect_stroke_width = R.dimen.reorder_list_dragging_rect_stroke_width;
    public static final int takePhotoThumbSize = R.dimen.takePhotoThumbSize;
    public static final int userEventTagPaddingVert = R.dimen.userEventTagPaddingVert;
    public static final int viewpager_indicator_bar_cy = R.dimen.viewpager_indicator_bar_cy;
    /**
     * An id stays the same in every configuration; only the value it resolves to changes. A size
     * read once and cached must be read again after a configuration change.
     */
    public static final int widgetMonthCalendarCtntTxtSize = R.dimen.widgetMonthCalendarCtntTxtSize;
    public static final int widgetMonthCalendarDayOfWeekTxtSize = R.dimen.widgetMonthCalendarDayOfWeekTxtSize;
    public static final int widgetMonthCalendarHeaderTxtSize = R.dimen.widgetMonthCalendarHeaderTxtSize;
    public static final int widgetMonthCalendarLunarTxtSizeEx = R.dimen.widgetMonthCalendarLunarTxtSizeEx;
    public static final int widgetMonthCalendarSolarTxtSize = R.dimen.widgetMonthCalendarSolarTxtSize;
    /**
     * Another portrait and landscape pair, resolved on its own like the pairs above.
     */
    public static final int yearlyCalendarLandscapeTextSize = R.dimen.yearlyCalendarLandscapeTextSize;
    public static final int yearlyCalendarPortraitTextSize = R.dimen.yearlyCalendarPortraitTextSize;
}
