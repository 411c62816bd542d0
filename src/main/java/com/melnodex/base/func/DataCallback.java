/*
 * Generic over T, so each loader names the type that onData receives.
 */
package com.melnodex.base.func;

/**
 * Receives a page of data once it has been loaded, or the reason it could not be.
 */
public interface DataCallback<T> {

    void onData(T data);

    void onError(String error);
}
