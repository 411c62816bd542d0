/*
 * Stand-in for com.umeng.umverify.listener.UMPreLoginResultListener (umeng one-tap sign-in, not
 * served): result of preparing the sign-in page.
 */
package com.umeng.umverify.listener;

public interface UMPreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
