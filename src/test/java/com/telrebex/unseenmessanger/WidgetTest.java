/*
 * Checks the home-screen widget. A widget made from WidgetProvider must hold a ListView, and the
 * remote-views factory behind that list must count and render the conversations the notification
 * listener captured. The factory is reached through the service's binder, as a widget host would,
 * and onDataSetChanged is called before each count so it reloads the stored data. Two posts made
 * through CaptureTest.post must then give two rows, with the post made with 2L as row 0.
 */
package com.telrebex.unseenmessanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.telrebex.unseenmessanger.services.HandleNotificationSix;
import com.telrebex.unseenmessanger.widgets.WidgetProvider;
import com.telrebex.unseenmessanger.widgets.WidgetRemoteViewsService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    @Test
    public void widgetListsTheStoredConversations() throws Exception {
        Application app = TestApps.startWithTwoApps();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget);
        assertTrue(shadowOf(manager).getViewFor(widgetId).findViewById(R.id.widget_list) instanceof ListView);

        Intent intent = new Intent(app, WidgetRemoteViewsService.class);
        WidgetRemoteViewsService service = Robolectric.buildService(WidgetRemoteViewsService.class, intent).create().get();
        // Wraps the binder from onBind in the factory interface a widget host uses.
        IRemoteViewsFactory rows = IRemoteViewsFactory.Stub.asInterface(service.onBind(intent));
        rows.onDataSetChanged();
        // Nothing has been captured yet on a fresh start.
        assertEquals(0, rows.getCount());

        HandleNotificationSix listener = Robolectric.buildService(HandleNotificationSix.class).create().get();
        CaptureTest.post(listener, TestApps.WHATSAPP, "Sam", "hi", 1L);
        CaptureTest.post(listener, TestApps.MESSENGER, "Team", "Ann: hello", 2L);
        rows.onDataSetChanged();
        assertEquals(2, rows.getCount());
        // apply inflates the remote views into real views so their texts can be read. The
        // Messenger text "Ann: hello" is expected to render as "Ann : hello".
        assertEquals(List.of("Team", "Ann : hello"), TestApps.texts(rows.getViewAt(0).apply(app, new FrameLayout(app))));
        assertEquals(List.of("Sam", "hi"), TestApps.texts(rows.getViewAt(1).apply(app, new FrameLayout(app))));
    }
}
