/*
 * Stand-in for com.umeng.umverify.listener.UMTokenResultListener (umeng one-tap sign-in, not
 * served): results of the environment check and token requests, as JSON strings.
 */
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
