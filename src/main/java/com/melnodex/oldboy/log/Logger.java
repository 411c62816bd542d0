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
}
