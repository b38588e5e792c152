/*
 * Copies four style resource ids from R into public constants; each is an id that a theme or view
 * must apply, not a style object.
 */
package app.calendar;

import com.valdarex.hlc.R;

/** The app's style resource ids, as R (written by aapt) numbers them. */
public final class StyleRes {
    private StyleRes() {
    }

    public static final int FontNanumGothic = R.style.FontNanumGothic;
    public static final int FontNanumMyeongjo = R.style.FontNanumMyeongjo;
    public static final int FontScDream = R.style.FontScDream;
    public static final int ThemeDialogTransparent = R.style.ThemeDialogTransparent;
}
