/*
 * Overrides HlcMonthCalendarWidget's layout getters to return the 4x4 month layout and the day4
 * cell layout.
 */
package com.valdarex.hlc.svc.etc.widget;

import app.calendar.LayoutIds;

public final class HlcMonthCalendarWidget4x4 extends HlcMonthCalendarWidget {

    @Override
    protected int getDayLayout() {
        return LayoutIds.widget_month_calendar_day4;
    }
    @Override
    protected int getMonthLayout() {
        return LayoutIds.widget_month_calendar4x4;
    }

}
