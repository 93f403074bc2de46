/*
 * Collects stateless helpers used across the app: splitting notification titles and bodies,
 * formatting dates and colours, looking up packages, checking system settings, and launching
 * store, share, mail and app intents. The rate dialog helpers keep a dontshowagain flag in the
 * default SharedPreferences. The feedback helpers gather device details into a mail body.
 */
package com.telrebex.unseenmessanger.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.telrebex.unseenmessanger.R;
import com.telrebex.unseenmessanger.callback.ActionCallback;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

    /**
     * Each of red, green and blue is drawn from 0 up to randomLimit - 1, and alpha is fully
     * opaque. randomLimit must be positive or nextInt throws. With 256 any opaque colour can come
     * out.
     */
    public static int randomColor(int randomLimit) {
        final Random rand = new Random();
        return Color.argb(0xFF, rand.nextInt(randomLimit), rand.nextInt(randomLimit), rand.nextInt(randomLimit));
    }


    private static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.PRODUCT + ")";
    }

    /**
     * The same day shows the time of day. The day before shows "Yesterday " with a trailing
     * space. Any other day shows dd/MM/yy.
     */
    public static String formatDate(long time_stamp_long) {
        // Today, yesterday and the timestamp are compared by year and day of year. Calendar.add
        // rolls back across a year boundary, so on the first day of a year, yesterday is the
        // previous year's last day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time_stamp_long);

        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            // A 12-hour clock with an AM/PM marker.
            return DateFormat.format("hh:mm aa", calendar).toString();
        } else if (yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday ";
        } else if (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            return DateFormat.format("dd/MM/yy", calendar).toString();
        } else {
            return DateFormat.format("dd/MM/yy", calendar).toString();
        }
    }

    public static String toSafeString(CharSequence text) {
        if (text == null) {
            return "";
        } else {
            return text.toString();
        }
    }

    /**
     * Rate now records dontshowagain and opens the store without running the callback. No thanks
     * records the flag and runs the callback only when an editor was passed. Later runs only the
     * callback, so the dialog can appear again on a later call.
     */
    private static void showRateDialog(final Activity activity, final SharedPreferences.Editor editor
            , final ActionCallback callback) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.rate_and_review) +
                " " + activity.getString(R.string.app_name)).setMessage(
                activity.getString(R.string.dialog_message1) + " " + activity.getString(R.string.app_name) + activity.getString(R.string.dialog_message2)).setPositiveButton(R.string.dialog_rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openPlayStore(activity, activity.getPackageName());

                editor.putBoolean("dontshowagain", true);
                editor.apply();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.dialog_no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.apply();
                    callback.onDone();
                }
                dialog.dismiss();
            }
        }).setNeutralButton(R.string.dialog_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onDone();
            }
        });
        alertDialogBuilder.create().show();
    }

    public static void showRateDialogIfNeeded(Activity activity, final ActionCallback callback) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

        // Once the flag is set, the dialog is skipped and the callback runs at once.
        if (prefs.getBoolean("dontshowagain", false)) {
            callback.onDone();
            return;
        }

        final SharedPreferences.Editor editor = prefs.edit();
        showRateDialog(activity, editor, callback);

        // The dialog does not block, so this apply runs before any button is pressed. The click
        // handlers apply their own writes.
        editor.apply();
    }

    public static void openPlayStore(Activity activity, String packageName) {
        try {
            // Tries the store app's market scheme first. If no activity handles it, the same page
            // is offered by its web address in a chooser.
            activity.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                            + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(Intent.createChooser(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "http://play.google.com/store/apps/details?id=" + packageName)),
                    activity.getString(R.string.open_in)));
        }
    }

    public static void logNotification(String sender, String message, long date, String group_title, int is_group, int status, int app_name, int send) {
        // Only date, group type, status, app index and sent flag go into the log. The sender,
        // message and group title parameters are not included.
        String notificationLog = "----------------------------------" +
                "\n" + "Date : " + date +
                "\n" + "Type : " + is_group +
                "\n" + "Status : " + status +
                "\n" + "AppName : " + app_name +
                "\n" + "Sent : " + send +
                "\n";

        Log.e(TAG, "getNotificationLog " + notificationLog);
    }

    public static boolean isNotificationListenerEnabled(final Activity activity) {
        // The setting holds the enabled listener components as one string, or null when none are
        // set. The package name is found by substring match.
        String enabledListeners = Settings.Secure.getString(activity.getContentResolver(), "enabled_notification_listeners");
        return enabledListeners != null && enabledListeners.contains(activity.getPackageName());
    }

    public static boolean isNetworkAvailable(final Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever the system reports any active network, without checking whether it is
        // connected.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {

        try {
            // A package that the package manager cannot find raises NameNotFoundException, which
            // is reported as not installed.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {

            return false;
        }
    }

    /**
     * Splits at the first " @ ". "Ann @ Family" gives ["Ann", "Family"], and a title without the
     * separator comes back whole with null as the group.
     */
    public static String[] splitGroupTitle(String titleToSplit) {
        String senderName = null;
        String groupTitle = null;

        if (titleToSplit.contains(" @ ")) {
            senderName = titleToSplit.substring(0, titleToSplit.indexOf(" @ "));
            groupTitle = titleToSplit.substring(titleToSplit.indexOf(" @ ") + " @ ".length());
        } else {
            return new String[]{titleToSplit, null};
        }
        return new String[]{senderName, groupTitle};
    }

    public static String getAppName(Context context, String packageName) {

        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "ERROR while getting application name", e);
        }
        // Returns the app's label, or "ALL" when the package is unknown; the lookup error is
        // logged.
        return (String) (applicationInfo != null ? context.getPackageManager().getApplicationLabel(applicationInfo) : "ALL");
    }

    public static void shareApp(final Activity activity) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        // The message is the download text, app name and "now" text joined directly, followed by
        // the web store link for this app.
        i.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.download)
                + activity.getString(R.string.app_name) + activity.getString(R.string.now)
                + Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
        activity.startActivity(Intent.createChooser(i, activity.getString(R.string.share_using)));
    }

    public static void sendFeedback(final Context context) {

        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                "feedback@contact.example", null));
        // The subject resource is formatted with the app name as its argument.
        i.putExtra(Intent.EXTRA_SUBJECT,
                context.getString(R.string.send_feedback_subject,
                        context.getString(R.string.app_name)));
        i.putExtra(Intent.EXTRA_TEXT, buildFeedbackBody(context));
        context.startActivity(Intent.createChooser(i,
                context.getString(R.string.send_feedback)));
    }

    /**
     * Splits at the first colon and trims both sides. "Bob: hi: there" gives ["Bob", "hi: there"],
     * "Bob:" gives ["Bob", ""], and text without a colon gives [trimmed text, null].
     */
    public static String[] splitSenderMessage(String messageToSplit) {
        String messageSender = null;
        String messageText = null;


        if (messageToSplit.contains(":")) {
            messageSender = messageToSplit.substring(0, messageToSplit.indexOf(":")).trim();
            messageText = messageToSplit.substring(messageToSplit.indexOf(":") + ":".length()).trim();
        } else {
            return new String[]{messageToSplit.trim(), null};
        }
        return new String[]{messageSender, messageText};
    }

    /**
     * Device details between dashed rules, followed by a prompt where the user writes their own
     * text.
     */
    private static String buildFeedbackBody(final Context context) {
        String body = "----------------------------------------";
        body += "\nAndroid API level: " + Build.VERSION.SDK_INT;
        body += "\nDevice model: " + getDeviceName();
        body += "\nResolution: " + getScreenResolution(context);
        body += "\nLanguage: " + Locale.getDefault().toString();
        body += "\nApp version : " + getAppVersion(context);
        body += "\n----------------------------------------\n\nShare your experience:\n\n";
        return body;
    }

    public static void openDeveloperPage(Context context, String pub_name) {
        try {
            // The first attempt and the chooser fallback use the same https address. The fallback
            // only wraps it in a chooser.
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" +
                            "developer?id=" + pub_name)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(Intent.createChooser(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/developer?id=" + pub_name)),
                    context.getString(R.string.open_in)));
        }
    }

    private static String getAppVersion(Context context) {
        try {
            // Returns versionCode as text, or "N/A" if this package cannot be looked up.
            return Integer.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "N/A";
        }
    }

    public static boolean launchApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(packageName);
            // Packages without a launcher activity give a null intent and report false without
            // starting anything.
            if (i == null) {
                return false;
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    private static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Returns text like "1080x1920, Density : 3.0" from the default display's metrics.
        return metrics.widthPixels + "x" + metrics.heightPixels + ", Density : " + metrics.density;
    }

}
