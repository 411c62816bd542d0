package com.youku.playerservice.util;

import android.util.Log;

/** Stand-in for the Youku player service's play log: writes to android.util.Log. */
public class PlayerLogger {
    private static final String TAG = "PlayerLogger";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
