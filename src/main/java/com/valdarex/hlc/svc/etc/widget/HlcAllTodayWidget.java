/*
 * Drives a list-style app widget. On each update it binds every widget instance's list view to
 * HlcAllTodayWidgetService, keyed by widget id. It also sets a click template that opens the intro
 * activity with today's date as extras. Updates run on ACTION_APPWIDGET_UPDATE or on any action
 * starting with the widgetDayActionUpdate string, and then every instance of the runtime class is
 * redrawn. onEnabled and onDisabled report the class's enabled state to WidgetUpdater. onEnabled
 * first initialises PrefsUtils if it has no preferences yet.
 */
package com.valdarex.hlc.svc.etc.widget;

import app.widget.WidgetUpdater;

import app.helper.FragmentUtils;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import app.util.AppIntents;
import app.util.LocaleUtils;
import app.util.PrefsUtils;

import java.util.Calendar;

import app.calendar.ViewIds;
import app.calendar.LayoutIds;
import app.calendar.ResourceIds;

public class HlcAllTodayWidget extends AppWidgetProvider {

    ///////////////////////////////////////////////////////////////////////////////////////
    // AppWidgetProvider 생명주기
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // 모든 App Widget이 삭제된 경우이므로 false를 전달한다.
        WidgetUpdater.setWidgetEnabled(this.getClass(), false);
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // 기본 설정(Preferences)이 초기화되지 않았다면... 기본 설정(Preferences)을 초기화한다.
        if (PrefsUtils.getPrefs() == null) { // 기본 설정이 초기화되지 않았다면
            // getApplicationContext can return null, so the receiver's own context is the
            // fallback.
            Context appContext = context.getApplicationContext();
            PrefsUtils.init( (appContext != null)? appContext : context );
        }

        // 첫번째 App Widget이 설치된 경우 만이기 때문에 확실히... true를 콜 한다.
        WidgetUpdater.setWidgetEnabled(this.getClass(), true);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final String action = intent.getAction();

        // Matching by prefix means any action that begins with the widgetDayActionUpdate string
        // triggers a refresh. A null action is ignored.
        if (action!=null && (action.startsWith(context.getString(ResourceIds.widgetDayActionUpdate)) ||
                action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))) {
            // 명시적으로 업데이트를 요청할 경우
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // getClass() is the runtime class, so a subclass such as HlcDayWidget4x4 refreshes
            // only its own instances.
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, getClass()));
            this.onUpdate(context, appWidgetManager, ids);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Calendar cal = LocaleUtils.getCalendar();
        // Calendar.MONTH is zero-based, so March gives 2 and month becomes 3.
        int year = cal.get(Calendar.YEAR),
                month = cal.get(Calendar.MONTH)+1,
                day = cal.get(Calendar.DAY_OF_MONTH);
        Intent mainIntent = new Intent(context, AppIntents.loadAppClass(context.getString(ResourceIds._svc_main_HlcIntroActivity)));
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // One intent, built once, serves every widget instance. The opaque keys carry the value 4
        // and today's year, month and day.
        mainIntent.putExtra("71105111087", 4);
        mainIntent.putExtra("991640721", year);
        mainIntent.putExtra("991640722", month);
        mainIntent.putExtra("991640723", day);

        // 모든 App Widget에 대한 처리...
        for (int appWidgetId : appWidgetIds) {
            Intent serviceIntent = new Intent(context, HlcAllTodayWidgetService.class);
            serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // Intent equality ignores extras. Writing the intent's own URI into its data makes
            // each widget id's service intent distinct, which keeps RemoteViewsService from
            // sharing one factory across widgets.
            serviceIntent.setData( Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)) );

            // AppWidget에 대한 RemoteViews 준비
            RemoteViews widgetViews = new RemoteViews(
                    context.getPackageName(), LayoutIds.widget_all_today_list
            );

            // 리스트에 위젯 서비스 설정
            widgetViews.setRemoteAdapter(ViewIds.lstAllTodayList, serviceIntent);

            // 템플릿 아이템에 인텐트 설정
            widgetViews.setPendingIntentTemplate(ViewIds.lstAllTodayList,
                    PendingIntent.getActivity(context, FragmentUtils.nextRequestCode(context), mainIntent,
                            android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S?
                                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE :
                                    PendingIntent.FLAG_UPDATE_CURRENT));

            // The template PendingIntent adds FLAG_IMMUTABLE from Android 12 (S), where a
            // mutability flag must be given. FLAG_UPDATE_CURRENT makes an existing matching
            // PendingIntent take the new extras.
            appWidgetManager.updateAppWidget(appWidgetId, widgetViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
