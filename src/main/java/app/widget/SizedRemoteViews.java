/*
 * Wraps the size-mapped RemoteViews constructor so callers can build a responsive widget layout in
 * one static call.
 */
package app.widget;

import android.util.SizeF;
import android.widget.RemoteViews;

import java.util.Map;

/**
 * RemoteViews that the widget host picks by the widget's size (Android 12, API 31, and later):
 * each entry maps the smallest size in dp at which its views are shown.
 */
public final class SizedRemoteViews {

    private SizedRemoteViews() {
    }

    public static RemoteViews create(Map<SizeF, RemoteViews> viewsBySize) {
        // This constructor exists only from API 31, so callers must check the version first.
        return new RemoteViews(viewsBySize);
    }
}
