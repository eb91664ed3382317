/*
 * Wraps one private SharedPreferences file, named after the package plus _preferences, behind
 * static getters and setters. init must run before any other call, because every method reads the
 * static instance; WatchFaceApp calls it in onCreate. Writes use apply, so they return at once and
 * reach disk in the background, while reads in the same process see the new value straight away.
 */
package helper.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file; the Application class gives it its context.
 */
public final class Prefs {
    private static Prefs instance;
    public final SharedPreferences preferences;

    private Prefs(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Keeping the application context avoids holding on to an activity. Calling init again
        // replaces the instance.
        instance = new Prefs(context.getApplicationContext());
    }

    public static Prefs getInstance() {
        return instance;
    }

    public static boolean contains(String key) {
        return instance.preferences.contains(key);
    }

    public static String getString(String key) {
        // For a missing key, the one-argument getters return an empty string, 0 or false.
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return instance.preferences.getString(key, defaultValue);
    }

    public static int getInt(String key) {
        return getInt(key, 0);
    }

    public static int getInt(String key, int defaultValue) {
        return instance.preferences.getInt(key, defaultValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return instance.preferences.getBoolean(key, defaultValue);
    }

    public static void putString(String key, String value) {
        instance.preferences.edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        instance.preferences.edit().putInt(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        instance.preferences.edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        instance.preferences.edit().remove(key).apply();
    }
}
