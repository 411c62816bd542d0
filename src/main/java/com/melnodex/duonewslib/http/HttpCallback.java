/*
 * Receives either the parsed body in onSuccess or the exception in onFailure.
 */
package com.melnodex.duonewslib.http;

/**
 * The result of a request, on the main thread: the parsed body, or a failure.
 */
public interface HttpCallback<T> {

    void onSuccess(T result);

    void onFailure(Exception e);
}
