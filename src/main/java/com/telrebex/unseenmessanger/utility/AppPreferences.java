/*
 * Wraps the default SharedPreferences in static accessors for two values: the set of selected app
 * packages and the firstTime flag. init must run first, because it sets the static prefs and
 * editor that every other method uses. One shared editor writes all changes and applies each one
 * asynchronously.
 */
package com.telrebex.unseenmessanger.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

public class AppPreferences {

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    private static AppPreferences instance;

    private AppPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
        editor.apply();
    }

    public static Set<String> getSelectedApps() {
        // Gives an empty set until apps have been saved; a copy, so callers save their changes.
        return new HashSet<>(prefs.getStringSet("appsList", new HashSet<String>()));
    }

    static void init(Context context) {
        instance = new AppPreferences(context);
    }

    public static void saveSelectedApps(Set<String> names) {
        editor.putStringSet("appsList", names).apply();
    }

    public static void setFirstTime(boolean value) {
        editor.putBoolean("firstTime", value).apply();
    }

    public static boolean isFirstTime() {
        // Returns false until setFirstTime has stored a value.
        return prefs.getBoolean("firstTime", false);
    }
}
