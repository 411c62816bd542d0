/*
 * Lets a signed-in user withdraw wallet balance to a bound WeChat account. On start it shows the
 * account stored in UserManager, then fetches the wallet from the server and redraws the available
 * amount and the bind rows. Binding runs WeChat authorization and keeps the result in pendingWx.
 * It sends that account with a phone verification code, and only on success does it become
 * boundWx. Withdrawing checks the typed amount against the minimum and walletData, may detour to
 * real-name verification, then asks for a code and posts the amount times 100. Both flows share
 * one progress dialog field and one verification dialog field.
 */
package com.melnodex.oldboy.ui.view.coin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.StringUtils;
import com.melnodex.common.log.AppLog2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.UserWalletData;
import com.melnodex.oldboy.data.bean.UserWithdrawData;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.PauseEvent;
import com.melnodex.oldboy.live.roomutil.im.IMMessageMgr;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseActivity;
import com.melnodex.oldboy.ui.dialog.PhoneVerifyDialog;
import com.melnodex.oldboy.ui.dialog.WithdrawStatusDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.utils.StatusBarUtils;
import com.melnodex.oldboy.ui.view.phoneverification.PhoneVerifyActivity;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.userverify.IdCardInputActivity;
import com.melnodex.oldboy.userverify.UserVerifyManager;
import com.melnodex.oldboy.utils.ActivityUtil;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {
    private final static String TAG = WithdrawalActivity.class.getSimpleName();
    /**
     * Lowest amount in yuan accepted by checkAndWithdraw, except when DataManager.isOpenTest()
     * returns true.
     */
    private final static double MIN_WITHDRAW_AMOUNT = 20;

    private TextView totalDepositTv;
    private TextView totalWithdrawTv;
    private EditText inputDepositEdt;
    private ImageView wxAuthorIv;
    private TextView bindWxNameTv;
    private View bindWxView;
    private View bindedWxView;
    /**
     * Server wallet parsed in loadWalletData. It is null until that response arrives, and while it
     * is null refreshDepositText and the full-amount shortcut do nothing.
     */
    private UserWalletData walletData;
    /**
     * WeChat account from the latest authorization, waiting for the phone-code bind request.
     * bindWechat reads it, and it is always set before the bind verification dialog is shown.
     */
    private UserWithdrawData pendingWx;
    /**
     * Confirmed bound account; when it is non-null the bound row is shown and withdrawing is
     * allowed.
     */
    private UserWithdrawData boundWx;
    private ProgressDialog progressDialog;
    /**
     * At most one verification dialog is kept, because dismissVerifyDialog is called before each
     * new one is made.
     */
    private PhoneVerifyDialog verifyDialog;
    /**
     * Limits what the amount field accepts and redraws the available-amount line on every edit.
     */
    private TextWatcher amountTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            refreshDepositText();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Deleting from s calls afterTextChanged again, so each rule repeats until the text
            // fits.
            String temp = s.toString().trim();
            int index = temp.indexOf(".");
            if (index < 0) {
                // Without a dot, more than 7 characters removes the seventh, e.g. 12345678 becomes
                // 1234568.
                if (temp.length() > 7) {
                    s.delete(6, 7);
                }
            } else {
                // More than two digits after the dot removes the character two places after it,
                // e.g. 1.234 (dot at 1) becomes 1.24.
                if (temp.length() - index - 1 > 2) {
                    s.delete(index + 2, index + 3);
                } else if (index > 7) {
                    s.delete(index - 1, index);
                }
            }
        }
    };

    @Override
    protected void beforeContentView() {
        super.beforeContentView();
        // White status bar with dark icons; onDestroy puts back the theme colour and clears the
        // flag.
        StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_withdraw;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViews();
        bindListeners();
        // The locally stored account is shown at once, and loadWalletData reads it again once the
        // wallet arrives.
        boundWx = UserManager.getInstance().getWithdrawWechat();
        refreshBindView();
        loadWalletData();
    }

    private void findViews() {
        wxAuthorIv = findViewById(R.id.wx_author_iv);
        bindWxNameTv = findViewById(R.id.bind_wx_name_tv);
        bindWxView = findViewById(R.id.bind_wx_view);
        bindedWxView = findViewById(R.id.binded_wx_view);
        inputDepositEdt = findViewById(R.id.input_deposit_edt);
        totalWithdrawTv = findViewById(R.id.total_withdraw_tv);
        totalDepositTv = findViewById(R.id.total_deposit_tv);

        wxAuthorIv = findViewById(R.id.wx_author_iv);
        bindWxNameTv = findViewById(R.id.bind_wx_name_tv);
        bindWxView = findViewById(R.id.bind_wx_view);
        bindedWxView = findViewById(R.id.binded_wx_view);

        // Back, record and the total-amount label are routed to onClick; the other controls get
        // method references in bindListeners.
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_withdraw_record).setOnClickListener(this);
        totalWithdrawTv.setOnClickListener(this);
    }

    private void bindListeners() {
        findViewById(R.id.withdraw_tv).setOnClickListener(this::onWithdrawClick);
        bindWxView.setOnClickListener(this::onBindWxClick);
        bindedWxView.setOnClickListener(this::onBindedWxClick);
        inputDepositEdt.addTextChangedListener(amountTextWatcher);
    }

    private void onWithdrawClick(View view) {
        checkAndWithdraw();
    }

    private void onBindWxClick(View view) {
        startWechatAuth();
    }

    /**
     * Tapping the bound row runs the same authorization, so a new account replaces the old one
     * after its phone code is confirmed.
     */
    private void onBindedWxClick(View view) {
        startWechatAuth();
    }

    private void startWechatAuth() {
        // The progress dialog stays up until one of the callbacks below dismisses it.
        showProgress(this);
        UMShareConfig config = new UMShareConfig();
        // Asks for authorization on each user-info fetch rather than reusing an earlier grant.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);
        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                AppLog2.debug(TAG, "doAuth onComplete");
                //获取成功，写入用户数据
                if (ActivityUtil.isDestroyed(WithdrawalActivity.this)) {
                    return;
                }
                dismissProgress();
                if (data != null) {
                    // Reads openid, iconurl and name from the authorization map; an empty openid
                    // stops here with a toast and no dialog.
                    pendingWx = new UserWithdrawData(data.get("openid"), data.get("iconurl"), data.get("name"));
                    if (TextHelper.isEmpty(pendingWx.getOpenid())) {
                        CustomToast.show("微信获取异常");
                        return;
                    }
                    dismissVerifyDialog();
                    // The scene key withdraw_bind_wx is the one cleared after a successful bind.
                    verifyDialog = new PhoneVerifyDialog(WithdrawalActivity.this, "withdraw_bind_wx", UserManager.getInstance().getPhone());
                    verifyDialog.show();
                    // The phone from the dialog is ignored; the code and its transcode go into the
                    // bind request.
                    verifyDialog.setVerifyListener((dialog, phone, code, transcode) -> {
                        bindWechat(code, transcode);
                    });
                } else {
                    dismissProgress();
                    CustomToast.show("获取绑定信息失败");
                }
            }

            @Override
            public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {

                if (ActivityUtil.isDestroyed(WithdrawalActivity.this)) {
                    return;
                }
                dismissProgress();
                CustomToast.show("绑定微信失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media, int action) {

                if (ActivityUtil.isDestroyed(WithdrawalActivity.this)) {
                    return;
                }
                dismissProgress();
                CustomToast.show("授权取消");
            }
        });
    }

    private void dismissVerifyDialog() {
        // Clearing the field makes repeat calls do nothing and lets the next flow create a fresh
        // dialog.
        if (verifyDialog != null) {
            if (verifyDialog.isShowing()) {
                verifyDialog.dismiss();
            }
            verifyDialog = null;
        }
    }

    private void loadWalletData() {
        // Static loading indicator, hidden on both result and error.
        LoadingDialog.showLoading(this);

        RequestUrl url = NetworkApi.checkDeposit();
        JSONObject loadwalletJson = new JSONObject();
        // Posts an empty body, and Gson maps the whole response onto UserWalletData.
        DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(url, loadwalletJson, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject data) {
                LoadingDialog.hideLoading();
                AppLog2.debug(TAG, "data == " + data.toString());
                // Loading is hidden before this check, so it is dismissed even when the screen has
                // already closed.
                if (ActivityUtil.isDestroyed(WithdrawalActivity.this)) {
                    return;
                }
                Gson gson = new Gson();
                walletData = gson.fromJson(data.toString(), UserWalletData.class);

                if (walletData != null) {
                    // Re-reads the bound account, then redraws both the amount line and the bind
                    // rows.
                    boundWx = UserManager.getInstance().getWithdrawWechat();
                    refreshDepositText();
                    refreshBindView();
                }
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                LoadingDialog.hideLoading();
                CustomToast.show(error.message);
            }
        });
    }

    /**
     * Called from the bind verification dialog with the typed code and its transcode; pendingWx
     * holds the account to bind.
     */
    private void bindWechat(String code, int transcode) {
        showProgress(this);
        RequestUrl url = NetworkApi.bindWithdrawWechat();
        JSONObject loadwalletJson = new JSONObject();
        try {
            loadwalletJson.put("transcode", transcode);
            loadwalletJson.put("verifycode", code);
            JSONObject wechatObj = new JSONObject();
            wechatObj.put("name", pendingWx.getName());
            wechatObj.put("openid", pendingWx.getOpenid());
            wechatObj.put("pic", pendingWx.getPic());
            // Body shape: transcode, verifycode and a wechat object carrying name, openid and pic.
            loadwalletJson.put("wechat", wechatObj);
        } catch (Exception e) {

        }


        DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(url, loadwalletJson, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject data) {
                AppLog2.debug(TAG, data.toString());
                dismissProgress();
                dismissVerifyDialog();
                CustomToast.show("已成功绑定微信号");
                // Only here does the pending account become the bound one. It is stored in
                // UserManager so the next visit shows it before the wallet loads.
                boundWx = pendingWx;
                UserManager.getInstance().setWithdrawWechat(pendingWx);
                PhoneVerifyDialog.clearSendRecord("withdraw_bind_wx");
                refreshBindView();
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                AppLog2.debug(TAG, error.message);
                dismissProgress();
                CustomToast.show(error.message);
                // Status 581 clears a code-send record and keeps the dialog open, 582 leaves the
                // dialog as it is, and any other status closes it.
                if (error.status == 581) {
                    PhoneVerifyDialog.clearSendRecord("withdraw_deposit");
                } else if (error.status == 582){

                } else {
                    dismissVerifyDialog();
                }
            }
        });
    }

    /**
     * The amount is in yuan. The request sends it multiplied by 100 and rounded to int, so 20.5
     * is sent as 2050.
     */
    private void submitWithdraw(double amount, String code, int transcode) {
        showProgress(this);
        RequestUrl url = NetworkApi.withdrawDeposit();
        JSONObject loadwalletJson = new JSONObject();
        try {
            // Math.round is used rather than a plain cast, so a product such as 0.29 * 100, which
            // is 28.999... in double, becomes 29 rather than 28.
            loadwalletJson.put("ammount", (int) Math.round(amount * 100));
            loadwalletJson.put("transcode", transcode);
            loadwalletJson.put("verifycode", code);
        } catch (Exception e) {

        }


        DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(url, loadwalletJson, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject data) {
                // On success both dialogs close and the available-amount line is redrawn from
                // walletData.
                dismissProgress();
                dismissVerifyDialog();
                totalDepositTv.setText("0");
                walletData.setAmt(walletData.getAmt() - (int)amount);
                refreshDepositText();

                // The withdraw_deposit scene key matches the dialog created in checkAndWithdraw.
                PhoneVerifyDialog.clearSendRecord("withdraw_deposit");

                // XCoinDetailActivity rebuilds its detail fragment when it receives a PauseEvent.
                EventBus.postSticky(new PauseEvent());
                // The status dialog needs a live activity, so it is skipped once the screen is
                // gone.
                if (ActivityUtil.isDestroyed(WithdrawalActivity.this)) {
                    return;
                }
                // Success dialog; finish is handed over as its callback, so the screen closes
                // through it.
                WithdrawStatusDialog withdrawDialog = new WithdrawStatusDialog(WithdrawalActivity.this, true, "", WithdrawalActivity.this::finish);
                withdrawDialog.show();

                AppLog2.debug(TAG, data.toString());
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                if (ActivityUtil.isDestroyed(WithdrawalActivity.this)) {
                    return;
                }
                dismissProgress();
                CustomToast.show(error.message);

                // Same split as in bindWechat: 581 and 582 keep the code dialog open for another
                // try. Any other status shows a failure dialog that finishes the screen through
                // its callback.
                if (error.status == 581) {
                    PhoneVerifyDialog.clearSendRecord("withdraw_deposit");
                } else if (error.status == 582){

                } else {
                    dismissVerifyDialog();

                    WithdrawStatusDialog withdrawDialog = new WithdrawStatusDialog(WithdrawalActivity.this, false, error.message, WithdrawalActivity.this::finish);
                    withdrawDialog.show();

                    PhoneVerifyDialog.clearSendRecord("withdraw_deposit");
                }
            }
        });
    }

    /**
     * A user who is not signed in is sent to login and the method returns. A signed-in user
     * without a bound phone opens phone verification instead. This screen opens only when both
     * hold.
     */
    public static void launch(Context context) {
        if (!UserManager.getInstance().isLogin()) {
            PhoneLoginUtils.getInstance().startLogin(10001);
            return;
        }

        if (!UserManager.getInstance().isPhoneBound()) {
            //跳转绑定手机
            PhoneVerifyActivity.startActivity(context, true, false);
        } else {
            Intent intent = new Intent(context, WithdrawalActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Reached from checkAndWithdraw when real-name verification is required and not yet done. It
     * initialises the verify manager first and opens ID card input only on success.
     */
    private void goRealNameVerify() {

        LoadingDialog.showLoading(this);
        UserVerifyManager.getInstance().init(this, new IMMessageMgr.Callback() {
            @Override
            public void onSuccess(Object... args) {
                LoadingDialog.hideLoading();
                IdCardInputActivity.start(WithdrawalActivity.this, false);
                // Both outcomes clear the withdraw_deposit send record and log an analytics event.
                PhoneVerifyDialog.clearSendRecord("withdraw_deposit");
                AnalyticsManager.Ins_Analytics.sendEvent("event_register_init_bd_verify", "success");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                LoadingDialog.hideLoading();
                CustomToast.show(errorMsg);
                PhoneVerifyDialog.clearSendRecord("withdraw_deposit");
                AnalyticsManager.Ins_Analytics.sendEvent("event_register_init_bd_verify", "fail");
                AnalyticsManager.Ins_Analytics.sendEvent("event_bd_verify_failed", errorMsg);
            }
        });
    }

    private void refreshBindView() {
        // Shows exactly one of the two rows. The bound row gets the account name, or an empty
        // string when there is none, and its avatar with a default image.
        if (boundWx != null) {
            bindWxView.setVisibility(View.GONE);
            bindedWxView.setVisibility(View.VISIBLE);
            bindWxNameTv.setText(TextHelper.isEmpty(boundWx.getName()) ? "" : boundWx.getName());
            ImageLoader2.loadImage(this, boundWx.getPic(), wxAuthorIv, R.drawable.umeng_socialize_default_avatar);
        } else {
            bindWxView.setVisibility(View.VISIBLE);
            bindedWxView.setVisibility(View.GONE);
        }
    }

    private void refreshDepositText() {
        // Also runs from the text watcher, possibly before the views or the wallet exist, hence
        // the null guard.
        if (inputDepositEdt != null && totalDepositTv != null && walletData != null) {
            String curInput = inputDepositEdt.getText().toString().trim();
            // Input above getRealAmt replaces the line with a warning in the theme colour.
            if (StringUtils.parseDouble(curInput, 0.0) > walletData.getRealAmt()) {
                totalDepositTv.setTextColor(ContextCompat.getColor(App.getContext(), R.color.theme_color));
                totalDepositTv.setText("输入金额超过可提现金额");
            } else {
                String total = String.valueOf(walletData.getRealAmt());
                String depositStr = String.format(Locale.getDefault(), "可提现金额 %s元", total);
                SpannableStringBuilder builder = new SpannableStringBuilder(depositStr);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(ContextCompat.getColor(App.getContext(), R.color.withdraw_total_deposit_color));
                // The span starts at the first occurrence of the number; for 35.5 the text is
                // 可提现金额 35.5元 and the colour covers 35.5元. The prefix has no digits, so the match
                // is the amount.
                builder.setSpan(redSpan, depositStr.indexOf(total), depositStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                totalDepositTv.setTextColor(ContextCompat.getColor(App.getContext(), R.color.text_color_v3));
                totalDepositTv.setText(builder);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure: a bound account, a non-empty amount, the
     * minimum unless in test mode, a loaded wallet with enough balance, then real-name status.
     * Only after all of them is a phone code requested.
     */
    private void checkAndWithdraw() {
        if (boundWx == null) {
            CustomToast.showWarning("请先绑定微信才能提现");
            return;

        }
        String curInput = inputDepositEdt.getText().toString().trim();
        if (TextHelper.isEmpty(curInput)) {
            CustomToast.showWarning("请输入提现金额");
            return;
        }
        // Final so the dialog listener below captures the checked value.
        final double amount = StringUtils.parseDouble(curInput, 0.0);
        if (!DataManager.isOpenTest() && amount < MIN_WITHDRAW_AMOUNT) {
            CustomToast.showWarning("提现金额不能小于20元");
            return;
        }
        if (walletData == null || amount > walletData.getRealAmt()) {
            CustomToast.showWarning("提现金额不能大于可提现额度");
            return;
        }

        if (UserManager.getInstance().isRealNameRequired() && !UserManager.getInstance().isUploaderVerified()) {
            CustomToast.show("请先进行实名认证");
            goRealNameVerify();
            return;
        }
        dismissVerifyDialog();
        verifyDialog = new PhoneVerifyDialog(this, "withdraw_deposit", UserManager.getInstance().getPhone());
        verifyDialog.show();
        verifyDialog.setVerifyListener((dialog, phone, code, transcode) -> {
                submitWithdraw(amount, code, transcode);
        });
    }

    /**
     * The field is cleared before dismiss, so the next showProgress builds a new dialog.
     */
    public void dismissProgress() {
        if (ActivityUtil.isDestroyed(this)) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            ProgressDialog dialog = progressDialog;
            progressDialog = null;
            dialog.dismiss();
        }
    }

    public void showProgress(Activity activity) {
        if (ActivityUtil.isActivityDestroyed(activity)) {
            return;
        }
        // Built once and reused while the field holds it; it is not cancelable, so the user cannot
        // close it while a request is pending.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setTitle("");
            progressDialog.setMessage("加载中，请稍候...");
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Fills the field with the whole available amount and puts the cursor at the end.
            // setText runs the text watcher, which applies the same limits and redraw as typing.
            case R.id.total_withdraw_tv: {
                if (walletData == null) {
                    break;
                }
                String total = String.valueOf(walletData.getRealAmt());
                inputDepositEdt.setText(total);
                inputDepositEdt.setSelection(total.length());
                break;
            }
        }
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes both dialogs so they do not outlive the window, and undoes the status bar change
        // made in beforeContentView.
        dismissProgress();
        dismissVerifyDialog();
        StatusBarUtils.setStatusBarColor(WithdrawalActivity.this, getResources().getColor(R.color.theme_color), 0);
        getWindow().getDecorView().setSystemUiVisibility(0);//清除黑色图标
    }

}
