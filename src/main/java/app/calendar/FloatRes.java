/*
 * Copies one dimension resource id from R into a public constant of this package.
 */
package app.calendar;

import com.valdarex.hlc.R;

/** The app's dimen resource ids, as R (written by aapt) numbers them. */
public final class FloatRes {
    private FloatRes() {
    }

    public static final int monthCalendarDayCellDetailTextscaleX = R.dimen.monthCalendarDayCellDetailTextscaleX;
}
