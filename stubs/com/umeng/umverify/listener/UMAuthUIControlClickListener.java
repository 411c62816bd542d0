/*
 * Stand-in for com.umeng.umverify.listener.UMAuthUIControlClickListener (umeng one-tap sign-in,
 * not served): taps on the sign-in page's controls.
 */
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String jsonObj);
}
