package com.melnodex.oldboy.base.http;

import g.e.c.b.e_2;

import java.io.UnsupportedEncodingException;

/**
 * HTTP response data
 *
 * @see HttpSession
 */
public class HttpError {

    public boolean succeeded;
    public byte[] data;

    public int status = 0;
    // the code of the server's reply when it is not a success
    public int code = 0;
    public String message = "";

    public long createTime = 0;
    public long startTime = 0;
    public long endTime = 0;
    /**
     * Field initializers run in order, so this overwrites createTime's 0 and both fields hold the
     * same construction-time timestamp.
     */
    public long receiveTime = createTime = System.currentTimeMillis();
    public long elapsedMs = 0;

    public String host = "";
    public String path = "";
    public String query = "";
    public String protocol = "";
    public String method = "";

    /**
     * Decode the data to a string
     *
     * @return the data in string form
     */
    public String getString() {
        return decodeString("UTF-8");
    }

    public String decodeString(String encode) {
        String result = null;
        // Returns null when the request did not succeed, when there is no data, or when decoding
        // throws.
        if (isSuccess() && data != null) {
            e_2 decoder = new e_2();
            try {
                result = decoder.d(data, encode);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Calculate the HTTP speed, this is a rough number.
     *
     * @return The speed in bytes/s
     */
    public long getSpeed() {
        if (data != null) {
            if (elapsedMs > 0) {
                // Multiply before dividing so the long math keeps precision: 50000 bytes in 250 ms
                // gives 50000 * 1000 / 250 = 200000 bytes/s.
                return data.length * 1000L / elapsedMs;
            }

            // With no measurable elapsed time, the raw byte count stands in as the speed.
            return data.length;
        }

        return 0;
    }

    /**
     * Whether the request succeeded.
     *
     * @return True if the request succeeded, false otherwise
     */

    public boolean isSuccess() {
        return succeeded;
    }

    public String getMessage() {
        return message;
    }
}
