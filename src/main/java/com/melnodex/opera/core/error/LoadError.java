/*
 * Immutable error value; toString joins the code and the message, so 404 and "Not Found" give
 * "404: Not Found".
 */
package com.melnodex.opera.core.error;

/**
 * Why a request failed: the HTTP status (0 when no response came) and a message.
 */
public class LoadError {

    public final int code;
    public final String message;

    public LoadError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
