/*
 * Unchecked exception for a protocol that cannot be handled; each constructor forwards its message
 * and cause unchanged to RuntimeException.
 */
package com.melnodex.oldboy.net.impl;

public class UnsupportedProtocolException extends RuntimeException {
    public UnsupportedProtocolException() {
        super();
    }

    public UnsupportedProtocolException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public UnsupportedProtocolException(String detailMessage) {
        super(detailMessage);
    }

    public UnsupportedProtocolException(Throwable throwable) {
        super(throwable);
    }
}
