/*
 * Sets up app-wide state when the process starts and shares it through static members: crash
 * reporting, one interstitial ad, and two package lists built from the socialApps string array.
 * onCreate must run before anything else here, because loadAd, showInterstitialAd,
 * getInstalledApps and the AppType constants all read fields that it fills. allApps keeps the full
 * list in resource order, while installedApps is cut down to the packages present on the device.
 */
package com.telrebex.unseenmessanger.utility;

import android.app.Application;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telrebex.unseenmessanger.R;
import com.telrebex.unseenmessanger.callback.ActionCallback;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class AppController extends Application {

    private static final String TAG = AppController.class.getSimpleName();
    private static Context appContext;

    static List<String> allApps;
    public static List<String> installedApps;

    private static InterstitialAd interstitialAd;

    /**
     * When the firstTime flag is not yet true, the whole installedApps list is saved as the
     * selected apps and the flag is set, so this save happens once. The save runs before pruning,
     * so it can include packages that are absent. The list is then pruned in place and the same
     * list object is returned. For [a, b, c] with b missing, b is removed at i = 1 and c is
     * checked next at index 1.
     */
    public static List<String> getInstalledApps(Context context) {
        if (!AppPreferences.isFirstTime()) {
            AppPreferences.saveSelectedApps(new HashSet<>(installedApps));
            AppPreferences.setFirstTime(true);
        }

        for (int i = 0; i < installedApps.size(); i++) {
            if (!AppUtils.isPackageInstalled(context, installedApps.get(i))) {
                installedApps.remove(i);
                // step back so the entry that moved into this slot is checked too
                i--;
            }
        }
        return installedApps;
    }

    /**
     * Needs the ad object created in onCreate. The request marks one device as a test device.
     */
    public static void loadAd() {
        interstitialAd.loadAd(new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build());
    }

    /**
     * If an ad is loaded it is shown and the callback waits for it to close. Otherwise the
     * callback runs at once.
     */
    public static void showInterstitialAd(boolean showAd, ActionCallback callback) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            callback.onDone();
        }

        // A new listener is registered on every call. When the ad closes, a fresh ad is requested
        // unless showAd is true, and then the callback runs.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (!showAd) {
                    loadAd();
                }
                callback.onDone();
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());
        appContext = this;

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.full));

        // The two lists are separate copies of the same array, so removing entries from
        // installedApps never changes allApps.
        allApps = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.socialApps)));
        installedApps = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.socialApps)));
        // Must come before getInstalledApps, which reads and writes preferences through
        // AppPreferences.
        AppPreferences.init(this);

        getInstalledApps(this);

    }


    /**
     * The constants read allApps when the enum is first used, so AppType must not be touched
     * before onCreate has filled allApps. The first four entries of socialApps map in order to the
     * constants after All.
     */
    public enum AppType {
        All("all", "#000000"),
        WHATSAPP(allApps.get(0), "#0DC143"),
        WHATSAPP_BUSSINESS(allApps.get(1), "#325666"),
        MESSENGER(allApps.get(2), "#009AFF"),
        HIKE(allApps.get(3), "#00ACFF");


        String packageName, color;

        AppType(String packageName, String color) {
            this.packageName = packageName;
            this.color = color;
        }

        public String getColor() {
            return color;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * Matches package names ignoring case and returns the ordinal. An unknown package, or
         * null, gives 0, the All constant.
         */
        public static int indexOfPackage(String pkgName) {

            for (AppType value : values()) {
                if (value.packageName.equalsIgnoreCase(pkgName)) {
                    return value.ordinal();
                }
            }
            return 0;
        }

    }

}
