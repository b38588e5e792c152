/*
 * Hands each list request intent, including its widget id and data, to a new
 * AllTodayWidgetFactory.
 */
package com.valdarex.hlc.svc.etc.widget;

import app.widget.AllTodayWidgetFactory;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class HlcAllTodayWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new AllTodayWidgetFactory(getApplicationContext(), intent);
    }
}
