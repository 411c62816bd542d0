/*
 * Integer result codes for network transfers, zero for success and negatives for failures, plus a
 * shared slot holding the last recorded exception. The two getters format that exception either as
 * a message or as a full stack trace.
 */
package com.melnodex.oldboy.net.impl;

import java.io.PrintWriter;
import java.io.StringWriter;

public class NetErrors {
    public static final int SUCCESS = 0;
    public static final int UNKNOWN = -1;

    public static final int CONNECT_TIMEOUT_FOR_CONN = -2;
    public static final int CONNECT_TIMEOUT_FOR_IO_ERROR = -4;
    public static final int NOT_FOUND_404 = -3;
    // cancel download
    public static final int CANCEL = -5;

    public static final int NO_AVALIABLE_NETWORK_BEFORE_CONN = -6;

    // Domain name resolution error;
    public static final int HOST_NAME_RESOLVE_ERROR = -7;

    public static final int UNCOMPRESS_ERROR = -8;

    public static final int OPEN_CONN_ERROR = -9;
    //连接过程出错，其他错误
    public static final int CONNECT_ERROR = -10;

    /**
     * Process-wide and overwritten by whichever code records a failure, such as
     * UrlConnection.upload; it stays null until then.
     */
    public static Exception EXCEPTION = null;

    public static String getLastErrorMessage() {
        if (NetErrors.EXCEPTION == null)
            return "";

        return NetErrors.EXCEPTION.toString();
    }

    public static String getLastErrorTrace() {
        String result = "";
        if (NetErrors.EXCEPTION != null) {

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            NetErrors.EXCEPTION.printStackTrace(pw);

            // The result reads as EXCEPTION= followed by the printed stack trace; with no
            // exception recorded, an empty string is returned.
            result = "EXCEPTION=" + sw.toString();
        }

        return result;
    }
}
