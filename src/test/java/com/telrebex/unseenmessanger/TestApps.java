/*
 * Shared set-up for Robolectric tests: registers chat apps with the shadow package manager,
 * restarts the application with notification-listener access cleared, grants that access, and
 * walks view trees for visible text.
 */
package com.telrebex.unseenmessanger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: chat apps installed on the phone, a fresh app start, listener access. */
public final class TestApps {

    public static final String WHATSAPP = "com.whatsapp";
    public static final String MESSENGER = "com.facebook.orca";

    private TestApps() {
    }

    public static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Setting nonLocalizedLabel makes the label load straight from ApplicationInfo, with no
        // resources needed.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Installs WhatsApp and Messenger, then starts the app process again, as after a reboot, with
     * listener access off.
     */
    public static Application startWithTwoApps() {
        install(WHATSAPP, "WhatsApp");
        install(MESSENGER, "Messenger");
        Application app = RuntimeEnvironment.getApplication();
        // NotificationManagerCompat keeps the last non-null setting it read, so "off" is written out
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        // Robolectric already called onCreate before the test. Calling it again reruns the app's
        // start-up code with the new packages and the cleared setting in place.
        app.onCreate();
        return app;
    }

    public static void grantListenerAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // The setting lists flattened component names. For package p the value is
        // "p/p.services.HandleNotificationSix".
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + app.getPackageName() + ".services.HandleNotificationSix");
    }

    /** The first shown view below root whose text is text, or null. */
    public static View withText(View root, String text) {
        // A hidden parent hides its whole subtree, even children marked VISIBLE.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Compares the plain string, so styling spans on the text don't matter.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            // Depth first in child order: the first match found is returned at once.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the shown TextViews below root, in layout order. */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out. Texts are collected parent before children, so the list
        // follows layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
