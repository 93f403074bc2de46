/*
 * Gives the widget host a factory that builds item views from the intent binding this service.
 */
package com.telrebex.unseenmessanger.widgets;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // Passes the application context rather than the service's own context.
        return new WidgetRemoteViewsFactory(getApplicationContext(), intent);
    }
}
