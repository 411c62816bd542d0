/*
 * Only onResult must be implemented; failures are ignored unless onError is overridden.
 */
package com.melnodex.common.util;

/** Receives data loaded in the background. */
public interface DataCallback<T> {

    void onResult(T data);

    /** Called instead of onResult when loading fails; does nothing unless overridden. */
    default void onError(String msg) {
    }
}
