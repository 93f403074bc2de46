/*
 * Points every placed widget's list at WidgetRemoteViewsService, then asks the framework to reload
 * the rows.
 */
package com.telrebex.unseenmessanger.widgets;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.telrebex.unseenmessanger.R;

/**
 * Home-screen widget: its list is filled by WidgetRemoteViewsService.
 */
public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
            views.setRemoteAdapter(R.id.widget_list, new Intent(context, WidgetRemoteViewsService.class));
            // The empty view replaces the list whenever the factory reports zero rows.
            views.setEmptyView(R.id.widget_list, R.id.widget_empty);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        // Called once for all ids after the loop. This makes each widget's factory run
        // onDataSetChanged and read the database again.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.widget_list);
    }
}
