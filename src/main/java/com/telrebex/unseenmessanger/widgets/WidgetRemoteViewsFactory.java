/*
 * Supplies the widget's list rows from MessageDatabase. onDataSetChanged replaces the cached
 * conversation list, and getCount, getViewAt and getItemId read that cache by position. The list
 * starts empty, so the widget shows its empty view until the first load.
 */
package com.telrebex.unseenmessanger.widgets;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.telrebex.unseenmessanger.R;
import com.telrebex.unseenmessanger.adapter.MessageDatabase;
import com.telrebex.unseenmessanger.model.Message;
import com.telrebex.unseenmessanger.utility.AppController;

import java.util.ArrayList;

/**
 * The widget's rows: one per stored conversation of every app, as the all tab lists them.
 */
public class WidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private MessageDatabase database;
    private ArrayList<Message> conversations = new ArrayList<>();

    public WidgetRemoteViewsFactory(Context context, Intent intent) {
        this.context = context;
        database = new MessageDatabase(context);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
        // Each refresh swaps in a new list rather than editing the old one, so any row position
        // asked for afterwards indexes the new list.
        conversations = database.getMessagesByApp(AppController.AppType.All.ordinal());
    }

    @Override
    public void onDestroy() {
        // Frees the cached rows when the framework tears the factory down.
        conversations.clear();
    }

    @Override
    public int getCount() {
        return conversations.size();
    }

    /**
     * Group rows show the group as title and "Sender : text", like NotificationAdapter.
     */
    @Override
    public RemoteViews getViewAt(int position) {
        Message conversation = conversations.get(position);
        RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.widget_row);
        if (conversation.getType() == 1) {
            row.setTextViewText(R.id.widget_row_title, conversation.getGroupName());
            row.setTextViewText(R.id.widget_row_message, conversation.getTitle() + " : " + conversation.getMessage());
        } else {
            row.setTextViewText(R.id.widget_row_title, conversation.getTitle());
            row.setTextViewText(R.id.widget_row_message, conversation.getMessage());
        }
        return row;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the widget host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The ids come from database rows, which is what lets the hasStableIds promise below hold
        // across refreshes.
        return conversations.get(position).getId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
