/*
 * Reads and writes single values in one private SharedPreferences file. The value's or default's
 * static type picks the overload, and with it the typed getter or setter.
 */
package com.melnodex.duonewslib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.melnodex.common.initializers.AppContextInitializer;

/** Values kept in the news module's shared preferences, typed by their default. */
public final class SpHelper {

    private static final String NAME = "duonews_sp";

    private SpHelper() {
    }

    private static SharedPreferences prefs() {
        // Looked up on every call from AppContextInitializer's context, so no preferences instance
        // is held here.
        return AppContextInitializer.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the value.
        prefs().edit().putString(key, value).apply();
    }

    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static String get(String key, String def) {
        return prefs().getString(key, def);
    }

    /**
     * A key stored with another type makes SharedPreferences throw ClassCastException, for example
     * a long read with an int default.
     */
    public static int get(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static long get(String key, long def) {
        return prefs().getLong(key, def);
    }

    public static boolean get(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }
}
