package com.solvevik.keepnotexperia.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Defaults to 0 when the extra is absent. ListProvider receives the whole intent anyway.
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        return (new ListProvider(this.getApplicationContext(), intent));
    }
}
