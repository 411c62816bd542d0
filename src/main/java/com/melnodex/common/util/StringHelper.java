/*
 * Null and empty checks with fallback values. isBlank trims first, so "  " counts as blank but not
 * as empty.
 */
package com.melnodex.common.util;

/** Text checks and defaults. */
public class StringHelper {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static String defaultIfNull(String text, String defaultValue) {
        return text == null ? defaultValue : text;
    }

    /**
     * Unlike defaultIfNull, this also falls back on an empty string. For example, "" gives
     * defaultValue here but stays "" in defaultIfNull.
     */
    public static String valueOrDefault(String text, String defaultValue) {
        return isEmpty(text) ? defaultValue : text;
    }
}
