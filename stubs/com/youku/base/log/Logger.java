package com.youku.base.log;

import android.util.Log;

/** Stand-in for the Youku SDK's base log helper: writes to android.util.Log. */
public class Logger {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
