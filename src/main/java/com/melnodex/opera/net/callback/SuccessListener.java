/*
 * NetClient calls it on the main thread, only for parsed JSON answers.
 */
package com.melnodex.opera.net.callback;

/**
 * Result of a request that got an answer. onFinish follows onSuccess.
 */
public interface SuccessListener<T> {
    void onSuccess(T response);

    void onFinish();
}
