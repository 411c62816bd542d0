/*
 * Called by NetClient on the requesting thread, before any network answer.
 */
package com.melnodex.opera.net.callback;

/**
 * Receives the last stored answer of a request before the network one arrives.
 */
public interface CacheListener<T> {
    void onCache(T response);
}
