/*
 * Tracks home-screen widget providers by class name and redraws them by broadcast. Providers call
 * setWidgetEnabled or setActive as their instances come and go. Each update alias runs update,
 * which finds this package's receivers for each update action. It sends the action to each
 * receiver that is recorded or has placed instances. getWidgetSize and getWidgetTextSize are
 * separate helpers for sizing a widget's views.
 */
package app.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import app.calendar.ResourceIds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Knows which home-screen widgets are in use and redraws them when the app's events, settings or
 * look change. Each widget provider reports here when its first instance is placed, on each
 * update and when its last instance is removed; a redraw sends the update action each provider
 * declares in the manifest to the providers in use only.
 */
public final class WidgetUpdater {

    /** The update actions the widget providers listen for, one per kind of widget. */
    private static final int[] UPDATE_ACTIONS = {
            ResourceIds.widgetMonthCalendarActionUpdate, ResourceIds.widgetDayActionUpdate,
            ResourceIds.widgetDateSqaureActionUpdate, ResourceIds.widgetTodaySqaureActionUpdate };

    /** Class names of the providers that have instances. */
    private static final Set<String> enabledWidgets = new HashSet<>();

    private WidgetUpdater() {
    }

    public static void setWidgetEnabled(Class<?> widgetClass, boolean enabled) {
        // The set is static and shared by all callers, so every read and write, including the one
        // in update, locks on it.
        synchronized (enabledWidgets) {
            if (enabled) {
                enabledWidgets.add(widgetClass.getName());
            } else {
                enabledWidgets.remove(widgetClass.getName());
            }
        }
    }

    /**
     * Another name for setWidgetEnabled, with the same effect.
     */
    public static void setActive(Class<?> widgetClass, boolean active) {
        setWidgetEnabled(widgetClass, active);
    }

    /**
     * Sends each provider in use its update action, so every widget redraws from the current data.
     * A provider counts as in use when it reported so or when the widget host holds instances of it
     * (which covers a process started after the widgets were placed).
     */
    public static void update(Context context) {
        // Prefers the application context so the lookups and broadcasts do not depend on the
        // caller's context; the given context is used when there is none.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final AppWidgetManager manager = AppWidgetManager.getInstance(appContext);
        for (int actionId : UPDATE_ACTIONS) {
            final String action = appContext.getString(actionId);
            // Limiting the query to this package means only the app's own receivers are found,
            // even if other apps declare the same action.
            final Intent query = new Intent(action).setPackage(appContext.getPackageName());
            final List<ResolveInfo> receivers = appContext.getPackageManager().queryBroadcastReceivers(query, 0);
            for (ResolveInfo receiver : receivers) {
                final ComponentName provider = new ComponentName(receiver.activityInfo.packageName, receiver.activityInfo.name);
                final boolean enabled;
                synchronized (enabledWidgets) {
                    enabled = enabledWidgets.contains(provider.getClassName());
                }
                // The host's instance count covers providers placed before this process started,
                // which have not reported since; with no manager only the recorded set decides.
                if (enabled || (manager != null && manager.getAppWidgetIds(provider).length > 0)) {
                    // Naming the component delivers the action to this provider alone, not to
                    // every receiver of the action.
                    appContext.sendBroadcast(new Intent(action).setComponent(provider));
                }
            }
        }
    }

    /**
     * updateWidgets, updateAll, refreshCalendar and refreshAppearance all run the same full
     * redraw; none limits it to one kind of widget.
     */
    public static void updateWidgets(Context context) {
        update(context);
    }

    public static void updateAll(Context context) {
        update(context);
    }

    public static void refreshCalendar(Context context) {
        update(context);
    }

    public static void refreshAppearance(Context context) {
        update(context);
    }

    /**
     * The widget's size as the host shows it now: {width px, height px, width dp, height dp}. The
     * host's options give the size in dp (portrait: minimum width and maximum height; landscape:
     * maximum width and minimum height); without them the provider's minimum size is used.
     */
    public static int[] getWidgetSize(Context context, AppWidgetManager manager, int widgetId) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        final Bundle options = manager.getAppWidgetOptions(widgetId);
        final boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Zero marks a missing size, and Bundle.getInt gives 0 for an absent key, so the fallback
        // below also runs when the options lack these entries.
        int widthDp = 0, heightDp = 0;
        if (options != null) {
            widthDp = options.getInt(landscape ? AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH : AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            heightDp = options.getInt(landscape ? AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT : AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        }
        // If either side is missing, both are replaced by the provider's minimum; with no provider
        // info the result stays all zeros.
        if (widthDp <= 0 || heightDp <= 0) {
            final AppWidgetProviderInfo info = manager.getAppWidgetInfo(widgetId);
            if (info != null) {
                // The provider info holds its sizes in pixels.
                widthDp = Math.round(info.minWidth / metrics.density);
                heightDp = Math.round(info.minHeight / metrics.density);
            }
        }
        // Example at density 2: a portrait widget with minimum width 180 dp and maximum height 220
        // dp gives {360, 440, 180, 220}.
        return new int[] { Math.round(widthDp * metrics.density), Math.round(heightDp * metrics.density), widthDp, heightDp };
    }

    /** A text size in dp that fills about half of the widget's shorter side. */
    public static int getWidgetTextSize(Context context, AppWidgetManager manager, int widgetId) {
        final int[] size = getWidgetSize(context, manager, widgetId);
        // Integer division: for 180 by 220 dp the text size is 90.
        return Math.min(size[2], size[3]) / 2;
    }
}
