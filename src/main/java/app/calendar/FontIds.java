/*
 * Copies six font resource ids from R into public constants, so other code reads them through this
 * holder.
 */
package app.calendar;

import com.valdarex.hlc.R;

/** The app's font resource ids, as R (written by aapt) numbers them. */
public final class FontIds {
    /**
     * Private, so the class is never instantiated; it only holds constants.
     */
    private FontIds() {
    }

    public static final int nanumgothic = R.font.nanumgothic;
    public static final int nanumgothicbold = R.font.nanumgothicbold;
    public static final int nanummyeongjo = R.font.nanummyeongjo;
    public static final int nanummyeongjobold = R.font.nanummyeongjobold;
    public static final int scdream4 = R.font.scdream4;
    public static final int scdream5 = R.font.scdream5;
}
