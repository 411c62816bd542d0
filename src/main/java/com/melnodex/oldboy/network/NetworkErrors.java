/*
 * Holds negative integer error codes, with 0 for success, and one static slot for a recorded
 * exception. It formats that exception as text for reports.
 */
package com.melnodex.oldboy.network;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NetworkErrors {

    // Recorded exception, reported by the methods below
    public static Exception EXCEPTION;

    public static final int OPEN_CONN_ERROR = -9;
    public static final int CONNECT_ERROR = -10;
    public static final int UNCOMPRESS_ERROR = -8;
    public static final int HOST_NAME_RESOLVE_ERROR = -7;
    public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;
    public static final int CANCEL = -5;
    public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;
    public static final int NOT_FOUND_404 = -3;
    public static final int CONNECT_TIMEOUT_FOR_CONN = -2;

    public static final int UNKNOWN = -1;
    public static final int SUCCESS = 0;

    /**
     * Returns an empty string when no exception has been recorded.
     */
    public static String getExceptionMessage() {
        if (EXCEPTION == null) {
            return "";
        }

        return EXCEPTION.toString();
    }

    /**
     * Prints the full stack trace into a string prefixed with "EXCEPTION=", or returns an empty
     * string when none is recorded.
     */
    public static String getExceptionStackTrace() {
        if (EXCEPTION != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            EXCEPTION.printStackTrace(pw);
            return "EXCEPTION=" + sw.toString();
        }

        return "";
    }

}
