/*
 * Every call maps a null tag to "AppLog" and a null message to "null" before handing it to
 * android.util.Log. The short names are aliases: d, debug, log and print all log at debug level
 * through d, and e forwards to error. The flag is volatile, so setDebug on one thread takes effect
 * for loggers on every other thread.
 */
package com.melnodex.base.log;

import android.util.Log;

import com.melnodex.common.log.ThrowableFormatter;

/**
 * The app's log. Debug-level lines are written only while debug is on (the default); warnings and
 * errors always.
 */
public final class AppLog {

    private static final String DEFAULT_TAG = "AppLog";
    private static volatile boolean debug = true;

    private AppLog() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    private static String text(Object msg) {
        return msg == null ? "null" : String.valueOf(msg);
    }

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    private static String stackTrace(Throwable t) {
        return ThrowableFormatter.format(t);
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag(tag), text(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void print(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * Info lines depend on the same flag as debug lines.
     */
    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag(tag), text(msg));
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag(tag), text(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), text(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    /**
     * Logs the formatted stack trace of t under the given tag, whatever the debug flag.
     */
    public static void e(String tag, Throwable t) {
        Log.e(tag(tag), stackTrace(t));
    }

    public static void logException(Throwable t) {
        Log.e(DEFAULT_TAG, stackTrace(t));
    }

    /** Writes where it was called from. */
    public static void trace() {
        if (debug) {
            // A fresh Throwable records the current call stack, so the formatted trace shows the
            // path that led to trace().
            Log.d(DEFAULT_TAG, stackTrace(new Throwable("trace")));
        }
    }
}
