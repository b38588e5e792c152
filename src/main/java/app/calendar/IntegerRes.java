/*
 * Copies eight integer resource ids from R into public constants. Each constant is an id to
 * resolve through the app's resources, not the integer value itself, so reading a width or height
 * needs a resources lookup with it.
 */
package app.calendar;

import com.valdarex.hlc.R;

/** The app's integer resource ids, as R (written by aapt) numbers them. */
public final class IntegerRes {
    private IntegerRes() {
    }

    /**
     * Width and height ids come in pairs, one pair per widget size: 1x1, 2x2 and 3x3.
     */
    public static final int todaySqurewidget1x1Height = R.integer.todaySqurewidget1x1Height;
    public static final int todaySqurewidget1x1Width = R.integer.todaySqurewidget1x1Width;
    public static final int todaySqurewidget2x2Height = R.integer.todaySqurewidget2x2Height;
    public static final int todaySqurewidget2x2Width = R.integer.todaySqurewidget2x2Width;
    public static final int todaySqurewidget3x3Height = R.integer.todaySqurewidget3x3Height;
    public static final int todaySqurewidget3x3Width = R.integer.todaySqurewidget3x3Width;
    /**
     * Landscape and portrait variants of one text size id.
     */
    public static final int yearlyCalendarTitLandscapeTextSize = R.integer.yearlyCalendarTitLandscapeTextSize;
    public static final int yearlyCalendarTitPortraitTextSize = R.integer.yearlyCalendarTitPortraitTextSize;
}
