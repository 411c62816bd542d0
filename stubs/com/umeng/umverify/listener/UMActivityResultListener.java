/*
 * Stand-in for com.umeng.umverify.listener.UMActivityResultListener (umeng one-tap sign-in, not
 * served): activity results seen by the sign-in page.
 */
package com.umeng.umverify.listener;

import android.content.Intent;

public interface UMActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
