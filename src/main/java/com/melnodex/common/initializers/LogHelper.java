/*
 * Writes each message through AppLog2 at debug level, always under the fixed tag LogHelper.
 */
package com.melnodex.common.initializers;

import com.melnodex.common.log.AppLog2;

/** One-line progress logs of the startup and scan jobs. */
public final class LogHelper {

    private static final String TAG = "LogHelper";

    private LogHelper() {
    }

    public static void log(String msg) {
        AppLog2.debug(TAG, msg);
    }
}
