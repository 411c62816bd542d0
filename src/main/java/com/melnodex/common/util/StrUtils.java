/*
 * True for null or zero-length text. Whitespace-only text such as " " is not empty.
 */
package com.melnodex.common.util;

/** Text checks. */
public class StrUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
