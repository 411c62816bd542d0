/*
 * initViews wires the back and confirm views to onClick; confirm runs destroyAccount, and the
 * server's reply decides between a toast and onAccountDestroyed. The requesting flag and the
 * loading view are set together before the request and cleared together in both callbacks, success
 * or error, so the button works again after any failure.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.global.AnalyticsEventNames;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;

/**
 * 注销账号页面
 * The confirm button asks the server to close the account. Only when the server reports success
 * is the user signed out here and the page closed; a failure leaves the account as it was.
 */
public class AccountDestroyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set while the close request is on its way, so a second tap sends nothing.
     */
    private boolean requesting;

    public static void start(Context context) {
        Intent intent = new Intent(context, AccountDestroyActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Views are told apart by id; any other id does nothing.
        switch (view.getId()) {
            // 后退按钮
            case R.id.iv_left_btn:
                finish();
                break;
            case R.id.tv_destroy_confirm:
                destroyAccount();
                break;
        }
    }

    private void destroyAccount() {
        if (requesting) {
            return;
        }
        requesting = true;
        showLoading();
        // The request is an asynchronous GET, and its two callbacks are the only places that clear
        // requesting.
        DuoHttpRequestFactory.newStringRequest().asyncGet(NetworkApi.closeAccount(), new NetworkListeners.RemoteListener<String>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(String result) {
                // The flag and the loading view are cleared before parsing, so every outcome below
                // leaves the page usable again.
                requesting = false;
                hintLoading();
                BaseResponse response = null;
                try {
                    // A body that fastjson cannot parse is caught, and response stays null, so it
                    // is handled like an empty reply.
                    response = JSON.parseObject(result, BaseResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response == null || !response.isSuccess()) {
                    // The toast shows the server's msg when there is one, and the fixed failure
                    // text when the body could not be read or had no msg.
                    CustomToast.show(response == null || response.getMsg() == null ? "注销失败" : response.getMsg());
                    return;
                }
                onAccountDestroyed();
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                requesting = false;
                hintLoading();
                CustomToast.show("请求出错");
            }
        });
    }

    /**
     * The server has removed the account: the local sign-in is cleared as on logout.
     */
    private void onAccountDestroyed() {
        // The analytics event goes out, the local session is cleared through UserManager, the
        // toast shows, and finish comes last.
        AnalyticsManager.Ins_Analytics.sendEvent(AnalyticsEventNames.EVENT_DESTROY_ACCOUNT_SUCCESS);
        UserManager.getInstance().logout();
        CustomToast.show("账号已注销");
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_destroy;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.theme_color),0);
        findViewById(R.id.iv_left_btn).setOnClickListener(this);
        findViewById(R.id.tv_destroy_confirm).setOnClickListener(this);
    }

    @Override
    protected boolean isEventBusEnabled() {
        // This page receives no event bus events.
        return false;
    }
}
