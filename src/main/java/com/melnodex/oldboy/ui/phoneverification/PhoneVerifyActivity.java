/*
 * Hosts the phone verification screen. Callers launch it through start with two flags. initViews
 * reads the flags back from the intent and hands them to a PhoneVerifyFragment placed in the
 * content container. It also logs a page-show event, tints the status bar with the theme color and
 * turns off swipe-back.
 */
package com.melnodex.oldboy.ui.phoneverification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.thirdparty.umeng.Analytics;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

public class PhoneVerifyActivity extends BaseActivity {

    private static final String verifyOrLoginKey = "key_verify_or_login";
    private static final String fromSettingKey = "key_is_from_setting";

    public static void start(Context context, boolean verifyOrLogin, boolean fromSetting) {
        Intent intent = new Intent(context, PhoneVerifyActivity.class);
        intent.putExtra(verifyOrLoginKey, verifyOrLogin);
        intent.putExtra(fromSettingKey, fromSetting);
        context.startActivity(intent);
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_verify;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // When the extras are missing, the defaults are verifyOrLogin true and fromSetting false.
        boolean verifyOrLogin = getIntent().getBooleanExtra(verifyOrLoginKey, true);
        boolean fromSetting = getIntent().getBooleanExtra(fromSettingKey, false);
        Analytics.Ins_Analytics.sendEvent("phone_verify_page_show");

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_fl, PhoneVerifyFragment.newInstance(verifyOrLogin, fromSetting));
        // commitAllowingStateLoss lets the fragment be placed even after the activity's state has
        // been saved. The cost is that this transaction may be missing if that saved state is
        // later restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initListeners() {
    }
}
