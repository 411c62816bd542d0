package com.melnodex.common.util;

/** Receives data loaded in the background. */
public interface DataCallback<T> {

    void onResult(T data);
}
