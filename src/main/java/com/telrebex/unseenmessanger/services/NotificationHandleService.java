/*
 * A sticky started service whose only work happens when it is created: it checks whether
 * HandleNotificationSix is among the services running in this process and, if not, disables and
 * re-enables that component. Binding returns a LocalBinder that has no methods.
 */
package com.telrebex.unseenmessanger.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

public class NotificationHandleService extends Service {


    private class LocalBinder extends Binder {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ensureListenerRunning();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Later start requests only keep the service sticky; they do not repeat the check, which
        // runs in onCreate alone.
        return Service.START_STICKY;
    }

    IBinder binder = new LocalBinder();

    private void ensureListenerRunning() {
        boolean running = false;

        ComponentName thisComponent = new ComponentName(this, HandleNotificationSix.class);
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for every running service. With no ActivityManager the list is
        // null and the method returns without touching the listener.
        List<ActivityManager.RunningServiceInfo> serviceList = manager != null ? manager.getRunningServices(Integer.MAX_VALUE) : null;

        if (serviceList == null) return;

        for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
            if (serviceInfo.service.equals(thisComponent)) {
                // The listener counts as running only in this app's own process.
                if (serviceInfo.pid == android.os.Process.myPid())
                    running = true;
            }
        }

        if (!running)
            restartListener();
    }

    /**
     * Same disable-then-enable pair as HandleNotificationSix.toggleComponent, but without
     * requesting a rebind.
     */
    private void restartListener() {

        ComponentName notificationService = new ComponentName(this, HandleNotificationSix.class);
        PackageManager pm = getPackageManager();
        pm.setComponentEnabledSetting(notificationService,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(notificationService,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

    }
}
