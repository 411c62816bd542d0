/*
 * A handle for cancelling a request and for asking whether it was cancelled.
 */
package com.melnodex.duonewslib.http;

/**
 * A request in flight.
 */
public interface IHttpTask {

    void cancel();

    boolean isCanceled();
}
