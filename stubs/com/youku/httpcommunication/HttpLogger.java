package com.youku.httpcommunication;

import android.util.Log;

/** Stand-in for the Youku HTTP library's log helper: writes to android.util.Log. */
public class HttpLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
