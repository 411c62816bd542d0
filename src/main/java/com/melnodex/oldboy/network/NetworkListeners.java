/*
 * Declares the three callbacks DuoHttpRequest reports to: cached data, network start and result,
 * and errors.
 */
package com.melnodex.oldboy.network;

import com.melnodex.oldboy.base.http.HttpError;

public interface NetworkListeners<T> {
    interface CacheListener<T> {
        void onCacheResult(T data);
    }

    interface RemoteListener<T> {
        /**
         * Called before the network check, so it can precede an onError.
         */
        void onRemoteStart();
        void onRemoteResult(T data);
    }

    interface ErrorListener {
        void onError(HttpError error);
    }
}
