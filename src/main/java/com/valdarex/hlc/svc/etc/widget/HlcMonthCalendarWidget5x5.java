/*
 * Overrides HlcMonthCalendarWidget's layout getters to return the widget_month_calendar5 month
 * layout and the day5 cell layout.
 */
package com.valdarex.hlc.svc.etc.widget;

import app.calendar.LayoutIds;

public final class HlcMonthCalendarWidget5x5 extends HlcMonthCalendarWidget {

    @Override
    protected int getDayLayout() {
        return LayoutIds.widget_month_calendar_day5;
    }
    @Override
    protected int getMonthLayout() {
        return LayoutIds.widget_month_calendar5;
    }

}
