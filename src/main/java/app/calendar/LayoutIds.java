package app.calendar;

import com.valdarex.hlc.R;

/** The app's layout resource ids, as R (written by aapt) numbers them. */
public final class LayoutIds {
    private LayoutIds() {
    }

    public static final int md_simplelist_item = R.layout.md_simplelist_item;
}
