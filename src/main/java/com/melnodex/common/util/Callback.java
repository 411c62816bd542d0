/*
 * call does the work; onCallback calls it and drops what it returns.
 */
package com.melnodex.common.util;

/** Called back with an object and the result of the work done for it. */
public interface Callback<T> {

    T call(Object obj, Object result);

    default void onCallback(Object obj, Object result) {
        call(obj, result);
    }
}
