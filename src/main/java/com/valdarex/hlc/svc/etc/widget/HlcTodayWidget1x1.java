/*
 * A today-only 1x1 calendar widget: before each update it sets the inherited fields to TODAY mode
 * and the 1x1 layout, then leaves all rendering to HlcDateWidget.
 */
package com.valdarex.hlc.svc.etc.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.calendar.LayoutIds;

/**
 * 달력 위젯 (1x1)
 * 오늘
 */
public final class HlcTodayWidget1x1 extends HlcDateWidget {

    @Override
    public void onUpdate(Context context,
                         AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {

        mode = DisplayMode.TODAY;
        layoutId = LayoutIds.widget_today1x1;
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
