package com.youku.playerservice.util;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/** Stand-in for the Youku player service's helpers for stack traces and the device id. */
public class ExceptionUtil {
    public static String getStackTrace(Throwable e) {
        return Log.getStackTraceString(e);
    }

    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
