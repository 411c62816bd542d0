/*
 * Static wrappers over android.util.Log at five levels, each returning an int. When enabled is
 * true a message goes straight to logcat through Log.d, e, i, v or w; otherwise it goes to the
 * private log sink, which returns 0. Each Throwable variant renders the full stack trace to a
 * string and passes it through the matching level method, so the same switch governs both.
 */
package com.melnodex.oldboy.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogHelper {

    /**
     * These constants take the android.util.Log priority values one for one.
     */
    public static final int ASSERT = Log.ASSERT;
    public static final int DEBUG = Log.DEBUG;
    public static final int ERROR = Log.ERROR;
    public static final int INFO = Log.INFO;
    public static final int VERBOSE = Log.VERBOSE;
    public static final int WARN = Log.WARN;

    /**
     * DEBUG always equals Log.DEBUG, so enabled starts true; being protected and static, another
     * class in the package can switch output off at run time, and every level method reads it
     * again on each call.
     */
    protected static boolean enabled = DEBUG == Log.DEBUG;

    public static int debug(String tag, String message) {
        if (enabled) {
            return Log.d(tag, message);
        }
        // When disabled, the caller gets the sink's 0 instead of the value Log returns.
        return log(DEBUG, tag, message);
    }

    public static int debugThrowable(String tag, Throwable thrown) {
        return debug(tag, stackTraceToString(thrown));
    }

    public static int error(String tag, String message) {
        if (enabled) {
            return Log.e(tag, message);
        }
        return log(ERROR, tag, message);
    }

    public static int errorThrowable(String tag, Throwable thrown) {
        return error(tag, stackTraceToString(thrown));
    }

    public static String stackTraceToString(Throwable thrown) {
        // A null throwable yields an empty string, so each Throwable variant logs an empty message
        // instead of failing.
        if (thrown == null) return "";
        StringWriter writer = new StringWriter();
        // printStackTrace writes the exception line, its frames and any causes into the
        // StringWriter through the PrintWriter.
        thrown.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static int info(String tag, String message) {
        if (enabled) {
            return Log.i(tag, message);
        }
        return log(INFO, tag, message);
    }

    public static int infoThrowable(String tag, Throwable thrown) {
        return info(tag, stackTraceToString(thrown));
    }

    public static int verbose(String tag, String message) {
        if (enabled) {
            return Log.v(tag, message);
        }
        return log(VERBOSE, tag, message);
    }

    public static int verboseThrowable(String tag, Throwable thrown) {
        return verbose(tag, stackTraceToString(thrown));
    }

    public static int warn(String tag, String message) {
        if (enabled) {
            return Log.w(tag, message);
        }
        return log(WARN, tag, message);
    }

    public static int warnThrowable(String tag, Throwable thrown) {
        return warn(tag, stackTraceToString(thrown));
    }

    // Sink used when logcat output is disabled; discards the message
    private static int log(int priority, String tag, String message) {
        return 0;
    }
}
