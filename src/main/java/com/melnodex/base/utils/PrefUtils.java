/*
 * Takes its context from AppContextInitializer on every call, so that initializer must hold a
 * context before any method here runs. Values live in the app's default preferences file. Writes
 * use apply, so reads see them at once while saving happens in the background. Reads return the
 * given default when the key is absent, and getString(key) uses an empty string as that default.
 */
package com.melnodex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnodex.common.initializers.AppContextInitializer;

/** The app's default shared preferences, read and written by key. */
public final class PrefUtils {

    private PrefUtils() {
    }

    private static SharedPreferences prefs() {
        Context context = AppContextInitializer.getContext();
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * After removal, reads of the key return their defaults again.
     */
    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }
}
