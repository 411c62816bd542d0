/*
 * Stand-in for com.umeng.socialize.weixin.view.WXCallbackActivity (umeng share, not served): the
 * activity WeChat calls back into after a share or sign-in; with no share client here it has
 * nothing to deliver and closes.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
