/*
 * Reads and writes boolean flags in the default SharedPreferences of the application context from
 * AppContextInitializer. The preferences are fetched again on every call.
 */
package com.melnodex.common.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melnodex.common.initializers.AppContextInitializer;

/** Flags kept in the app's default shared preferences. */
public final class SharedPrefs {

    private SharedPrefs() {
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextInitializer.getContext());
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes to disk in the background, but the new value is visible to the next
        // getBoolean at once.
        prefs().edit().putBoolean(key, value).apply();
    }
}
