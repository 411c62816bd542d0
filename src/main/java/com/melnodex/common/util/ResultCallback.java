/*
 * onError has an empty default, so implementers need only handle results.
 */
package com.melnodex.common.util;

/** Receives the result of a background query, or why it failed. */
public interface ResultCallback<T> {

    void onResult(T result);

    default void onError(String reason) {
    }
}
