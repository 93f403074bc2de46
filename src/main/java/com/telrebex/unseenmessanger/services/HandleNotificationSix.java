/*
 * Passes every posted notification, together with a MessageDatabase, to NotificationHandler, and
 * once connected runs in the foreground behind a fixed "Saving Notifications" notification. On
 * connection it schedules an alarm that restarts this service with "REBIND_ACTION" every minute.
 * onStartCommand answers that action by disabling and re-enabling the component and, on Android N
 * and later, by requesting a rebind. When destroyed, it starts NotificationHandleService, which
 * checks whether this listener is running and toggles the component if it is not.
 */
package com.telrebex.unseenmessanger.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.telrebex.unseenmessanger.R;
import com.telrebex.unseenmessanger.activity.MainActivity;
import com.telrebex.unseenmessanger.adapter.MessageDatabase;
import com.telrebex.unseenmessanger.utility.NotificationHandler;

import java.util.Calendar;

public class HandleNotificationSix extends NotificationListenerService {
    MessageDatabase store;

    Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is used only to decode the large icon in onListenerConnected.
        context = getApplicationContext();
        // The store is created here, before any onNotificationPosted callback can use it.
        store = new MessageDatabase(this);
    }

    @Override
    public void onDestroy() {
        // NotificationHandleService runs its check from its own onCreate.
        Intent intent = new Intent(HandleNotificationSix.this, NotificationHandleService.class);
        startService(intent);
        super.onDestroy();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        PendingIntent pn = PendingIntent.getActivity(this,0, new Intent(this, MainActivity.class),0);
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.logo);
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("Saving Notifications")
                .setSmallIcon(R.drawable.ic_notifications_active_black_24dp)
                .setContentIntent(pn)
                .setTicker("running")
                .setLargeIcon(icon)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The same id 101 is used for notify and startForeground, so both refer to a single
            // notification.
            notificationManager.notify(101, notification);
        }

        startForeground(101, notification);
        // The pending intent has the same request code and intent on every connection, so
        // scheduling again replaces the earlier alarm rather than adding one.
        scheduleRebind();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationHandler.handleNotification(this, store, sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system recreates the sticky service, so it is checked before
        // its action is read.
        if (intent != null && intent.getAction().equals("REBIND_ACTION"))
            rebindListener();

        return START_STICKY;
    }

    private void scheduleRebind() {
        AlarmManager am;

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar is lenient by default, so minute 59 rolls over: 10:59:30 becomes 11:00:30.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);

        Intent intent = new Intent(HandleNotificationSix.this, HandleNotificationSix.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("REBIND_ACTION");
        PendingIntent pendingIntent = PendingIntent.getService(HandleNotificationSix.this, 0, intent, 0);

        am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Start alarm one minute from now
        // 60 * 1000 -> 60 seconds
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 60000, pendingIntent);
    }

    /**
     * Opens the system screen where the user grants or revokes notification access.
     */
    public static Intent listenerSettingsIntent() {
        return new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
    }

    /**
     * Disabling and then re-enabling the component makes the system drop and bind the listener
     * again; DONT_KILL_APP keeps the app's process alive while it does so.
     */
    private void toggleComponent() {

        ComponentName notificationService = new ComponentName(this, HandleNotificationSix.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(notificationService,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(notificationService,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    }

    public void rebindListener() {
        toggleComponent();
        // requestRebind exists only from API 24, so older versions rely on the component toggle
        // alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            requestRebind(new ComponentName(getApplicationContext(), HandleNotificationSix.class));
        }
    }
}
