/*
 * Wraps android.util.Log for the common modules. Every call goes through tag() and text(), so Log
 * always gets a non-null tag and message: the default tag and the text "null" stand in for nulls.
 * A single volatile switch gates the debug and info levels, while warnings, errors and
 * logException ignore it.
 */
package com.melnodex.common.log;

import android.util.Log;

/**
 * The common modules' log: debug-level lines (debug, d, log, info) are written only while debug is
 * on; warnings and errors always.
 */
public final class AppLog2 {

    private static final String DEFAULT_TAG = "AppLog";
    /**
     * Volatile so that a setDebug call on one thread is seen by loggers on other threads. It
     * starts true, so everything is logged until setDebug(false) is called.
     */
    private static volatile boolean debug = true;

    private AppLog2() {
    }

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    public static boolean isDebug() {
        return debug;
    }

    private static String tag(String tag) {
        return tag == null ? DEFAULT_TAG : tag;
    }

    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }

    public static void debug(String tag, String msg) {
        if (debug) {
            Log.d(tag(tag), text(msg));
        }
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (debug) {
            Log.i(tag(tag), text(msg));
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), text(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag(tag), text(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logException(Throwable e) {
        // Always logged at error level under the default tag, with the full stack trace as text.
        Log.e(DEFAULT_TAG, ThrowableFormatter.format(e));
    }
}
