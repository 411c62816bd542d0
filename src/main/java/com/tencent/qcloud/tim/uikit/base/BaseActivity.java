/*
 * Base activity that reports each pause and resume to the Analytics instance after the framework's
 * own lifecycle handling.
 */
package com.tencent.qcloud.tim.uikit.base;

import android.support.v4.app.FragmentActivity;

import com.melnodex.oldboy.thirdparty.umeng.Analytics;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onPause() {
        super.onPause();
        Analytics.Ins.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.Ins.onResume(this);
    }
}
