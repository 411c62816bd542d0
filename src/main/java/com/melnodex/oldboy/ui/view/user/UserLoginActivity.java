/*
 * Hosts the login screen and picks which login fragment to show from the launch extras. Each
 * static starter writes a different set of extras. initViews reads them back and chooses the
 * fast-login or the normal login fragment, telling it whether to open the upload page or to use
 * the live-broadcast variant.
 */
package com.melnodex.oldboy.ui.view.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

public class UserLoginActivity extends BaseActivity {

    public static final String IS_FROM_LIVEBC_PAGE = "is_from_livebc_page";

    private static final String KEY_OPEN_UPLOAD_PAGE = "is_open_upload_page";
    private static final String KEY_IS_FROM_FAV = "is_from_fav";

    private static final String KEY_FAST_LOGIN = "fast_login";// 是否是快捷登录

    /**
     * Used as the request code in startActivityForResult.
     */
    public static final int LOGIN_SUCCESS = 101;

    public static void startWithUploadPage(Context context, boolean openUploadPage) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets these starters launch from a non-Activity Context, such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_OPEN_UPLOAD_PAGE, openUploadPage);
        context.startActivity(intent);
    }

    /**
     * The fastLogin value written here overrides the device-based default read in initViews.
     */
    public static void startWithFastLogin(Context context, boolean openUploadPage, boolean fastLogin) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_OPEN_UPLOAD_PAGE, openUploadPage);
        intent.putExtra(KEY_FAST_LOGIN, fastLogin);
        context.startActivity(intent);
    }

    public static void startFromFav(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_OPEN_UPLOAD_PAGE, false);
        intent.putExtra(KEY_IS_FROM_FAV, true);
        context.startActivity(intent);
    }

    public static void startFromLivebcPage(Context context) {
        Intent intent = new Intent(context, UserLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(KEY_OPEN_UPLOAD_PAGE, false);
        intent.putExtra(IS_FROM_LIVEBC_PAGE, true);
        context.startActivity(intent);
    }

    /**
     * Starts without NEW_TASK, so the result comes back to the calling activity under request code
     * LOGIN_SUCCESS.
     */
    public static void startActivityForResult(Activity activity) {
        Intent intent = new Intent(activity, UserLoginActivity.class);
        intent.putExtra(KEY_OPEN_UPLOAD_PAGE, false);
        activity.startActivityForResult(intent, LOGIN_SUCCESS);

    }

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color), 0);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_login;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        boolean openUploadPage = intent.getBooleanExtra(KEY_OPEN_UPLOAD_PAGE, false);
        boolean isFromLivebcPage = intent.getBooleanExtra(IS_FROM_LIVEBC_PAGE, false);
        boolean isFromF = intent.getBooleanExtra(KEY_IS_FROM_FAV, false);

        // When no fast-login extra was set, the default comes from
        // DeviceInfo.GET_DEVICE_ID_SUCCESS, so only startWithFastLogin picks the fragment type
        // explicitly.
        boolean fastLogin = intent.getBooleanExtra(KEY_FAST_LOGIN, DeviceInfo.GET_DEVICE_ID_SUCCESS);
        BaseTitleFrg frg;

        // The live-broadcast flag wins over the favourites flag, and both ignore openUploadPage,
        // e.g. startFromFav always passes false on to the fragment.
        if (isFromLivebcPage) {
            if (fastLogin) {
                frg = UserFastLoginFrg.newLiveBcInstance();
            } else {
                frg = UserLoginFrg.newLiveBcInstance();
            }
        } else if (isFromF) {
            if (fastLogin) {
                frg = UserFastLoginFrg.newInstance(false);
            } else {
                frg = UserLoginFrg.newInstanceWithUpload(false);
            }
        } else {
            if (fastLogin) {
                frg = UserFastLoginFrg.newInstance(openUploadPage);
            } else {
                frg = UserLoginFrg.newInstanceWithUpload(openUploadPage);
            }
        }
        // Adds the fragment only when the container is empty, so after recreation the restored
        // fragment is kept and the new one is dropped. commitAllowingStateLoss avoids an exception
        // if the state is already saved.
        if (getSupportFragmentManager().findFragmentById(R.id.content_fl) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content_fl, frg).commitAllowingStateLoss();
        }
    }

    @Override
    protected void initListeners() {

    }
}
