/*
 * Builds the home-screen widget each time the system asks for an update. For every widget id it
 * creates views from the widget layout and binds the widget's list to WidgetService as its remote
 * adapter. It shows the empty view whenever the list has no items and sets a click template that
 * opens Edit with a custom action. The manager then pushes those views to that widget.
 */
package com.solvevik.keepnotexperia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.solvevik.keepnotexperia.Edit;
import com.solvevik.keepnotexperia.R;

public class WidgetHandler extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        // Every widget id is built and updated.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews updateViews = updateWidgetListView(context, appWidgetId);

            appWidgetManager.updateAppWidget(appWidgetId, updateViews);
        }
    }


    public RemoteViews updateWidgetListView(Context context, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        //service that supplies the list items for the widget
        Intent serviceIntent = new Intent(context, WidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The intent's own URI is set as its data so intents for different widget ids compare as
        // different; extras are ignored when intents are compared, so without this every widget
        // could share one adapter binding.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        // The list's rows come from the factory that WidgetService returns for this intent.
        remoteViews.setRemoteAdapter(appWidgetId, R.id.listViewWidget, serviceIntent);

        remoteViews.setEmptyView(R.id.listViewWidget, R.id.empty_view);

        //Launch app launch on clicking on list item
        Intent appIntent = new Intent(context, Edit.class);
        appIntent.setAction("keepnote.action.SHOW_NOTE");
        appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only a template: a list row launches Edit only if it supplies a fill-in intent, which is
        // merged into this one when clicked.
        PendingIntent appPendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setPendingIntentTemplate(R.id.listViewWidget, appPendingIntent);

        return remoteViews;
    }
}
