/*
 * Date widget showing month.day and the underlined day of year. Each update sets mode DAYOFYEAR
 * and its 1x1 layout, which HlcDateWidget.onUpdate needs, before delegating.
 */
package com.valdarex.hlc.svc.etc.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import app.calendar.LayoutIds;

public final class HlcDayOfYearWidget1x1 extends HlcDateWidget {

    ///////////////////////////////////////////////////////////////////////////////////////
    // 오늘 날짜 관련 메소드 구현 : 생명주기
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // 인스턴스 구성...
        this.mode = DisplayMode.DAYOFYEAR;
        this.layoutId = LayoutIds.widget_dayofyesr1x1;

        // 상위 클래스 처리...
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
