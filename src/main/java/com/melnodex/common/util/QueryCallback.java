/*
 * Lets callers implement only onSuccess, because results delivered through onResult are forwarded
 * to it. Errors are ignored unless onError is overridden.
 */
package com.melnodex.common.util;

/**
 * ResultCallback whose result arrives in onSuccess.
 */
public interface QueryCallback<T> extends ResultCallback<T> {

    void onSuccess(T result);

    @Override
    default void onResult(T result) {
        onSuccess(result);
    }
}
