package com.melnodex.base.func;

/**
 * Receives a page of data once it has been loaded.
 */
public interface DataCallback<T> {

    void onData(T data);
}
