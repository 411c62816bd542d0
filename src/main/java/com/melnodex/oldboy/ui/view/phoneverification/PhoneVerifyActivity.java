/*
 * The static starters pack their options into intent extras. initViews reads them back with
 * matching defaults, picks a PhoneVerifyFragment factory and puts the fragment into content_fl.
 * Only the five-argument starter sets the login extra, so the user-page and first-login flags are
 * read only on that path. The result starter always asks for binding, never from setting.
 */
package com.melnodex.oldboy.ui.view.phoneverification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

/**
 * Hosts PhoneVerifyFragment: binding (or changing) the account's phone number. Opened after a
 * login that still needs a phone, the fragment may go on to the user page; opened for a result,
 * it ends with RESULT_OK once the phone is bound.
 */
public class PhoneVerifyActivity extends BaseActivity {

    /**
     * Keys shared by the starters and initViews. Renaming one on only one side makes initViews
     * silently fall back to its default.
     */
    private static final String KEY_VERIFY_OR_CHANGE = "key_verify_or_change";
    private static final String KEY_IS_FROM_SETTING = "key_is_from_setting";
    private static final String KEY_FROM_LOGIN = "key_from_login";
    private static final String KEY_IS_SHOW_USER_PAGE = "key_is_show_user_page";
    private static final String KEY_IS_FIRST_LOGIN = "key_is_first_login";

    /**
     * Plain start without login flags, so initViews takes the newInstance path.
     */
    public static void startActivity(Context context, boolean verifyOrChange, boolean fromSetting) {
        context.startActivity(buildIntent(context, verifyOrChange, fromSetting));
    }

    public static void startActivity(Context context, boolean verifyOrChange, boolean fromSetting,
                                     boolean showUserPage, boolean firstLogin) {
        Intent intent = buildIntent(context, verifyOrChange, fromSetting);
        // Marks the login route. Without it, initViews would ignore the next two extras.
        intent.putExtra(KEY_FROM_LOGIN, true);
        intent.putExtra(KEY_IS_SHOW_USER_PAGE, showUserPage);
        intent.putExtra(KEY_IS_FIRST_LOGIN, firstLogin);
        context.startActivity(intent);
    }

    /**
     * Binding a phone before going on; the caller gets RESULT_OK with requestCode once it is bound.
     */
    public static void startActivityForResult(Activity activity, int requestCode) {
        // Always verify mode and never from setting. The caller's onActivityResult receives this
        // requestCode.
        activity.startActivityForResult(buildIntent(activity, true, false), requestCode);
    }

    private static Intent buildIntent(Context context, boolean verifyOrChange, boolean fromSetting) {
        Intent intent = new Intent(context, PhoneVerifyActivity.class);
        intent.putExtra(KEY_VERIFY_OR_CHANGE, verifyOrChange);
        intent.putExtra(KEY_IS_FROM_SETTING, fromSetting);
        return intent;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_verify;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);
        Intent intent = getIntent();
        // The defaults, verify mode and not from setting, match what the result starter sets
        // explicitly.
        boolean verifyOrChange = intent.getBooleanExtra(KEY_VERIFY_OR_CHANGE, true);
        boolean fromSetting = intent.getBooleanExtra(KEY_IS_FROM_SETTING, false);
        PhoneVerifyFragment fragment;
        if (intent.getBooleanExtra(KEY_FROM_LOGIN, false)) {
            fragment = PhoneVerifyFragment.newInstanceFromLogin(verifyOrChange, fromSetting,
                    intent.getBooleanExtra(KEY_IS_SHOW_USER_PAGE, false),
                    intent.getBooleanExtra(KEY_IS_FIRST_LOGIN, false));
        } else {
            fragment = PhoneVerifyFragment.newInstance(verifyOrChange, fromSetting);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_fl, fragment);
        // commitAllowingStateLoss lets the replace run even after state has been saved. The cost
        // is that the change can be lost if the activity is restored from that saved state.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected boolean isEventBusEnabled() {
        // Opts this activity out of the base class's EventBus handling.
        return false;
    }
}
