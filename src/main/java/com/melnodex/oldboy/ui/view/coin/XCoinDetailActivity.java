/*
 * Shows the user's coin balance above a tabbed detail list and lets them open the charge dialog.
 * The balance text is first filled from cached user data and then replaced by the server value,
 * which is also written back to the cached bean. It updates the text on a BalanceChangeEvent. It
 * rebuilds the detail fragment on a PauseEvent, which WithdrawalActivity posts after a successful
 * withdrawal.
 */
package com.melnodex.oldboy.ui.view.coin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.PauseEvent;
import com.melnodex.oldboy.live.dialog.ChargeDialog;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.phoneverification.PhoneVerifyActivity;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import com.melnodex.oldboy.utils.JsonUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class XCoinDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Balance label, written by initViews, loadBalance and onMessageEvent.
     */
    private TextView allXcoinTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_x_coin_detail;
    }

    /**
     * Takes the balance field from the response, with the cached coin count as the fallback value,
     * stores it in the shared user bean and shows it.
     */
    private void loadBalance() {
        final RequestUrl url = NetworkApi.getXcoinBalance();
        JSONObject json = new JSONObject();
        DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(url, json, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject data) {
                Logger.debug("xcoindetailactivity", data.toString());
                UserBean bean = UserManager.getInstance().getUserData();
                int value =  JsonUtils.getInt(data, "balance", bean.getXcoin());
                bean.setXcoin(value);
                allXcoinTv.setText(value + "");
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {

            }
        });
    }

    @Override
    protected void initListeners() {
        // commitAllowingStateLoss lets this run again from a PauseEvent after state is saved
        // without throwing. Each call replaces the detail fragment in content_fl with a new one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_fl, XCoinDetailFragment.newInstance()).commitAllowingStateLoss();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {


        StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // Without cached user data there is no balance to show, so the screen closes with a toast
        // before any view is looked up.
        if(null == UserManager.USER_DATA) {
            CustomToast.show("页面打开失败，请重试");
            finish();
            return;
        }
        allXcoinTv = findViewById(R.id.tv_all_xcoin);
        // The balance is requested before the cached value is written below, and the response
        // handler overwrites the text when it runs.
        loadBalance();
        allXcoinTv.setText(UserManager.USER_DATA.getXcoin() + "");
        findViewById(R.id.tv_charge).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    /**
     * Same gate as WithdrawalActivity.launch, plus an analytics event before the user is sent to
     * login.
     */
    public static void launch(Context context) {
        if (!UserManager.getInstance().isLogin()) {
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "我的钱包");
            PhoneLoginUtils.getInstance().startLogin(10001);
            return;
        }

        if (!UserManager.getInstance().isPhoneBound()) {
            //跳转绑定手机
            PhoneVerifyActivity.startActivity(context, true, false);
        } else {
            Intent intent = new Intent(context, XCoinDetailActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_charge: {
                // A new charge dialog is shown on each tap, under the tag ChargeDialog.
                ChargeDialog dlg = new ChargeDialog();
                dlg.show(getSupportFragmentManager(), "ChargeDialog");
            }
            break;
            case R.id.iv_back: {
                finish();
            }
            break;
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // Reads the new count from UserManager rather than from the event.
        if(event instanceof BalanceChangeEvent) {
            allXcoinTv.setText(UserManager.getInstance().getUserData().getXcoin() + "");
        }

        if(event instanceof PauseEvent) {
            // Replaces the detail fragment, which reloads its tabs.
            initListeners();
        }
    }
}
