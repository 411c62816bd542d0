package com.youku.playerservice;

import android.os.SystemClock;
import android.util.Log;

/** Stand-in for the Youku player service's timing marks: logs each mark with the uptime. */
public class PerfTracer {
    public static void mark(String name) {
        Log.d("PerfTracer", name + " " + SystemClock.uptimeMillis());
    }
}
