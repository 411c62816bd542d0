/*
 * Shows the user's coin wallet: a total balance and a withdrawable amount fetched from the server,
 * plus entry points to charging, coin history and withdrawal. Data is loaded when listeners are
 * set up and again on each PauseEvent. The response is cached in walletData so that later
 * balance-change events can recompute the total without a new request.
 */
package com.melnodex.oldboy.ui.view.coin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melnodex.common.log.AppLog2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.UserWalletData;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.BalanceChangeEvent;
import com.melnodex.oldboy.event.model.PauseEvent;
import com.melnodex.oldboy.live.dialog.ChargeDialog;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.utils.ActivityUtil;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class UserWalletActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "UserWalletActivity";

    private TextView allXcoinText;
    private TextView withdrawXcoinText;

    /**
     * Holds the last successful server response; it stays null until one arrives and is reused by
     * onMessageEvent.
     */
    private UserWalletData walletData;

    private void loadWalletData() {
        LoadingDialog.showLoading(this);

        // The request body is an empty JSON object.
        RequestUrl url =  NetworkApi.checkDeposit();

        JSONObject data = new JSONObject();

        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(url, data, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject data) {
                LoadingDialog.dismissLoading();

                AppLog2.log(TAG, "data == " + data.toString());
                // The loading dialog is dismissed and the data logged even if the activity is
                // gone; only parsing and view updates are skipped.
                if (ActivityUtil.isFragmentActivityDestroyed(UserWalletActivity.this)) {
                    return;
                }

                Gson gson = new Gson();
                walletData = gson.fromJson(data.toString(), UserWalletData.class);
                if (walletData != null) {
                    // The total adds the server amount to the locally held user coin count. For
                    // example, amt 30 with 70 local coins shows 100, while the withdrawable line
                    // shows only the 30.
                    allXcoinText.setText("" + (walletData.getAmt() + UserManager.getInstance().getUserData().getXcoin()));
                    withdrawXcoinText.setText("" + walletData.getAmt());
                }
            }

        }, new NetworkListeners.ErrorListener() {
            // On errors the loading dialog closes, and the previous values stay on screen.
            @Override
            public void onError(HttpError error) {
                LoadingDialog.dismissLoading();
            }
        });
    }

    public static void start(Context context) {
        // Logged-out users are sent to phone login instead and never reach the wallet; the
        // analytics event records the wallet as where the login started.
        if (!UserManager.getInstance().isLoggedIn()) {
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_ENTER_LOGIN_FROM", "我的钱包");
            PhoneLoginUtils.getInstance().login(10001);
        } else {
            context.startActivity(new Intent(context, UserWalletActivity.class));
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        allXcoinText = (TextView) findViewById(R.id.tv_all_xcoin);
        withdrawXcoinText = (TextView) findViewById(R.id.tv_withdraw_xcoin);
        findViewById(R.id.tv_charge).setOnClickListener(this);
        findViewById(R.id.tv_xcoin_detail).setOnClickListener(this);
        findViewById(R.id.tv_income_detail).setOnClickListener(this);
        findViewById(R.id.tv_go_withdraw).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_charge:
                new ChargeDialog().show(getSupportFragmentManager(), "ChargeDialog");
                break;
            case R.id.tv_xcoin_detail:
                startActivity(new Intent(this, XCoinDetailActivity.class));
                break;
            case R.id.tv_go_withdraw:
                WithdrawalActivity.launch(this);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        // wallet data is still null while loading or after a failed request
        if (event instanceof BalanceChangeEvent && walletData != null) {
            // Only the total is refreshed, using the cached server amount and the current local
            // coin count; the withdrawable figure keeps the last server value.
            allXcoinText.setText("" + (walletData.getAmt() + UserManager.getInstance().getUserData().getXcoin()));
        }

        if (event instanceof PauseEvent) {
            // initListeners only reloads wallet data, so each pause event triggers a fresh request
            // along with its loading dialog.
            initListeners();
        }
    }

    @Override
    protected void initListeners() {
        loadWalletData();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_wallet;
    }


}
