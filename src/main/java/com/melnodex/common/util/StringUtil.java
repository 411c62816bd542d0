/*
 * True for null or zero-length text. Whitespace is not treated as empty.
 */
package com.melnodex.common.util;

/** Text checks. */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
