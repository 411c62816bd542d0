/*
 * Two unrelated display helpers share the name format: one turns milliseconds into minutes and
 * seconds, the other tidies a name.
 */
package com.gallavia.ksing.utils;

import java.util.Locale;

/**
 * Formats a time in ms as mm:ss; negative times show as 00:00.
 */
public class TimeFormatter {

    public static String format(long timeMs) {
        if (timeMs < 0) {
            timeMs = 0;
        }
        // Whole seconds, rounded down: 125999 ms gives 125 s, shown as 02:05. Minutes have no cap,
        // so 6000000 ms shows 100:00.
        long seconds = timeMs / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Display form of a name: surrounding blanks dropped, null shown as "".
     */
    public static String format(String text) {
        return text == null ? "" : text.trim();
    }
}
