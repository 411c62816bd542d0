package com.melnodex.oldboy.log;

/**
 * Prefixes tags and forwards to LogHelper. Once this class loads, its static block switches logcat
 * off, so every message goes to the discarding sink.
 */
public final class Logger {

    public static final boolean DEBUG = true;

    static {
        // Logcat output is switched off; messages go to the no-op sink instead
        LogHelper.enabled = false;
    }

    public static void debug(String tag, String message) {
        LogHelper.debug("DDLog: " + tag, message);
    }

    public static void error(String tag, String message) {
        LogHelper.error("DDlog: " + tag, message);
    }

    public static void error(String tag, String message, Exception ex) {
        error(tag, message + "\n" + LogHelper.stackTraceToString(ex));
    }

    public static void info(String tag, String message) {
        LogHelper.info("DDlog: " + tag, message);
    }

    public static void logException(Exception ex) {
        // Uses a fixed tag without the prefix; the full stack trace becomes the message.
        LogHelper.errorThrowable("MelnodexException", ex);
    }

    public static void verbose(String tag, String message) {
        LogHelper.verbose("DDlog: " + tag, message);
    }

    public static void warn(String tag, String message) {
        LogHelper.warn("DDlog: " + tag, message);
    }

    // Short forms used across the app: log, d, print, a and b write at debug level, e at error,
    // i at info and w at warn; the forms without a tag use an empty one.
    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String message) {
        debug("", message);
    }

    public static void log(String tag, String message, Exception ex) {
        error(tag, message + "\n" + LogHelper.stackTraceToString(ex));
    }

    public static void d(String tag, String message) {
        debug(tag, message);
    }

    /** A debug note of a running state (a counter or a time), logged under its key. */
    public static void record(String key, String message) {
        debug(key, message);
    }

    public static void d(String message) {
        debug("", message);
    }

    public static void print(String tag, String message) {
        debug(tag, message);
    }

    public static void print(String message) {
        debug("", message);
    }

    public static void a(String tag, String message) {
        debug(tag, message);
    }

    public static void b(String tag, String message) {
        debug(tag, message);
    }

    public static void e(String tag, String message) {
        error(tag, message);
    }

    public static void i(String tag, String message) {
        info(tag, message);
    }

    public static void w(String tag, String message) {
        warn(tag, message);
    }
}
