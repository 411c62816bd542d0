/*
 * Runs the login screen, which offers WeChat or QQ authorization through the Umeng share SDK and
 * phone login with an SMS code, and sends either result to the server through loginWithServer. The
 * privacy checkbox drives privacyAgreed, and both login paths stop on a privacy dialog until the
 * user agrees. Asking for a code sets codeRequested and starts a countdown timer that also locks
 * the get-code button; a later phone login must use the same number the code was sent to. After a
 * successful server login the user is stored, login events are posted, the page exits, and a
 * follow-up screen may open depending on platform, login count and phone binding.
 */
package com.melnodex.oldboy.ui.view.user;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.CryptUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.CloudListMgr;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.ResponseParser;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.push.PushHelper;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog;
import com.melnodex.oldboy.ui.dialog.UserInfoEditDialog;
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

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONObject;

/**
 * Login fragment; the layout is picked in createContentView from fromLiveBc, so parseBundleData
 * must run first for the dialog layout to be chosen.
 */
public class UserLoginFrg extends BaseTitleFrg implements View.OnClickListener {

    private static final String TAG = UserLoginFrg.class.getSimpleName();

    private static final String KEY_FROM_FAVORITE_CLICK = "is_from_favorite_click";
    private static final String KEY_OPEN_UPLOAD = "is_open_upload";
    private EditText phoneEdit;// 电话号码
    private EditText codeEdit;// 验证码
    private TextView getCodeButton;// 获取验证码
    private TextView loginButton;// 手机号登录
    private RelativeLayout privacyLayout;
    private CheckBox agreeCheckBox;
    private TextView titleView;

    private boolean openUpload = false;
    private TextView checkToast;

    /**
     * Set only after a successful server response; handleBackPressed and exitPage read it to skip
     * the exit prompt and the "back" analytics event.
     */
    private boolean loggedIn = false;
    private boolean codeRequested = false;// 是否已请求验证码
    private KwTimer countdownTimer;
    private int countdown;// 60s激活重新获取验证码
    private boolean privacyAgreed = false;
    /**
     * Holds the number a code was last sent to, and is set only when the send succeeds; phone
     * login rejects a different number only while this is non-empty.
     */
    private String sentPhone;
    private String sentCode;
    /**
     * Set by every exitPage call, even when the activity is not finished, and read through
     * isExited.
     */
    private boolean exited = false;

    private boolean fromLiveBc;//来自于直播页的弹窗

    /**
     * Runs on each timer tick; with countdown starting at 60 the button shows "60秒" down to "0秒"
     * (61 ticks), and on the 62nd tick countdown is -1, so the label goes back to "获取验证码" and the
     * timer stops. The get-code click handler checks that exact label to decide whether a new
     * request is allowed.
     */
    private KwTimer.TickListener countdownListener = new KwTimer.TickListener() {
        @Override
        public void onTick() {
            if (countdown == -1) {
                getCodeButton.setText("获取验证码");
                getCodeButton.setTextColor(getResources().getColor(R.color.theme_color));
                getCodeButton.setBackgroundResource(R.drawable.btn_get_verify_code_bg);
                if (countdownTimer != null) {
                    countdownTimer.stop();
                }
            } else {
                getCodeButton.setBackgroundResource(R.drawable.btn_get_verify_code_gray_bg);
                getCodeButton.setTextColor(getResources().getColor(R.color.gray));
                getCodeButton.setText(countdown + "秒");
            }
            countdown--;
        }
    };
    /**
     * Receives the third-party authorization result started in loginWithPlatform; onStart shows a
     * non-cancelable loading dialog and every other callback hides it.
     */
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            LoadingDialog.showLoading(getAct(), false);
        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int action, Map<String, String> map) {
            LoadingDialog.hide();
            Logger.e(TAG, "umAuthListener onComplete");
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_AUTH_OK", share_media.getName());

            try {
                // Reads the uid, name and icon URL from the Umeng result map; a missing key gives
                // null, which is passed on to the server request as is.
                String uidKey = "uid", nameKey = "name", iconKey = "iconurl";
                String userPlatform = "";
                // Only WeChat and QQ are mapped to a server platform name; any other platform
                // returns here without logging in, after the loading dialog has already been
                // hidden.
                if (share_media == SHARE_MEDIA.WEIXIN) {
                    userPlatform = "WEIXIN";
                } else if (share_media == SHARE_MEDIA.QQ) {
                    userPlatform = "QQ";
                } else {
                    return;
                }
                final String userId = map.get(uidKey),
                        userName = map.get(nameKey),
                        userIcon = map.get(iconKey);
                loginWithServer(userPlatform, userId, userName, userIcon);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {
            throwable.printStackTrace();
            LoadingDialog.hide();
            CustomToast.show("授权失败");
            AnalyticsManager.Ins_Analytics.sendEvent("reason", throwable.getMessage());
            AnalyticsManager.Ins_Analytics.sendEvent("event_login_auth_failed", share_media.getName());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {
            LoadingDialog.hide();
            CustomToast.show("授权取消");
            AnalyticsManager.Ins_Analytics.sendEvent("event_login_auth_cancel", share_media.getName());
        }
    };

    /**
     * Starts WeChat or QQ authorization; if the privacy box is unchecked, the privacy dialog is
     * shown first and authorization only starts from its agree callback.
     */
    private void loginWithPlatform(SHARE_MEDIA name) {
        if (!privacyAgreed) {
            PrivacyDialog dialog = new PrivacyDialog(getAct());
            dialog.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
                @Override
                public void onAgree() {
                    dialog.dismiss();
                    // Checking the box fires the checkbox listener, which sets privacyAgreed to
                    // true, so later logins skip the dialog.
                    agreeCheckBox.setChecked(true);
                    UMShareConfig config = new UMShareConfig();
                    // Asks the SDK to authorize again when fetching user info, and the config is
                    // applied before getPlatformInfo, which calls back into authListener.
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(getAct()).setShareConfig(config);
                    UMShareAPI.get(getAct()).getPlatformInfo(getAct(), name, authListener);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN", name.getName());
                }

                @Override
                public void onRefuse() {
                    dialog.dismiss();
                    CustomToast.show("请先勾选同意隐私政策");
                }
            });
            dialog.show();
            CommonUtils.hideSoftInput(getAct());
            // Counted as a failed attempt at the moment the dialog appears, whatever the user then
            // picks.
            AnalyticsManager.Ins_Analytics.sendEvent("login_qq_wx_failed", "need_agree_privacy");
        } else {
            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(true);
            UMShareAPI.get(getAct()).setShareConfig(config);
            UMShareAPI.get(getAct()).getPlatformInfo(getAct(), name, authListener);
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN", name.getName());
        }
    }

    /**
     * Marks the page as exited, then finishes the host activity only if NavigationUtils.handleBack
     * returns false and the host is UserLoginActivity, or the page is not the live-page popup and
     * the host is not MainActivity. When hosted in MainActivity or shown as the live popup,
     * nothing is finished here.
     */
    private void exitPage() {
        exited = true;
        if (!NavigationUtils.handleBack(getAct())
                && (getAct() instanceof UserLoginActivity || !fromLiveBc && !(getAct() instanceof MainActivity))) {
            getAct().finish();
            if (!loggedIn)
                AnalyticsManager.Ins_Analytics.sendEvent("login_page_event", "back");
        }
    }

    /**
     * Encrypts a JSON object holding phone and code with CryptUtils; returns null if building the
     * JSON or encrypting throws.
     */
    private String encryptCodeRequest(String phone, String code) {
        JSONObject json = new JSONObject();
        String result = null;
        try {
            json.put("phone", phone);
            json.put("code", code);
            String content = json.toString();
            result = CryptUtils.encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String generateVerifyCode() {
        SecureRandom random = new SecureRandom();
        String code = "";
        for (int i = 0; i < 6; i++) {
            int num = random.nextInt(10);
            code += num;
        }
        return code;
    }

    /**
     * Encrypts a JSON object holding the phone number and the device's Android ID; the result is
     * sent as the user name field of the phone login and is null if encryption throws.
     */
    private String encryptPhoneRequest(String phone) {
        JSONObject json = new JSONObject();
        String result = null;
        try {
            json.put("phone", phone);
            json.put("did", DeviceInfo.ANDROID_ID);
            String content = json.toString();
            result = CryptUtils.encrypt(content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the agreement sentence from two localized names and makes each name clickable, each
     * link opening WebViewActivity with its policy URL and title.
     */
    private void initPrivacyText(View rootView) {
        TextView privacyTextView = (TextView) rootView.findViewById(R.id.policy_tv);
        final String zh_user_protocol = getString(R.string.protocol_user);
        final String zh_privacy_policy = getString(R.string.protocol_privacy);
        String zh_text = getString(R.string.login_protocol_text, zh_user_protocol, zh_privacy_policy);
        SpannableStringBuilder span = new SpannableStringBuilder(zh_text);
        // The span covers one character before and one after the user-agreement text, so that text
        // must appear in the formatted sentence and not at index 0, or setSpan gets an
        // out-of-range start.
        span.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getAct(),
                        WebViewActivity.class);
                intent.putExtra("url", NetworkApi.getServicePolicyUrl());
                intent.putExtra("title", "用户协议");
                getAct().startActivity(intent);
            }
        }), zh_text.indexOf(zh_user_protocol) - 1, zh_text.indexOf(zh_user_protocol) + zh_user_protocol.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getAct(),
                        WebViewActivity.class);
                intent.putExtra("url", NetworkApi.getPrivacyPolicyUrl());
                intent.putExtra("title", "隐私政策");
                getAct().startActivity(intent);
            }
        }), zh_text.indexOf(zh_privacy_policy) - 1, zh_text.indexOf(zh_privacy_policy) + zh_privacy_policy.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyTextView.setText(span);
        // A transparent highlight keeps the tapped link from being painted with a color, and
        // LinkMovementMethod is what lets the spans receive taps.
        privacyTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // A tap on the sentence outside the links flips the checkbox, whose listener updates
        // privacyAgreed.
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheckBox.setChecked(!privacyAgreed);
            }
        });
    }

    /**
     * 构造
     */
    public static UserLoginFrg newInstance() {
        // Builds the page with upload off and the favorite-click flag set in its arguments.
        UserLoginFrg fragment = new UserLoginFrg();
        Bundle args = new Bundle();
        args.putBoolean(KEY_OPEN_UPLOAD, false);
        args.putBoolean(KEY_FROM_FAVORITE_CLICK, true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 构造
     */
    public static UserLoginFrg newInstanceWithUpload(boolean openUpload) {
        // Builds the page with the given upload flag, which after login opens the user detail or
        // passes through to phone verification.
        UserLoginFrg fragment = new UserLoginFrg();
        Bundle args = new Bundle();
        args.putBoolean(KEY_OPEN_UPLOAD, openUpload);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 来自直播的弹窗
     */
    public static UserLoginFrg newLiveBcInstance() {
        // Builds the live-page popup variant: fromLiveBc selects the dialog layout, an empty title
        // outside UserLoginActivity, and no finish on exit.
        UserLoginFrg fragment = new UserLoginFrg();
        Bundle args = new Bundle();
        args.putBoolean(KEY_OPEN_UPLOAD, false);
        args.putBoolean("is_from_livebc_page", true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View view = getInflater().inflate(fromLiveBc ? R.layout.fragment_login_dialog : R.layout.fragment_login,
                container, false);
        view.findViewById(R.id.ll_login_wx).setOnClickListener(this);
        view.findViewById(R.id.ll_qq).setOnClickListener(this);
        phoneEdit = (EditText) view.findViewById(R.id.et_phone_number);
        codeEdit = (EditText) view.findViewById(R.id.et_verify_code);
        getCodeButton = (TextView) view.findViewById(R.id.tv_get_verify_code);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        // The title, the two welfare icons and the two welfare texts come from AdManager, and the
        // drawables given to ImageLoader2 are the fallback images.
        titleView.setText(AdManager.getInstance().getLoginTitle());
        ImageView iv_fuli_1 = (ImageView) view.findViewById(R.id.iv_fuli_1);
        ImageLoader2.load(getAct(), AdManager.getInstance().getLoginWelfareIcon1(), iv_fuli_1, R.drawable.icon_login1);
        TextView tv_fuli1 = (TextView) view.findViewById(R.id.tv_fuli1);
        tv_fuli1.setText(AdManager.getInstance().getLoginWelfareText1());
        ImageView iv_fuli_2 = (ImageView) view.findViewById(R.id.iv_fuli_2);
        ImageLoader2.load(getAct(), AdManager.getInstance().getLoginWelfareIcon2(), iv_fuli_2, R.drawable.lcon_login2);
        TextView tv_fuli2 = (TextView) view.findViewById(R.id.tv_fuli2);
        tv_fuli2.setText(AdManager.getInstance().getLoginWelfareText2());
        checkToast = (TextView) view.findViewById(R.id.tv_check_toast);
        getCodeButton.setOnClickListener(this);
        loginButton = (TextView) view.findViewById(R.id.btn_bind_login);
        privacyLayout = (RelativeLayout) view.findViewById(R.id.rl_privacy);
        privacyLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // The timer is created here with the tick listener and started only when a code is
        // requested; onDestroy stops it and sets it to null, which is why its users null-check it.
        countdownTimer = new KwTimer(countdownListener);
        codeRequested = false;

        agreeCheckBox = (CheckBox) view.findViewById(R.id.check_iv);
        // The single place privacyAgreed follows the checkbox; checking also hides the check
        // reminder, and both states are reported to analytics.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                privacyAgreed = isChecked;
                if (privacyAgreed) {
                    checkToast.setVisibility(View.GONE);
                    AnalyticsManager.Ins_Analytics.sendEvent("login_privacy_check_state", "check");
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("login_privacy_check_state", "not_check");
                }
            }
        });

        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_PAGE", "show");
        initPrivacyText(view);
        return view;
    }

    /**
     * Asks for confirmation only when a code was requested and login has not finished; otherwise
     * it exits at once. loginWithServer calls it after setting loggedIn, so a successful login
     * exits without the prompt.
     */
    public void handleBackPressed() {
        if (codeRequested && (!loggedIn)) {
            AnalyticsManager.Ins_Analytics.sendEvent("login_exit_dialog", "show");
            DuoDialogUtils.create(getAct(), R.id.common_dialog).show("提示", "登录尚未完成，确认退出吗？",
                    new DialogButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsManager.Ins_Analytics.sendEvent("login_exit_dialog", "yes");
                            exitPage();
                        }
                    }),
                    new DialogButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsManager.Ins_Analytics.sendEvent("login_exit_dialog", "cancel");
                        }
                    }));
        } else {
            exitPage();
        }
    }

    public boolean isExited() {
        return this.exited;
    }

    /**
     * Sends the platform login request; on success it stores the user, notifies listeners, exits
     * the page and refreshes cloud lists and push tags before choosing a follow-up screen. For
     * phone login, userId and userIcon are empty and userName carries the encrypted phone payload.
     */
    protected void loginWithServer(String userPlatform, String userId, String userName, String userIcon) {
        RequestUrl requestUrl = NetworkApi.login(userPlatform, userId, userName, userIcon);
        DuoHttpRequestFactory.getStringRequest().asyncGet(requestUrl,
                new RemoteListener<String>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(String remoteResult) {
                        LoadingDialog.hide();
                        BaseResponse<UserBean> result = ResponseParser.getInstance().parseUserResponse(remoteResult);
                        UserBean userBean = null;
                        if (result != null) {
                            userBean = result.getData();
                        }
                        // A null parse result, a server failure flag or missing user data all
                        // count as failure; only a toast is shown and no state changes.
                        if (result == null || !result.isSuccess() ||
                                userBean == null) {
                            CustomToast.show("登录失败");
                            return;
                        }

                        UserManager.getInstance().setUser(userBean);
                        EventBus.post(new LoginSuccessEvent());
                        EventBus.post(new LoginStateEvent(true));
                        // Must be set before handleBackPressed below, so the exit takes the direct
                        // path instead of showing the unfinished-login prompt.
                        loggedIn = true;

                        PhoneLoginUtils.getInstance().onLoginSuccess(userBean);
                        handleBackPressed();

                        CloudListMgr.getInstance().refresh(CloudListMgr.ListType.HISTORY);
                        CloudListMgr.getInstance().refreshAll();

                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_SERVER_OK", userPlatform);

                        CustomToast.show(result.getMsg());
                        PushHelper.refreshTags();
                        PushHelper.refreshAlias();
                        if (userBean.isVip()) {
                            EventBus.post(new VipStateEvent());
                        }

                        // A first phone login (login_count of 0 or 1) shows the profile edit
                        // dialog after 200 ms on whatever activity is current, since this page may
                        // already be finishing; it is skipped if that activity is not a
                        // FragmentActivity or is finishing.
                        if ("phonenumber".equals(userPlatform) && userBean.getLogin_count() <= 1) {
                            checkToast.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Activity activity = App.getInstance().getCurrentActivity();
                                    if (activity instanceof FragmentActivity) {
                                        if (activity.isFinishing()) {
                                            return;
                                        } else {
                                            UserInfoEditDialog.newInstance(openUpload).show(((FragmentActivity) activity).getSupportFragmentManager(), "UserInfoEditDialog");
                                        }
                                    }
                                }
                            }, 200);
                        } else {
                            // The gift flag is true only on a first login with a positive coin
                            // balance; for example, login_count 1 and xcoin 50 give true, and
                            // login_count 2 gives false.
                            boolean openGift = userBean.getLogin_count() <= 1 && userBean.getXcoin() > 0;
                            // An unbound phone goes to phone verification when AdManager enables
                            // it, and the upload and gift flags go with it; otherwise, with upload
                            // on, the user detail page opens.
                            if (!UserManager.getInstance().isPhoneBound() && AdManager.getInstance().isPhoneVerifyEnabled()) {
                                PhoneVerifyActivity.startActivity(getAct(), true, true, openUpload, openGift);
                            } else {
                                if (openUpload) {
                                    UserDetailActivity.start(getAct(), UserManager.USER_DATA);
                                }
                            }
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        // A network failure hides the loading dialog and leaves loggedIn and the
                        // page unchanged, so the user can try again.
                        CustomToast.show("服务器连接失败,请重试");
                        LoadingDialog.hide();
                    }
                });
    }

    //抖动实现
    public void shakeView(View view) {
        // Moves the view along X to -10 and +10 at the listed fractions of a 500 ms run and ends
        // at 0; for example, the first peak is at 0.1 of 500 ms, that is 50 ms, with a -10 offset.
        ObjectAnimator shakeAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, 0),
                        Keyframe.ofFloat(.1f, -10),
                        Keyframe.ofFloat(.26f, 10),
                        Keyframe.ofFloat(.42f, -10),
                        Keyframe.ofFloat(.58f, 10),
                        Keyframe.ofFloat(.74f, -10),
                        Keyframe.ofFloat(.90f, 10),
                        Keyframe.ofFloat(1f, 0)
                ));
        shakeAnimator.setDuration(500).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_login_wx:
                AnalyticsManager.Ins_Analytics.sendEvent("login_page_event", "click_weixin");
                loginWithPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.ll_qq:
                AnalyticsManager.Ins_Analytics.sendEvent("login_page_event", "click_qq");
                loginWithPlatform(SHARE_MEDIA.QQ);
                break;
            case R.id.rl_privacy:
                // Flips the checkbox from the stored flag rather than the view state; the checkbox
                // listener then updates privacyAgreed.
                agreeCheckBox.setChecked(!privacyAgreed);
                break;
            case R.id.tv_get_verify_code: { // 获取验证码

                AnalyticsManager.Ins_Analytics.sendEvent("login_page_event", "click_get_code");

                // While the countdown runs the button shows seconds, so this text check blocks a
                // second request until the label is "获取验证码" again.
                if (!getCodeButton.getText().equals("获取验证码")) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_get_code_failed", "send_waiting");
                    return;
                }

                // Cleared before checking input, so a failed or rejected send leaves no number for
                // the phone-login mismatch check.
                sentPhone = null;

                final String phone = phoneEdit.getText().toString();

                if (TextUtils.isEmpty(phone)) {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_get_code_failed", "empty_phone_number");
                    CustomToast.show("手机号不能为空");
                    shakeView(phoneEdit);
                    return;
                } else if (!CommonUtils.isPhoneNumber(phone)) {
                    CustomToast.show("请输入正确手机号");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_get_code_failed", "wrong_phone_number");
                    shakeView(phoneEdit);
                    return;
                }

                // Set before the network call, so pressing back from now on asks for confirmation
                // until login succeeds.
                codeRequested = true;
                loggedIn = false;

                // Sets the countdown start value for the tick listener; a new request always
                // resets it to 60.
                countdown = 60;
                sentCode = generateVerifyCode();
                final String param = encryptCodeRequest(phone, sentCode);
                RequestUrl url = NetworkApi.verify(param);
                DuoHttpRequestFactory.getJsonRequest().asyncGet(url, new RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(JSONObject remoteResult) {
                        CustomToast.show("验证码发送成功");
                        sentPhone = phone;
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_PAGE", "get_code_success");
                        codeEdit.requestFocus();
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_get_code_failed", error.toString());
                        // Touches the button only while the fragment is still attached, then
                        // restores the get-code label and stops the timer so a retry is allowed at
                        // once.
                        if (!isDetached() && isAdded() && getCodeButton != null) {
                            if (!TextHelper.isEmpty(error.message)) {
                                CustomToast.show(error.message);
                            } else {
                                CustomToast.show("验证码发送失败，请重试");
                            }

                            getCodeButton.setText("获取验证码");
                            getCodeButton.setTextColor(getResources().getColor(R.color.theme_color));
                            getCodeButton.setBackgroundResource(R.drawable.btn_get_verify_code_bg);
                            if (countdownTimer != null) {
                                countdownTimer.stop();
                            }
                        }
                    }
                });
                // The countdown starts right away, without waiting for the send response; the
                // error callback above undoes it.
                if (countdownTimer != null) {
                    countdownTimer.start(1000);
                }
                break;
            }
            case R.id.btn_bind_login: { // 手机号登录
                AnalyticsManager.Ins_Analytics.sendEvent("login_page_event", "click_phone_login");

                final String code = codeEdit.getText().toString();

                final String phone = phoneEdit.getText().toString();
                // Checks run in order: empty phone, a number different from the one the code was
                // sent to, empty code, phone format, then the code itself, and each failure shakes
                // the field concerned and returns.
                if (TextUtils.isEmpty(phone)) {
                    CustomToast.show("手机号不能为空");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_phone_login_failed", "empty_phone_number");
                    shakeView(phoneEdit);
                    return;
                } else if (!TextUtils.isEmpty(sentPhone) && !phone.equals(sentPhone)) {
                    CustomToast.show("手机号不一致，请重新获取验证码");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_phone_login_failed", "different_phone_number");
                    shakeView(phoneEdit);
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    CustomToast.show("验证码不能为空");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_phone_login_failed", "empty_code");
                    shakeView(codeEdit);
                    return;
                } else if (!CommonUtils.isPhoneNumber(phone)) {
                    shakeView(phoneEdit);
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_phone_login_failed", "wrong_phone_number");
                    CustomToast.show("请输入正确手机号");
                    return;
                }

                if (code.length() != 6 || !code.equals(sentCode)) {
                    shakeView(codeEdit);
                    CustomToast.show("请输入正确验证码");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_phone_login_failed", "wrong_code");
                    return;
                }

                // Without agreement a dialog is shown; agreeing checks the box, sets the flag and
                // clicks the login button again so the same checks run once more and take the
                // server path.
                if (!privacyAgreed) {
                    final PrivacyDialog dialog = new PrivacyDialog(getAct());
                    dialog.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
                        @Override
                        public void onAgree() {
                            dialog.dismiss();
                            agreeCheckBox.setChecked(true);
                            privacyAgreed = true;
                            loginButton.performClick();
                        }

                        @Override
                        public void onRefuse() {
                            dialog.dismiss();
                            CustomToast.show("请先勾选同意隐私政策");
                        }
                    });
                    dialog.show();
                } else {
                    // This loading dialog is hidden by the server callbacks or by onResume.
                    LoadingDialog.show(getAct());
                    loginWithServer("phonenumber", "", encryptPhoneRequest(phone), "");
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides any loading dialog still showing when the page returns to the foreground, such as
        // the one from authListener.onStart when leaving for the third-party app.
        LoadingDialog.hide();
    }

    @Override
    protected void parseBundleData(Bundle bundle) {
        super.parseBundleData(bundle);
        // The live-popup flag defaults to false, so instances built by newInstance or
        // newInstanceWithUpload use the full-page layout.
        openUpload = bundle.getBoolean(KEY_OPEN_UPLOAD);
        fromLiveBc = bundle.getBoolean("is_from_livebc_page", false);//是否来自于直播页的弹窗
    }

    @Override
    protected String getTitle() {
        // The title is empty only for the live popup hosted outside UserLoginActivity; otherwise
        // it is "登录".
        return fromLiveBc && !(getAct() instanceof UserLoginActivity) ? "" : "登录";
    }
}
