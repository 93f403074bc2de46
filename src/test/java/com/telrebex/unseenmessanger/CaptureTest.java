/*
 * Drives HandleNotificationSix directly. Each test creates the service, calls onListenerConnected
 * by hand and feeds it StatusBarNotification objects, then checks what MessageDatabase stored and
 * what came out as a local broadcast. The receiver is registered before the listener exists, so
 * every message it sends is caught. post and groupColours are static because ConversationTest
 * reuses them to fill the database and to read saved member colours.
 */
package com.telrebex.unseenmessanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;

import com.telrebex.unseenmessanger.adapter.MessageDatabase;
import com.telrebex.unseenmessanger.model.Message;
import com.telrebex.unseenmessanger.services.HandleNotificationSix;
import com.telrebex.unseenmessanger.services.NotificationHandleService;
import com.telrebex.unseenmessanger.utility.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The listener as the system runs it: connected, then notifications posted from chat apps. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    /**
     * The appId values the listener stores for the two test packages, used when querying
     * MessageDatabase.
     */
    static final int WHATSAPP_INDEX = 1;
    static final int MESSENGER_INDEX = 3;

    private Application app;
    private ServiceController<HandleNotificationSix> controller;
    private HandleNotificationSix listener;
    private MessageDatabase database;
    /**
     * Collects the Message extra of every local broadcast, in arrival order.
     */
    private final List<Message> broadcast = new ArrayList<>();

    @Before
    public void connectListener() {
        app = TestApps.startWithTwoApps();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast.add((Message) intent.getSerializableExtra("com.telrebex.unseenmessanger.model"));
            }
        }, new IntentFilter("com.telrebex.unseenmessanger.model"));
        // Only create is run here; the connection callback is invoked by hand two lines below.
        controller = Robolectric.buildService(HandleNotificationSix.class).create();
        listener = controller.get();
        listener.onListenerConnected();
        database = new MessageDatabase(app);
    }

    /** Posts a notification as the system hands it to the listener. */
    static void post(HandleNotificationSix listener, String packageName, String title, String text, long when) {
        post(listener, packageName, new Notification.Builder(listener).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle(title).setContentText(text).setWhen(when).build());
    }

    static void post(HandleNotificationSix listener, String packageName, Notification notification) {
        // Every post uses notification id 1 and a null tag, and takes its post time from the
        // notification's when. Equal when values therefore give equal post times.
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 10001, 0,
                notification, Process.myUserHandle(), null, notification.when));
        // Local broadcasts are delivered through the main looper, so idling here lets the receiver
        // run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colours saved for a member of a group, newest first. */
    static List<Integer> groupColours(Context context, String group, String member) {
        // Opens the app's own database file by name; flag 0 is SQLiteDatabase.OPEN_READWRITE.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("messanger_db").getPath(), null, 0);
        // Rows with a higher _id were inserted later, so the list runs newest first.
        Cursor cursor = db.rawQuery("SELECT _color FROM groupHistory WHERE _group_name = ? AND _member_name = ? ORDER BY _id DESC",
                new String[]{group, member});
        List<Integer> colours = new ArrayList<>();
        while (cursor.moveToNext()) {
            colours.add(cursor.getInt(0));
        }
        cursor.close();
        db.close();
        return colours;
    }

    @Test
    public void oneToOneMessageIsStoredUnreadAndBroadcast() {
        post(listener, TestApps.WHATSAPP, "Sam", "See you at six", 1000L);

        // For a one-to-one chat, the group name argument is the sender's title and the type is 0.
        List<Message> stored = database.findMessages("Sam", 0, WHATSAPP_INDEX);
        assertEquals(1, stored.size());
        Message message = stored.get(0);
        assertEquals("See you at six", message.getMessage());
        assertEquals("Sam", message.getGroupName());
        // A new message arrives unread, and exactly one broadcast goes out carrying the stored
        // row's id and app.
        assertEquals(1, message.getStatus());
        assertEquals(1, broadcast.size());
        assertEquals(message.getId(), broadcast.get(0).getId());
        assertEquals(WHATSAPP_INDEX, broadcast.get(0).getAppId());
    }

    @Test
    public void skippedNotificationsStoreAndSendNothing() {
        // Each of these posts must be dropped: an empty text, a title equal to the app's name, a
        // group summary, a package that is not installed, and, after the selection change, a
        // package left out of the selection.
        post(listener, TestApps.WHATSAPP, "Sam", "", 1L);
        post(listener, TestApps.WHATSAPP, "WhatsApp", "3 new messages", 2L);
        post(listener, TestApps.WHATSAPP, new Notification.Builder(listener).setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Sam").setContentText("2 messages").setGroup("chats").setGroupSummary(true).build());
        post(listener, "com.bsb.hike", "Sam", "not installed", 3L);
        AppPreferences.saveSelectedApps(new HashSet<>(Arrays.asList(TestApps.WHATSAPP)));
        post(listener, TestApps.MESSENGER, "Sam", "not selected", 4L);
        // The same title, text and when posted twice store one row, so the second post counts as a
        // duplicate.
        post(listener, TestApps.WHATSAPP, "Sam", "once", 5L);
        post(listener, TestApps.WHATSAPP, "Sam", "once", 5L);

        // App id 0 asks for the conversations of every app. One row means only the single "once"
        // message got through.
        assertEquals(1, database.getMessagesByApp(0).size());
        assertEquals(1, broadcast.size());
        assertEquals("once", broadcast.get(0).getMessage());
    }

    @Test
    public void groupTitleStoresSenderInGroupWithOneColour() {
        // A title of the form sender @ group is split: the part after the @ becomes the group and
        // the part before it the sender. Index 0 below is the newer message.
        post(listener, TestApps.WHATSAPP, "Sam @ Team", "hi all", 1L);
        post(listener, TestApps.WHATSAPP, "Sam @ Team", "anyone?", 2L);

        List<Message> stored = database.findMessages("Team", 1, WHATSAPP_INDEX);
        assertEquals(2, stored.size());
        assertEquals("Sam", stored.get(0).getTitle());
        assertEquals("anyone?", stored.get(0).getMessage());
        // The second message from the same member reuses the saved colour rather than adding a
        // row.
        assertEquals(1, groupColours(app, "Team", "Sam").size());
    }

    @Test
    public void thirdAppTakesTheSenderFromTheBody() {
        // For this package, the group comes from the title and the sender from the text before the
        // colon. The repeated post is a duplicate.
        post(listener, TestApps.MESSENGER, "Team", "Ann: hi", 1L);
        post(listener, TestApps.MESSENGER, "Team", "Ann: hi", 1L);
        // With no colon, the whole text is kept and the row is one-to-one under the title.
        post(listener, TestApps.MESSENGER, "Bob", "no colon here", 2L);
        // These three are status notices and store nothing, leaving only the Team and Bob
        // conversations.
        post(listener, TestApps.MESSENGER, "Chat heads active", "Tap to open", 3L);
        post(listener, TestApps.MESSENGER, "Deleting messages...", "Tap to stop", 4L);
        post(listener, TestApps.MESSENGER, "2 missed voice calls", "from Bob", 5L);

        List<Message> group = database.findMessages("Team", 1, MESSENGER_INDEX);
        assertEquals(1, group.size());
        assertEquals("Ann", group.get(0).getTitle());
        assertEquals("hi", group.get(0).getMessage());
        List<Message> single = database.findMessages("Bob", 0, MESSENGER_INDEX);
        assertEquals("no colon here", single.get(0).getMessage());
        assertEquals(2, database.getMessagesByApp(MESSENGER_INDEX).size());
    }

    @Test
    public void connectedListenerStaysForegroundAndRebindsOnAlarm() {
        // Connecting puts the listener in the foreground with notification 101.
        Notification saving = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(101);
        assertEquals("Saving Notifications", saving.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(101, shadowOf(listener).getLastForegroundNotificationId());

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // A repeating alarm fires every 60000 ms, first due within one interval from now, and
        // carries REBIND_ACTION back to the service.
        assertEquals(60000L, alarm.getIntervalMs());
        long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(ahead > 0 && ahead <= 60000L);
        Intent rebind = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("REBIND_ACTION", rebind.getAction());

        int rebinds = ShadowNotificationListenerService.getRebindRequestCount();
        // Delivering that intent as a start command asks for exactly one rebind and leaves the
        // listener component enabled.
        controller.withIntent(rebind).startCommand(0, 1);
        assertEquals(rebinds + 1, ShadowNotificationListenerService.getRebindRequestCount());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, HandleNotificationSix.class)));
    }

    @Test
    public void destroyedListenerIsReenabledByHandleService() {
        controller.destroy();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationHandleService.class.getName(), started.getComponent().getClassName());

        ComponentName component = new ComponentName(app, HandleNotificationSix.class);
        // The component is disabled first, so the assert proves that creating
        // NotificationHandleService turns it back on.
        app.getPackageManager().setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        Robolectric.buildService(NotificationHandleService.class, started).create();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(component));
    }
}
