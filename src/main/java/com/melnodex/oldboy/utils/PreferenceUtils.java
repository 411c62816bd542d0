/*
 * Wraps a single SharedPreferences file named "live_setting" in static getters and setters. Every
 * method gets the preferences through getPrefs, which caches the application context on first use.
 * Each write builds a fresh editor for one key and commits it synchronously, returning whether the
 * write succeeded.
 */
package com.melnodex.oldboy.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.melnodex.oldboy.App;

public class PreferenceUtils {
    private static final String PREF_NAME = "live_setting";

    public static boolean remove(String key) {
        SharedPreferences preference = getPrefs();
        SharedPreferences.Editor editor = preference.edit();
        editor.remove(key);
        // commit writes to disk on the calling thread and returns false if the write fails; the
        // other put methods follow the same pattern.
        return editor.commit();
    }

    /**
     * Filled lazily from App.getContext() on first access, so that must return a non-null context
     * before any preference call.
     */
    private static Context appContext;

    @TargetApi(11)
    private static SharedPreferences getPrefs() {
        if (appContext == null) {
            appContext = App.getContext();
        }
        // On API 11 and later, MODE_MULTI_PROCESS makes the file be reloaded when other processes
        // change it; older versions open it with MODE_PRIVATE. Both use the same file name, so the
        // data is the same either way.
        return Build.VERSION.SDK_INT >= 11 ? appContext.getSharedPreferences(
                PREF_NAME, Context.MODE_MULTI_PROCESS)
                : appContext.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);

    }

    /**
     * The default is an int widened to float, so passing 3 returns 3.0f when the key is missing.
     */
    public static float getFloat(String key, int value) {
        return getPrefs().getFloat(key, value);
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public static long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public static String getString(String key) {
        // Returns null when the key has never been stored.
        return getString(key, null);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    /**
     * In every put method, the second argument is the value that gets stored, not a fallback
     * default.
     */
    public static boolean putFloat(String key, float defValue) {
        SharedPreferences preference = getPrefs();
        SharedPreferences.Editor editor = preference.edit();
        editor.putFloat(key, defValue);
        return editor.commit();
    }

    public static boolean putBoolean(String key, boolean defValue) {
        SharedPreferences preference = getPrefs();
        SharedPreferences.Editor editor = preference.edit();
        editor.putBoolean(key, defValue);
        return editor.commit();
    }

    public static boolean putInt(String key, int defValue) {
        SharedPreferences preference = getPrefs();
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt(key, defValue);
        return editor.commit();
    }

    public static boolean putLong(String key, long defValue) {
        SharedPreferences preference = getPrefs();
        SharedPreferences.Editor editor = preference.edit();
        editor.putLong(key, defValue);
        return editor.commit();
    }

    public static boolean putString(String key, String defValue) {
        SharedPreferences preference = getPrefs();
        SharedPreferences.Editor editor = preference.edit();
        editor.putString(key, defValue);
        return editor.commit();
    }
}
