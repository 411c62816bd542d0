/*
 * Shows the login page, with WeChat and QQ sign-in, a phone-login entry and a one-tap quick login
 * that sends type "fast" with empty fields. The WeChat, QQ and quick-login paths all first require
 * the privacy checkbox, whose state is mirrored in privacyChecked. Platform logins are authorized
 * through UMShareAPI, and authListener then passes the returned uid, name and icon to
 * loginWithServer. On a successful server response the user is saved, login events are posted,
 * loggedIn is set and onBackPressed is called, so the page leaves without the exit confirmation.
 * Afterwards it either schedules a bind prompt, for quick login, or sends the user to phone
 * verification or the upload detail page.
 */
package com.melnodex.oldboy.ui.view.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.CloudListMgr;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.ResponseParser;
import com.melnodex.oldboy.event.EventBusHelper;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.push.PushHelper;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.dialog.BindInfoDialog;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.phoneverification.PhoneVerifyActivity;
import com.melnodex.oldboy.ui.widget.ClickableLinkSpan;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialogUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import com.melnodex.common.util.StringUtils;

import java.util.Map;

/**
 * Acts as the click listener for the WeChat, QQ, phone, quick-login and privacy-row views; the
 * policy text has its own listener.
 */
public class UserFastLoginFrg extends BaseTitleFrg implements View.OnClickListener {
    private static final String TAG = UserFastLoginFrg.class.getSimpleName();
    /**
     * Argument keys are read back in parseBundleData, so the factory methods and that method must
     * use the same strings.
     */
    private static final String KEY_OPEN_UPLOAD = "is_open_upload";
    private static final String KEY_FROM_FAVORITE_CLICK = "is_from_favorite_click";
    private TextView titleView;
    /**
     * When true, a successful platform login with no phone verification due opens
     * UserDetailActivity. The flag is also passed on to phone verification and phone login.
     */
    private boolean openUpload = false;
    /**
     * Set only after a successful server login. It decides whether back asks for confirmation and
     * whether exitPage logs the "back" event.
     */
    private boolean loggedIn = false;
    /**
     * Starts false, so the first WeChat, QQ or quick-login tap shows PrivacyDialog. It is kept in
     * step with the checkbox by its change listener.
     */
    private boolean privacyChecked = false;
    private TextView tvCheckToast;
    private RelativeLayout privacyLayout;
    private TextView bindLoginButton;
    private CheckBox checkBox;
    /**
     * Chooses the dialog layout, blanks the title outside UserLoginActivity and limits when
     * exitPage finishes the activity.
     */
    private boolean fromLiveBc;
    /**
     * Becomes true once exitPage runs, even when the activity is not finished; it is exposed
     * through isExited.
     */
    private boolean exited = false;

    private boolean favoriteClick = false;

    /**
     * Passes upload off and the favorite-click flag on; parseBundleData stores the flag in
     * favoriteClick.
     */
    public static UserFastLoginFrg newFavoriteInstance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_OPEN_UPLOAD, false);
        bundle.putBoolean(KEY_FROM_FAVORITE_CLICK, true);
        UserFastLoginFrg loginFrg = new UserFastLoginFrg();
        loginFrg.setArguments(bundle);
        return loginFrg;
    }

    public static UserFastLoginFrg newInstance(boolean openUpload) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_OPEN_UPLOAD, openUpload);
        UserFastLoginFrg loginFrg = new UserFastLoginFrg();
        loginFrg.setArguments(bundle);
        return loginFrg;
    }

    /**
     * The live-page key is a literal here, and parseBundleData must read the same literal.
     */
    public static UserFastLoginFrg newLiveBcInstance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_OPEN_UPLOAD, false);
        bundle.putBoolean("is_from_livebc_page", true);
        UserFastLoginFrg loginFrg = new UserFastLoginFrg();
        loginFrg.setArguments(bundle);
        return loginFrg;
    }

    @Override
    protected View createContentView(ViewGroup viewGroup) {
        // Reads fromLiveBc, so the arguments must already be parsed; if they are not, the flag is
        // false and the full-page layout is inflated.
        View mView = getInflater().inflate(fromLiveBc ? R.layout.fragment_fast_login_dialog : R.layout.fragment_fast_login, viewGroup, false);
        mView.findViewById(R.id.ll_login_wx).setOnClickListener(this);
        mView.findViewById(R.id.ll_qq).setOnClickListener(this);
        mView.findViewById(R.id.ll_login_phone).setOnClickListener(this);
        titleView = mView.findViewById(R.id.tv_title);
        // The title and both promo rows take their text and icon URLs from AdManager, with a local
        // drawable passed alongside each URL.
        AdManager adManager = AdManager.getInstance();
        titleView.setText(adManager.getLoginTitle());
        ImageView iv1 = mView.findViewById(R.id.iv_fuli_1);
        ImageLoader2.load(getAct(), adManager.getLoginIconUrl1(), iv1, R.drawable.icon_login1);
        TextView tv1 = mView.findViewById(R.id.tv_fuli1);
        tv1.setText(adManager.getLoginText1());
        ImageView iv2 = mView.findViewById(R.id.iv_fuli_2);
        ImageLoader2.load(getAct(), adManager.getLoginIconUrl2(), iv2, R.drawable.lcon_login2);
        TextView tv2 = mView.findViewById(R.id.tv_fuli2);
        tv2.setText(adManager.getLoginText2());
        tvCheckToast = mView.findViewById(R.id.tv_check_toast);
        bindLoginButton = mView.findViewById(R.id.btn_bind_login);
        privacyLayout = (RelativeLayout) mView.findViewById(R.id.rl_privacy);
        privacyLayout.setOnClickListener(this);
        bindLoginButton.setOnClickListener(this);
        checkBox = mView.findViewById(R.id.check_iv);
        // Keeps privacyChecked in step with the box. Checking it hides the warning text, but
        // unchecking does not show it again.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyChecked = isChecked;
                if (isChecked) {
                    tvCheckToast.setVisibility(View.GONE);
                }
            }
        });
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_FAST_LOGIN_PAGE", "show");
        // Builds the clickable agreement text inside the view just inflated.
        setupProtocolText(mView);
        return mView;
    }

    /**
     * Before login, back only opens a confirm dialog, and the page exits only from its confirm
     * button. After login, loginWithServer calls this method to leave directly.
     */
    public void onBackPressed() {
        if (!loggedIn) {
            AnalyticsManager.Ins_Analytics.sendEvent("FAST_LOGIN_EXIT_DIALOG", "show");
            DuoDialogUtils.obtain(getAct(), R.id.common_dialog).showDefault("提示", "登录尚未完成，确认退出吗？",
                    new DialogButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsManager.Ins_Analytics.sendEvent("FAST_LOGIN_EXIT_DIALOG", "yes");
                            exitPage();
                        }
                    }), new DialogButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AnalyticsManager.Ins_Analytics.sendEvent("FAST_LOGIN_EXIT_DIALOG", "cancel");
                        }
                    }));
            return;
        } else if (loggedIn) {
            exitPage();
        }

    }

    public boolean isExited() {
        return exited;
    }

    /**
     * Sets exited first, then finishes the activity only when NavigationUtils.handleBack returns
     * false and the host is UserLoginActivity, or when the page is not from the live page and the
     * host is not MainActivity. For example, inside MainActivity without the live flag, nothing is
     * finished.
     */
    private void exitPage() {
        exited = true;
        if (!NavigationUtils.handleBack(getAct())
                && (getAct() instanceof UserLoginActivity || !fromLiveBc && !(getAct() instanceof MainActivity))) {
            getAct().finish();
            if (!loggedIn) {
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_FAST_LOGIN_PAGE", "back");
            }
        }
    }

    /**
     * Receives the result of UMShareAPI.getPlatformInfo, started from loginByPlatform. The loading
     * dialog it shows in onStart is dismissed on cancel, error or completion.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LoadingDialog.showLoading(getAct(), false);
        }

        // 用户授权取消回调
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LoadingDialog.dismissLoading();
            CustomToast.show("授权取消");
            AnalyticsManager.Ins_Analytics.sendEvent("event_login_auth_cancel", platform.getName());
        }

        // 用户授权完成调用，需要的信息在data中
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LoadingDialog.dismissLoading();
            Logger.e(TAG, "umAuthListener onComplete");
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_AUTH_OK", platform.getName());
            try {
                String loginType, uid, name, iconUrl;
                // Only WEIXIN and QQ are mapped to a server login type; any other platform returns
                // without a request.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    loginType = "WEIXIN";
                } else if (platform == SHARE_MEDIA.QQ) {
                    loginType = "QQ";
                } else {
                    return;
                }
                // Missing keys come back from the map as null and are passed to the request
                // unchanged.
                uid = data.get("uid");
                name = data.get("name");
                iconUrl = data.get("iconurl");

                loginWithServer(loginType, uid, name, iconUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 授权异常回调
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            t.printStackTrace();
            LoadingDialog.dismissLoading();
            CustomToast.show("授权失败");
            AnalyticsManager.Ins_Analytics.sendEvent("reason", t.getMessage());
            AnalyticsManager.Ins_Analytics.sendEvent("event_login_auth_failed", platform.getName());
        }
    };

    /**
     * Sends the login as an async GET. A login counts as successful only when the parsed response
     * exists, reports success and carries a non-null UserBean; every other case ends in a toast.
     * The loading dialog is dismissed on the result and on a connection error.
     */
    protected void loginWithServer(String loginType, String uid, String name, String iconUrl) {
        RequestUrl req = NetworkApi.login(loginType, uid, name, iconUrl);
        DuoHttpRequestFactory.newStringRequest().asyncGet(req, new NetworkListeners.RemoteListener<String>() {
            @Override
            public void onRemoteResult(String result) {
                LoadingDialog.dismissLoading();
                BaseResponse<UserBean> response = ResponseParser.getInstance().parseUserResponse(result);
                if (response != null) {
                    final UserBean user = response.getData();
                    if (response.isSuccess() && user != null) {
                        UserManager.getInstance().saveUserData(user);
                        EventBusHelper.post(new LoginSuccessEvent());
                        EventBusHelper.post(new LoginStateEvent(true));
                        // Must be set before onBackPressed below, so that method takes the direct
                        // exitPage path instead of the confirmation dialog.
                        loggedIn = true;
                        PhoneLoginUtils.getInstance().onLoginSuccess(user);
                        onBackPressed();
                        CloudListMgr.getInstance().refreshLists(CloudListMgr.ListType.HISTORY);
                        CloudListMgr.getInstance().refreshAll();
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_SERVER_OK", loginType);

                        CustomToast.show(response.getMsg());
                        PushHelper.onLogin();
                        PushHelper.updateState();

                        if (user.isVip()) {
                            EventBusHelper.post(new VipStateEvent());
                        }
                        // Quick login skips phone verification. After 200 ms it looks up the
                        // current activity, which may no longer be this page's host. If that
                        // activity is an unfinished FragmentActivity and the user has no bind
                        // type, it shows BindInfoDialog, flagged when the login count is at most
                        // 1.
                        if ("fast".equals(loginType)) {
                            tvCheckToast.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = App.getApp().getCurrentActivity();
                                    if (activity instanceof FragmentActivity) {
                                        if (activity.isFinishing()) {
                                            return;
                                        }
                                        if (StringUtils.isEmpty(user.getBindType())) {
                                            new BindInfoDialog(activity, user.getLogin_count() <= 1).show();
                                        }
                                    }
                                }
                            }, 200);
                        } else {
                            // True only for a first login that carries coins: a count of 1 with
                            // xcoin 50 gives true, and a count of 2 gives false.
                            boolean newUserReward = user.getLogin_count() <= 1 && user.getXcoin() > 0;
                            // An unbound phone with verification enabled goes to
                            // PhoneVerifyActivity. Otherwise the detail page opens only when
                            // openUpload is set.
                            if (!UserManager.getInstance().isPhoneBound() && AdManager.getInstance().isPhoneVerifyEnabled()) {
                                PhoneVerifyActivity.startActivity(getAct(), true, true, openUpload, newUserReward);
                            } else {
                                if (openUpload) {
                                    UserDetailActivity.start(getAct(), UserManager.USER_DATA);
                                }
                            }
                        }
                        // Stops the success path from falling through to the generic failure
                        // toast.
                        return;
                    }
                    // For this response code the server's own message is shown instead of the
                    // generic failure text.
                    if (response.getCode() == 370) {
                        CustomToast.show(response.getMsg());
                        return;
                    }
                }
                CustomToast.show("登录失败");
            }

            @Override
            public void onRemoteStart() {

            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError e) {
                CustomToast.show("服务器连接失败,请重试");
                LoadingDialog.dismissLoading();
            }
        });
    }


    /**
     * Without agreement, shows PrivacyDialog. Agreeing ticks the box, which sets privacyChecked
     * through its listener, and then starts the same authorization as the already-agreed branch.
     * Refusing only shows a toast, and no login starts.
     */
    private void loginByPlatform(SHARE_MEDIA shareMedia) {
        if (!privacyChecked) {
            AnalyticsManager.Ins_Analytics.sendEvent("FAST_LOGIN_PRIVACY_DIALOG", "show");
            PrivacyDialog privacyDialog = new PrivacyDialog(getAct());
            privacyDialog.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
                @Override
                public void onAgree() {
                    privacyDialog.dismiss();
                    checkBox.setChecked(true);
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(getAct()).setShareConfig(config);
                    UMShareAPI.get(getAct()).getPlatformInfo(getAct(), shareMedia, authListener);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN", shareMedia.getName());
                    AnalyticsManager.Ins_Analytics.sendEvent("FAST_LOGIN_PRIVACY_DIALOG", "yes");
                }

                @Override
                public void onRefuse() {
                    privacyDialog.dismiss();
                    AnalyticsManager.Ins_Analytics.sendEvent("FAST_LOGIN_PRIVACY_DIALOG", "no");
                    CustomToast.show("请先勾选同意隐私政策");
                }
            });
            privacyDialog.show();
            // Hides any open soft keyboard once the privacy dialog is shown.
            CommonUtils.hideSoftInput(getAct());
        } else {
            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(true);
            UMShareAPI.get(getAct()).setShareConfig(config);
            UMShareAPI.get(getAct()).getPlatformInfo(getAct(), shareMedia, authListener);
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN", shareMedia.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login_wx:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_FAST_LOGIN_PAGE", "点击微信登录");
                loginByPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_qq:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_FAST_LOGIN_PAGE", "点击qq登录");
                loginByPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.ll_login_phone:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_FAST_LOGIN_PAGE", "点击手机号登录");
                // Phone login opens UserLoginActivity without checking the privacy box here.
                UserLoginActivity.startWithFastLogin(getAct(), openUpload, false);
                break;
            case R.id.btn_bind_login:
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_FAST_LOGIN_PAGE", "点击快速登录");
                // On agreement the flag is set directly and the button is clicked again
                // programmatically. That second pass through onClick passes this check and starts
                // the quick login.
                if (!privacyChecked) {
                    AnalyticsManager.Ins_Analytics.sendEvent("FAST_LOGIN_PRIVACY_DIALOG", "show");
                    PrivacyDialog privacyDialog = new PrivacyDialog(getAct());
                    privacyDialog.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
                        @Override
                        public void onAgree() {
                            privacyDialog.dismiss();
                            checkBox.setChecked(true);
                            privacyChecked = true;
                            bindLoginButton.performClick();
                            AnalyticsManager.Ins_Analytics.sendEvent("FAST_LOGIN_PRIVACY_DIALOG", "yes");
                        }

                        @Override
                        public void onRefuse() {
                            privacyDialog.dismiss();
                            CustomToast.show("请先勾选同意隐私政策");
                            AnalyticsManager.Ins_Analytics.sendEvent("FAST_LOGIN_PRIVACY_DIALOG", "no");
                        }
                    });
                    privacyDialog.show();
                    return;
                }
                // Shown here because quick login has no authorization step; it is dismissed in
                // loginWithServer's result or error handler.
                LoadingDialog.showLoading(getAct());
                //快捷登录不需要发送uid等登录
                loginWithServer("fast", "", "", "");
                break;
            case R.id.rl_privacy:
                // Toggles the box; its change listener then updates privacyChecked and the warning
                // text.
                checkBox.setChecked(!privacyChecked);
                break;
        }
    }

    //协议文字设置
    private void setupProtocolText(View mView) {
        TextView policyTv = mView.findViewById(R.id.policy_tv);
        String protocolUser = getString(R.string.protocol_user);
        String protocolPrivacy = getString(R.string.protocol_privacy);
        String protocol = getString(R.string.login_protocol_text, protocolUser, protocolPrivacy);
        SpannableStringBuilder ssb = new SpannableStringBuilder(protocol);
        ClickableLinkSpan protocolUserLink = new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getAct(), WebViewActivity.class);
                intent.putExtra("url", NetworkApi.getServicePolicyUrl());
                intent.putExtra("title", "用户协议");
                getAct().startActivity(intent);
            }
        });
        ssb.setSpan(protocolUserLink, protocol.indexOf(protocolUser) - 1, protocol.indexOf(protocolUser)
                + protocolUser.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableLinkSpan protocolPrivacyLink = new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getAct(), WebViewActivity.class);
                intent.putExtra("url", NetworkApi.getPrivacyPolicyUrl());
                intent.putExtra("title", "隐私政策");
                getAct().startActivity(intent);
            }
        });
        ssb.setSpan(protocolPrivacyLink, protocol.indexOf(protocolPrivacy) - 1, protocol.indexOf(protocolPrivacy)
                + protocolPrivacy.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        policyTv.setText(ssb);
        // A transparent highlight stops tapped links from being tinted.
        policyTv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod the ClickableLinkSpan handlers would not receive taps.
        policyTv.setMovementMethod(LinkMovementMethod.getInstance());

        // Taps on the policy text toggle the checkbox, as the privacy row does.
        policyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.setChecked(!privacyChecked);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Clears any loading dialog still showing when the page returns to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadingDialog.dismissLoading();
    }

    /**
     * Unset keys read as false, so an instance built by newInstance has neither the favorite nor
     * the live flag.
     */
    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
        openUpload = bundle.getBoolean(KEY_OPEN_UPLOAD);
        favoriteClick = bundle.getBoolean(KEY_FROM_FAVORITE_CLICK, false);
        fromLiveBc = bundle.getBoolean("is_from_livebc_page", false);
    }

    /**
     * The title is blank only for the live-page variant outside UserLoginActivity; otherwise it is
     * the login title.
     */
    @Override
    protected String getTitle() {
        return fromLiveBc && !(getAct() instanceof UserLoginActivity) ? "" : "登录";
    }
}
