/*
 * The verbose-named v writes through AppLog2.debug, at debug level and only while debug is on.
 */
package com.melnodex.common.log;

/** Short names for AppLog2. */
public final class L {

    private L() {
    }

    public static void v(String tag, String msg) {
        AppLog2.debug(tag, msg);
    }
}
