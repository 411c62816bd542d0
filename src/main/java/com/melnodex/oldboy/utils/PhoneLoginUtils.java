/*
 * Runs phone-number one-key login through the Umeng verify SDK, and falls back to the app's own
 * login screens or to WeChat/QQ authorization. initAuth must run first: it creates the shared
 * verify helper, registers the click and activity-result listeners, and starts an asynchronous
 * environment check that sets envAvailable. login then either builds the full-screen or
 * half-screen auth page and requests a token, or opens the fallback page chosen by loginPage. A
 * token goes to the server through loginWithToken, and a platform profile goes through
 * loginWithThirdParty. Both end in onLoginSuccess, which stores the user, refreshes lists, posts
 * login events and closes the auth page.
 */
package com.melnodex.oldboy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.CloudListMgr;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.ResponseParser;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.push.PushHelper;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog;
import com.melnodex.oldboy.ui.dialog.UserInfoEditDialog;
import com.melnodex.oldboy.ui.dialog.UserLoginDialog;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;
import com.melnodex.oldboy.ui.view.user.UserLoginActivity;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.google.gson.Gson;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMActivityResultListener;
import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAbstractPnsViewDelegate;
import com.umeng.umverify.view.UMAuthRegisterXmlConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import com.melnodex.oldboy.utils.JsonUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLoginUtils {
    private static final String TAG = "PhoneLoginUtils";

    /**
     * Handed to the verify helper in initAuth before the environment check starts.
     */
    private static final String AUTH_SDK_INFO = "YOUR_AUTH_SDK_INFO";
    /**
     * Created eagerly when the class loads, and every caller shares it. The page id, the privacy
     * flag and the captured views left by one login attempt are still there for the next one.
     */
    private static PhoneLoginUtils instance = new PhoneLoginUtils();

    /** 是否环境就绪 */
    private boolean envAvailable = false;
    /** 一键登录认证 */
    protected UMVerifyHelper verifyHelper;
    /**
     * Set on every initAuth call, before the API-level gate. openOtherLogin can therefore start
     * activities even on devices where the verify helper is never created.
     */
    protected Context context;
    /** 一键登录页面id */
    private int loginPage;
    private String verifyId;
    /**
     * Page ids choose two things. startTokenLogin gives LIVEBC and VIDEO_PLAY the half-screen page
     * and the other ids the full-screen one, and openOtherLogin picks the fallback target from the
     * id. VIDEO_PLAY has no case there, so its fallback opens nothing.
     */
    public static final int PAGE_LOGIN_NORMAL = 10001;
    public static final int PAGE_LOGIN_NORMAL_OPEN = 10002;
    public static final int PAGE_LOGIN_LIVEBC = 10003;
    public static final int PAGE_LOGIN_FAVORITE = 10004;
    public static final int PAGE_LOGIN_VIDEO_PLAY = 10005;

    /**
     * Hint view from the custom overlay, found in bindLoginViews and hidden when the login button
     * is clicked with the privacy box already checked.
     */
    private View toastView;
    /**
     * Found in the auth activity 100 ms after the page opens (see startTokenLogin). After the user
     * agrees in PrivacyDialog, the box is ticked and the login click replayed; both stay null
     * until that lookup succeeds.
     */
    private CheckBox privacyCheckBox;
    private View loginButtonView;

    /**
     * Private, so the single instance above is the only one.
     */
    private PhoneLoginUtils() {

    }

    public static PhoneLoginUtils getInstance() {
        return instance;
    }

    /**
     * 初始化
     */
    public void initAuth() {
        // Assigned before the early returns, so the fallback login screens still get a context on
        // devices below API 21.
        context = DeviceInfo.CONTEXT;
        // Below API 21 the helper is never created and envAvailable stays false, so login always
        // falls back. preLoadLoginPage and startTokenLogin need the helper and must not be reached
        // on these devices.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        // A successful earlier check skips re-initialisation. After a failure or releaseAuth the
        // flag is false, so calling again rebuilds the helper and checks again.
        if (envAvailable) {
            return;
        }
        // Receives the result of checkEnvAvailable below. Only a success whose code equals
        // "600024" turns the flag on; any other success code leaves it as it was.
        UMTokenResultListener tokenListenerEnv = new UMTokenResultListener() {
            @Override
            public void onTokenFailed(String s) {
                // Any failure turns the flag off, so login goes to openOtherLogin.
                envAvailable = false;
                Logger.error(TAG, "checkEnvAvailable：" + s);
                AnalyticsManager.Ins_Analytics.sendEvent("event_verify_env_init_fail", s);
                AnalyticsManager.Ins_Analytics.sendEvent("event_verify_env_available", "false");
            }

            @Override
            public void onTokenSuccess(String s) {
                try {
                    Logger.info(TAG, "checkEnvAvailable：" + s);
                    AnalyticsManager.Ins_Analytics.sendEvent("event_verify_env_available", "true");
                    // If the JSON cannot be parsed, the exception is only printed and envAvailable
                    // keeps its earlier value.
                    UMTokenRet tokenRet = UMTokenRet.fromJson(s);
                    String code = tokenRet.getCode();
                    if ("600024".equals(code)) {
                        envAvailable = true;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The env listener is bound to the helper here. startTokenLogin later installs its own
        // listener with setAuthListener, and releaseAuth sets it to null.
        verifyHelper = UMVerifyHelper.getInstance(context, tokenListenerEnv);
        verifyHelper.setAuthSDKInfo(AUTH_SDK_INFO);
        // Asynchronous. Until the callback arrives isEnvAvailable returns false, so a login right
        // after initAuth uses the fallback pages.
        verifyHelper.checkEnvAvailable(2);
        // Registered only here. releaseAuth clears the click listener along with the flag, so
        // initAuth must run again before the privacy checks in uiClickListener work.
        verifyHelper.setUIClickListener(uiClickListener);
        verifyHelper.setActivityResultListener(activityResultListener);

        // Read once from the helper and kept in this instance.
        verifyId = verifyHelper.getVerifyId(context);
    }


    /**
     * 登录
     *
     * @param loginPage 一键登录页面 id
     */
    public void login(int loginPage) {
        // Stored before branching because the fallback switch, the UI config choice and the later
        // network callbacks all read this field, not the argument.
        this.loginPage = loginPage;
        // The branch depends on the asynchronous env check, so the same page id can reach either
        // path depending on timing.
        if (isEnvAvailable()) {
            startTokenLogin();
        } else {
            openOtherLogin();
        }
    }

    /**
     * 资源释放
     */
    public void releaseAuth() {
        // Returns quietly when initAuth never created the helper, for example below API 21.
        if (verifyHelper == null) {
            return;
        }
        // With the flag cleared, later login calls go to openOtherLogin until initAuth checks the
        // environment again.
        envAvailable = false;
        // Closes any open auth page, then detaches the token listener, the click listener and the
        // custom layouts registered by the config methods.
        verifyHelper.quitLoginPage();
        verifyHelper.setAuthListener(null);
        verifyHelper.setUIClickListener(null);
        verifyHelper.removeAuthRegisterViewConfig();
        verifyHelper.removeAuthRegisterXmlConfig();
    }


    /**
     * 预取号
     *
     * @param page 加速超时时间
     */
    public void preLoadLoginPage(int page) {
        // The argument goes straight to accelerateLoginPage as its first parameter. Both results
        // are only logged, and the helper must already exist from initAuth.
        verifyHelper.accelerateLoginPage(page, new UMPreLoginResultListener() {
            @Override
            public void onTokenFailed(String vendor, String ret) {
                Logger.error(TAG, "预取号失败：, " + ret);
            }

            @Override
            public void onTokenSuccess(String vendor) {
                Logger.error(TAG, "预取号成功: " + vendor);
            }
        });
    }

    /**
     * Reflects the last env-check callback or releaseAuth; false before either has happened.
     */
    public boolean isEnvAvailable() {
        return envAvailable;
    }

    /**
     * 全屏授权页配置
     */
    protected void configNormalAuthUi() {
        // Reset because the page below starts unchecked (setPrivacyState(false)). uiClickListener
        // updates the flag from then on, and loginWithPlatform reads it.
        privacyChecked = false;
        // Removes the layouts left by an earlier full or half-screen page so that only the layout
        // added below is registered.
        verifyHelper.removeAuthRegisterViewConfig();
        verifyHelper.removeAuthRegisterXmlConfig();

        // Android O (API 26) gets SCREEN_ORIENTATION_BEHIND; every other version gets sensor
        // portrait.
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ?
                ActivityInfo.SCREEN_ORIENTATION_BEHIND :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        // Screen width converted with px2dp because the builder sizes below are in dp. The button
        // is 32 narrower: if px2dp gives 360, the button is 328 wide.
        int widthCustom = DensityUtils2.px2dp(DeviceInfo.WIDTH);

        int logBtnHeight = 50;
        int logBtnWidth = widthCustom - 32;
        // The button text size is given here as an sp-to-px value and again below through
        // setLogBtnTextSizeDp(18).
        int logBtnTextSize = DensityUtils2.sp2px(18);
        // Vertical offsets from the top of the page: number field 203, login button 281, switch
        // row 356, privacy text 421.
        int logBtnOffsetY = 281;

        String logBtnText = "一键登录";
        float dialogAlpha = 0.53f;

        // App隐私
        int privacyActivityOffsetY = 421;
        String appPrivacyOne = "《用户协议》";
        String appPrivacyTwo = "《隐私政策》";

        int switchOffsetY = 356;

        // The custom overlay is laid out when the SDK inflates it. The hint goes at the privacy
        // offset (421), the gift block at 108, and the other-login row at 356 + 50 = 406.
        verifyHelper.addAuthRegisterXmlConfig(new UMAuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.layout_phone_login_full, new UMAbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        bindLoginViews(view, privacyActivityOffsetY, 108, switchOffsetY + 50);
                    }
                })
                .build());

        // Uses the slogan from AdManager and falls back to a fixed text when that value is empty.
        String sloganTxt = StringUtils.isEmpty(AdManager.getInstance().getLoginSlogan()) ? "登录有好礼" : AdManager.getInstance().getLoginSlogan();
        // The SDK's own account-switch link and login-button toast are hidden. The overlay's
        // buttons and uiClickListener's PrivacyDialog take over both jobs.
        verifyHelper.setAuthUIConfig(new UMAuthUIConfig.Builder()
                .setAppPrivacyOne(appPrivacyOne, NetworkApi.getServicePolicyUrl())
                .setAppPrivacyTwo(appPrivacyTwo, NetworkApi.getPrivacyPolicyUrl())
                .setPrivacyBefore("我已阅读并同意")
                .setPrivacyTextSize(14)
                .setPrivacyOffsetY(privacyActivityOffsetY)
                .setAppPrivacyColor(0xff888888, App.getContext().getResources().getColor(R.color.text_color_v1))
                .setCheckedImgPath("dialog_checked_select2")
                .setUncheckedImgPath("dialog_checked_normal2")
                .setCheckboxHidden(false)
                .setPrivacyState(false)
                .setNavHidden(true)
                .setStatusBarHidden(false)
                .setStatusBarColor(App.getContext().getResources().getColor(R.color.theme_color))
                .setLogoHidden(true)
                .setSwitchAccHidden(true)
                .setSwitchAccText(" 其他手机号登录 | 第三方登录 ")
                .setSwitchAccTextColor(App.getContext().getResources().getColor(R.color.text_color_v1))
                .setSwitchAccTextSize(15)
                .setSwitchOffsetY(switchOffsetY)
                .setSloganText(sloganTxt)
                .setSloganTextColor(App.getContext().getResources().getColor(R.color.text_color_v1))
                .setSloganTextSizeDp(18)
                .setSloganOffsetY(20)
                .setNumberColor(0xff3c424b)
                .setNumberSizeDp(30)
                .setNumFieldOffsetY(203)
                .setLogBtnText(logBtnText)
                .setLogBtnWidth(logBtnWidth)
                .setLogBtnHeight(logBtnHeight)
                .setLogBtnToastHidden(true)
                .setLogBtnTextSize(logBtnTextSize)
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnTextSizeDp(18)
                .setLogBtnBackgroundPath("btn_verify_bg")
                .setLogBtnOffsetY(logBtnOffsetY)
                .setPageBackgroundPath("dialog_bg_top_radius_white")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setDialogAlpha(dialogAlpha)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setScreenOrientation(screenOrientation)
                .setWebNavColor(App.getContext().getResources().getColor(R.color.theme_color))
                .setWebViewStatusBarColor(App.getContext().getResources().getColor(R.color.theme_color))
                .setWebSupportedJavascript(true)
                .create());
    }

    /**
     * 绑定登录组件
     *
     * @param rootView          当前View
     * @param privacyOffsetY    协议Y
     * @param giftOffsetY       福利区域Y
     * @param otherLoginOffsetY 其他登录方式Y
     */
    private void bindLoginViews(View rootView, int privacyOffsetY, int giftOffsetY, int otherLoginOffsetY) {
        // Each view gets a RelativeLayout.LayoutParams cast and a top margin converted from dp.
        // Both layouts must contain these ids with a RelativeLayout parent, or this throws.
        toastView = rootView.findViewById(R.id.tv_check_toast);
        RelativeLayout.LayoutParams toastLayoutParams = (RelativeLayout.LayoutParams) toastView.getLayoutParams();
        toastLayoutParams.topMargin = DensityUtils2.dp2px(privacyOffsetY);
        toastView.setLayoutParams(toastLayoutParams);

        View llGoodGift = rootView.findViewById(R.id.ll_good_gift);
        RelativeLayout.LayoutParams llGoodGiftLayoutParams = (RelativeLayout.LayoutParams) llGoodGift.getLayoutParams();
        llGoodGiftLayoutParams.topMargin = DensityUtils2.dp2px(giftOffsetY);
        llGoodGift.setLayoutParams(llGoodGiftLayoutParams);

        View llLoginSwich = rootView.findViewById(R.id.ll_other_login);
        RelativeLayout.LayoutParams lllsLayoutParams = (RelativeLayout.LayoutParams) llLoginSwich.getLayoutParams();
        lllsLayoutParams.topMargin = DensityUtils2.dp2px(otherLoginOffsetY);
        llLoginSwich.setLayoutParams(lllsLayoutParams);

        //换号
        View otherPhoneLoginView = rootView.findViewById(R.id.iv_other_phone);
        // Opens the fallback page for the current loginPage; the auth page itself is not closed
        // here.
        otherPhoneLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOtherLogin();
                AnalyticsManager.Ins_Analytics.sendEvent("event_one_key_login", "other_phone");
            }
        });

        //微信
        rootView.findViewById(R.id.ll_login_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithPlatform(SHARE_MEDIA.WEIXIN);
                AnalyticsManager.Ins_Analytics.sendEvent("event_one_key_login", "wx");
            }
        });
        //QQ
        rootView.findViewById(R.id.iv_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithPlatform(SHARE_MEDIA.QQ);
                AnalyticsManager.Ins_Analytics.sendEvent("event_one_key_login", "qq");
            }
        });

        // Null-checked because only some of the inflated layouts may contain this button.
        View leftBtn = rootView.findViewById(R.id.iv_left_btn);
        if (leftBtn != null) {
            leftBtn.setOnClickListener(v -> onCloseClicked(v));
        }

        // Gift icons and texts come from AdManager, and a bundled drawable is passed as the last
        // argument for each icon.
        ImageView ivFuli1 = rootView.findViewById(R.id.iv_fuli_1);
        ImageLoader2.loadImage(context,AdManager.getInstance().getLoginGiftIcon1(), ivFuli1, R.drawable.icon_login1);
        TextView tvFuli1 = rootView.findViewById(R.id.tv_fuli1);
        tvFuli1.setText(AdManager.getInstance().getLoginGiftText1());

        ImageView ivFuli2 = rootView.findViewById(R.id.iv_fuli_2);
        ImageLoader2.loadImage(context,AdManager.getInstance().getLoginGiftIcon2(), ivFuli2, R.drawable.lcon_login2);
        TextView tvFuli2 = rootView.findViewById(R.id.tv_fuli2);
        tvFuli2.setText(AdManager.getInstance().getLoginGiftText2());
    }

    /**
     * Closes the SDK page only; no event or fallback follows.
     */
    private void onCloseClicked(View v) {
        verifyHelper.quitLoginPage();
    }

    /**
     * 登录成功
     *
     * @param userBean 用户信息
     */
    public void onLoginSuccess(UserBean userBean) {
        //登录成功 关闭登录页
        verifyHelper.quitLoginPage();
        // Shared end of the token and third-party paths. It needs verifyHelper to exist because
        // the auth page is closed on the line above.
        CustomToast.show("登录成功");
        // The user is saved before the list refreshes and events below, which run in the order
        // written.
        UserManager.getInstance().saveUserData(userBean);
        CloudListMgr.getInstance().refreshList(CloudListMgr.ListType.HISTORY);
        CloudListMgr.getInstance().refreshAll();
        //更新数据
        EventBus.post(new LoginSuccessEvent());
        //通知登录状态变化
        EventBus.post(new LoginStateEvent(true));
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_SERVER_OK", "one_key_login");
        PushHelper.onUserLogin();
        PushHelper.updateUserTags();

        // Only VIP users trigger VipStateEvent; other users get the two login events only.
        if (userBean.isVip()) {
            EventBus.post(new VipStateEvent());
        }
    }

    /**
     * Mirrors the SDK checkbox using the "isChecked" value from every UI click. It is reset by
     * both config methods and read by loginWithPlatform.
     */
    private boolean privacyChecked = false;

    /**
     * Called for every control click on the auth page; only code "700002" (login button) gets
     * extra handling.
     */
    private UMAuthUIControlClickListener uiClickListener = new UMAuthUIControlClickListener() {
        @Override
        public void onClick(String code, Context context, String jsonObj) {
            Logger.error(TAG, "OnUIControlClick:code=" + code + ", jsonObj=" + jsonObj);
            try {
                JSONObject data = new JSONObject(jsonObj);
                // Read before the switch, so a click on any control, such as the checkbox, updates
                // the flag. A missing key counts as unchecked.
                privacyChecked = JsonUtils.getBoolean(data,"isChecked",false);
                switch (code) {
                    // 点击一键登录按钮
                    case "700002":
                        AnalyticsManager.Ins_Analytics.sendEvent("event_one_key_login", "login");
                        // If the box is unchecked, PrivacyDialog asks first. On agree the box is
                        // ticked and the button click replayed, so the SDK click comes back
                        // through this listener with isChecked true and login goes on.
                        if (!privacyChecked) {
                            Activity activity = App.getApp().getCurrentActivity();
                            // No dialog appears if the views have not yet been captured (within
                            // roughly 100 ms of the page opening) or if there is no current
                            // activity.
                            if(activity == null || privacyCheckBox == null || loginButtonView == null){
                                return;
                            }
                            PrivacyDialog dialog = new PrivacyDialog(activity);
                            dialog.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
                                @Override
                                public void onAgree() {
                                    dialog.dismiss();
                                    privacyCheckBox.setChecked(true);
                                    loginButtonView.performClick();
                                }

                                @Override
                                public void onRefuse() {
                                    dialog.dismiss();
                                    CustomToast.show("请先勾选同意隐私政策");
                                }
                            });
                            dialog.show();
                        } else {
                            // Checked: the overlay hint is hidden and the SDK continues its own
                            // login flow.
                            if(toastView != null){
                                toastView.setVisibility(View.GONE);
                            }
                        }
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Passes activity results from the auth page to UMShareAPI, so WeChat or QQ authorization
     * started from that page receives its result.
     */
    private UMActivityResultListener activityResultListener = new UMActivityResultListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            UMShareAPI.get(App.getApp().getCurrentActivity()).onActivityResult(requestCode, resultCode, data);
        }
    };

    /** 第三方登录 */
    private UMAuthListener authListener = new UMAuthListener() {
        /**
         * 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            // The loading dialog needs a current activity; without one, authorization goes on with
            // no loading indicator.
            Logger.verbose(TAG, "umAuthListener onStart");
            if (App.getApp().getCurrentActivity() == null) {
                return;
            }
            LoadingDialog.showLoading(App.getApp().getCurrentActivity(), true);
        }

        /**
         * 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Dismissed first so every exit below, including unsupported platforms, leaves no
            // spinner behind.
            LoadingDialog.dismissLoading();
            Logger.verbose(TAG, "umAuthListener onComplete");
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_AUTH_OK", platform.getName());
            try {
                String userType;
                // Only WEIXIN and QQ map to a server user type. Any other platform returns
                // silently, with no toast and no login.
                if ((platform == SHARE_MEDIA.WEIXIN)) {
                    userType = "WEIXIN";
                } else if ((platform == SHARE_MEDIA.QQ)) {
                    userType = "QQ";
                } else {
                    return;
                }

                // Missing keys give null values, which are passed on unchanged to
                // loginWithThirdParty.
                String uid = data.get("uid");
                String screenName = data.get("name");
                String profileUrl = data.get("iconurl");

                loginWithThirdParty(userType, uid, screenName, profileUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // Hides loading and shows a toast, then sends two analytics events: the error message
            // and the platform name.
            t.printStackTrace();
            LoadingDialog.dismissLoading();
            CustomToast.show("授权失败");
            AnalyticsManager.Ins_Analytics.sendEvent("reason", t.getMessage());
            AnalyticsManager.Ins_Analytics.sendEvent("event_login_auth_failed", platform.getName());
        }

        /**
         * 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号
         */

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            // A user cancel is shown and tracked separately from errors, again closing the loading
            // dialog.
            LoadingDialog.dismissLoading();
            CustomToast.show("授权取消");
            AnalyticsManager.Ins_Analytics.sendEvent("event_login_auth_cancel", platform.getName());
        }
    };

    /**
     * Needs a current activity, both for the dialog and for UMShareAPI; without one nothing
     * happens.
     */
    private void loginWithPlatform(final SHARE_MEDIA platform) {
        if (App.getApp().getCurrentActivity() == null) {
            return;
        }

        Activity activity = App.getApp().getCurrentActivity();
        Logger.debug(TAG, activity.getLocalClassName());
        // Uses the flag last reported by uiClickListener. If unchecked, consent is asked first,
        // and on agree authorization starts directly with no click replay. Refuse only closes the
        // dialog, with no toast.
        if (!privacyChecked) {
            PrivacyDialog dialog = new PrivacyDialog(activity);
            dialog.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
                @Override
                public void onAgree() {
                    dialog.dismiss();
                    if(privacyCheckBox != null){
                        privacyCheckBox.setChecked(true);
                    }
                    // isNeedAuthOnGetUserInfo(true) makes getPlatformInfo authorize every time.
                    // The result arrives in authListener.
                    UMShareConfig config = new UMShareConfig();
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(activity).setShareConfig(config);
                    UMShareAPI.get(activity).getPlatformInfo(activity, platform, authListener);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN", platform.getName());
                }

                @Override
                public void onRefuse() {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            // Same request as the agree branch, used when consent was already given on the auth
            // page.
            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(true);
            UMShareAPI.get(activity).setShareConfig(config);
            UMShareAPI.get(activity).getPlatformInfo(activity, platform, authListener);
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN", platform.getName());
        }


    }

    /**
     * 唤起授权页
     */
    public void startTokenLogin() {
        // LIVEBC and VIDEO_PLAY get the half-screen page; all other ids get the full-screen one.
        // The config must be set before getLoginToken opens the page.
        if (loginPage == PAGE_LOGIN_LIVEBC || loginPage == PAGE_LOGIN_VIDEO_PLAY) {
            configCustomAuthUi();
        } else {
            configNormalAuthUi();
        }

        // Start of the token request; the page-launch callback below measures the time against it.
        final long startTime = System.currentTimeMillis();
        // Installed with setAuthListener below, replacing the env-check listener; it receives both
        // the page-launch and the token results.
        UMTokenResultListener tokenListener = new UMTokenResultListener() {
            @Override
            public void onTokenFailed(String s) {
                Logger.error(TAG, "获取token失败：" + s);
                try {
                    UMTokenRet tokenRet = UMTokenRet.fromJson(s);
                    String code = tokenRet.getCode();
                    // 700000 为用户取消登录
                    if (!"700000".equals(code)) {
                        long lastSendTokenErrorTime = SharedPrefsUtil.getLong2("last_send_token_error_time", 0l);
                        // The window is 2 × 60 × 60 × 1000 = 7,200,000 ms. The last send time is
                        // stored in SharedPrefs, so failures at 10:00, 11:30 and 12:05 report only
                        // the first and third, even across restarts.
                        if (System.currentTimeMillis() - lastSendTokenErrorTime > 2 * 60 * 60 * 1000l) {
                            SharedPrefsUtil.putLong("last_send_token_error_time", System.currentTimeMillis());
                            AnalyticsManager.Ins_Analytics.sendEvent("event_verify_tokenv2", "fail");
                            AnalyticsManager.Ins_Analytics.sendEvent("event_verify_token_fail2", "code:" + tokenRet.getCode() + " msg:" + tokenRet.getMsg());
                        }
                        openOtherLogin();
                        // Clears envAvailable, so later logins skip one-key until initAuth runs
                        // again.
                        releaseAuth();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTokenSuccess(String s) {
                try {
                    UMTokenRet tokenRet = UMTokenRet.fromJson(s);
                    //启动授权页成功
                    if ("600001".equals(tokenRet.getCode())) {
                        Logger.info(TAG, "唤起授权页成功：" + s);

                        long delay = System.currentTimeMillis() - startTime;
                        delay = delay / 1000L;

                        // Posted 100 ms later on the main looper so the auth activity is current
                        // and inflated before its views are looked up. The checkbox is then
                        // resized to 44 × 26 dp.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Activity activity = App.getApp().getCurrentActivity();
                                if (activity == null) {
                                    return;
                                }
                                Logger.debug(TAG, activity.getLocalClassName());
                                privacyCheckBox = activity.findViewById(R.id.authsdk_checkbox_view);
                                if(privacyCheckBox == null){
                                    return;
                                }
                                loginButtonView = activity.findViewById(R.id.authsdk_login_view);
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) privacyCheckBox.getLayoutParams();
                                layoutParams.width = DensityUtils2.dp2px(44f);
                                layoutParams.height = DensityUtils2.dp2px(26f);
                                privacyCheckBox.setLayoutParams(layoutParams);
                            }
                        },100l);
                    }
                    //获取token成功
                    if ("600000".equals(tokenRet.getCode())) {
                        Logger.info(TAG, "获取token成功：" + tokenRet.getCode());
                        AnalyticsManager.Ins_Analytics.sendEvent("event_verify_tokenv2", "success");
                        String token = tokenRet.getToken();
                        loginWithToken(token);
                        verifyHelper.quitLoginPage();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        verifyHelper.setAuthListener(tokenListener);
        // 5000 is passed to getLoginToken along with the application context.
        verifyHelper.getLoginToken(context, 5000);
    }

    public void loginWithToken(String token) {
        // If put fails, the exception is only printed and an empty body is posted.
        JSONObject postBody = new JSONObject();
        try {
            postBody.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestUrl requestUrl = NetworkApi.oneKeyLogin();
        // Sent through the encrypted client; the response JSON is mapped directly onto UserBean.
        DuoHttpRequestFactory.getEncryptedClient().asyncJsonPostEncrypt(requestUrl,
                postBody, new RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject result) {
                        Logger.debug(TAG, result.toString());
                        UserBean userBean = new Gson().fromJson(result.toString(), UserBean.class);
                        if (userBean == null) {
                            return;
                        }

                        // Runs onLoginSuccess before any follow-up UI. A login_count of 0 or 1 on
                        // a FragmentActivity shows UserInfoEditDialog. A higher count with
                        // NORMAL_OPEN opens UserDetailActivity, for example 5 logins from that
                        // page.
                        onLoginSuccess(userBean);
                        Activity activity = App.getApp().getCurrentActivity();
                        if (userBean.getLogin_count() <= 1 && activity instanceof FragmentActivity) {
                            // A finishing activity gets no dialog, but the login has already been
                            // saved above.
                            if (activity.isFinishing()) {
                                return;
                            }
                            UserInfoEditDialog dialog = UserInfoEditDialog.newInstance(loginPage == PAGE_LOGIN_NORMAL_OPEN);
                            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "UserInfoEditDialog");
                        } else if (loginPage == PAGE_LOGIN_NORMAL_OPEN) {
                            UserDetailActivity.start(context, UserManager.USER_DATA);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HttpError httpError) {
                        // Shows the server message, or a generic retry text when the message is
                        // empty.
                        if (StringUtils.isEmpty(httpError.message)) {
                            CustomToast.show("登录失败，请重试");
                        } else {
                            CustomToast.show(httpError.message);
                        }
                    }
                });
    }

    /**
     * 切换到传统登录页面
     */
    public void openOtherLogin() {

        // Each id chooses a fallback screen. VIDEO_PLAY, and a loginPage never set (0), hit
        // default and open nothing.
        switch (loginPage) {
            case PhoneLoginUtils.PAGE_LOGIN_NORMAL:
                UserLoginActivity.startWithUploadPage(context, false);
                break;
            case PhoneLoginUtils.PAGE_LOGIN_NORMAL_OPEN:
                UserLoginActivity.startWithUploadPage(context, true);
                break;
            case PhoneLoginUtils.PAGE_LOGIN_LIVEBC:
                // Live pages show UserLoginDialog when the current activity can host fragments,
                // and otherwise start the login activity.
                Activity activity = App.getContext().getCurrentActivity();
                if (activity instanceof FragmentActivity) {
                    UserLoginDialog dialog = UserLoginDialog.newInstance();
                    dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "UserLoginDialog");
                } else {
                    UserLoginActivity.startFromLivebcPage(context);
                }
                break;
            case PhoneLoginUtils.PAGE_LOGIN_FAVORITE:
                UserLoginActivity.startFromFav(context);
                break;
            default:
                break;
        }

    }

    protected void loginWithThirdParty(String type, String uid, String userName, String headUrl) {
        // The platform user data goes through NetworkApi.login and is sent as a GET with the
        // default client, not the encrypted one.
        RequestUrl serverUrl = NetworkApi.login(type, uid, userName, headUrl);
        DuoHttpRequestFactory.getDefaultClient().asyncGet(serverUrl,
                new RemoteListener<String>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(String hs) {
                        LoadingDialog.dismissLoading();
                        // A null, unsuccessful or data-less response ends with a toast; the
                        // loading dialog is already closed.
                        BaseResponse<UserBean> base = ResponseParser.getInstance().parseUser(hs);
                        if (base == null || !base.isSuccess() || base.getData() == null) {
                            CustomToast.show("登录失败");
                            return;
                        }
                        LoadingDialog.dismissLoading();
                        onLoginSuccess(base.getData());
                        // Unlike the token path, new users get no UserInfoEditDialog here; only
                        // NORMAL_OPEN opens the detail page.
                        if (loginPage == PAGE_LOGIN_NORMAL_OPEN) {
                            UserDetailActivity.start(context, UserManager.USER_DATA);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(HttpError httpError) {
                        if (StringUtils.isEmpty(httpError.message)) {
                            CustomToast.show("登录失败，请重试");
                        } else {
                            CustomToast.show(httpError.message);
                        }
                        // Network failures also close the loading dialog opened in
                        // authListener.onStart.
                        LoadingDialog.dismissLoading();
                    }
                });
    }


    /**
     * 半屏授权页
     */
    protected void configCustomAuthUi() {
        // Same reset and layout removal as configNormalAuthUi, because this page also starts
        // unchecked.
        privacyChecked = false;
        verifyHelper.removeAuthRegisterViewConfig();
        verifyHelper.removeAuthRegisterXmlConfig();
        int screenOrientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O ?
                ActivityInfo.SCREEN_ORIENTATION_BEHIND :
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        int widthCustom = DensityUtils2.px2dp(DeviceInfo.WIDTH);
        // Video play is 50 narrower: if px2dp gives 360, the dialog is 310 wide and the button 310
        // − 32 = 278.
        if(loginPage == PAGE_LOGIN_VIDEO_PLAY){
            widthCustom -= 50;
        }

        int logBtnHeight = 44;
        int logBtnWidth = widthCustom -32;
        int logBtnTextSize = DensityUtils2.sp2px(18);
        int logBtnOffsetY = 189;

        String logBtnText = "一键登录";
        // Video play gets dialog alpha 0.5; the live page gets 0.
        float dialogAlpha = loginPage == PAGE_LOGIN_VIDEO_PLAY ? 0.5f : 0f;

        // App隐私
        int privacyActivityOffsetY = 313;
        String appPrivacyOne = "《用户协议》";
        String appPrivacyTwo = "《隐私政策》";

        int switchOffsetY = 253;

        String sloganTxt = StringUtils.isEmpty(AdManager.getInstance().getLoginSlogan()) ? "登录有好礼" : AdManager.getInstance().getLoginSlogan();
        verifyHelper.addAuthRegisterXmlConfig(new UMAuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.layout_phone_login_cus, new UMAbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        // Gift block at 78, other-login row at 253 + 50 = 303, and the hint at the
                        // privacy offset 313.
                        bindLoginViews(view, privacyActivityOffsetY, 78, switchOffsetY + 50);
                    }
                })
                .build());

        // setDialogBottom is called twice. The later call passes true for LIVEBC and false for
        // VIDEO_PLAY, and the dialog is widthCustom wide and 456 tall.
        verifyHelper.setAuthUIConfig(new UMAuthUIConfig.Builder()
                .setAppPrivacyOne(appPrivacyOne, NetworkApi.getServicePolicyUrl())
                .setAppPrivacyTwo(appPrivacyTwo, NetworkApi.getPrivacyPolicyUrl())
                .setPrivacyBefore("我已阅读并同意")
                .setPrivacyOffsetY(privacyActivityOffsetY)
                .setPrivacyTextSize(14)
                .setAppPrivacyColor(0xff888888, App.getContext().getResources().getColor(R.color.text_color_v1))
                .setCheckedImgPath("dialog_checked_select2")
                .setUncheckedImgPath("dialog_checked_normal2")
                .setCheckboxHidden(false)
                .setPrivacyState(false)
                .setNavHidden(true)
                .setNavReturnHidden(true)
                .setStatusBarHidden(true)
                .setDialogBottom(false)
                .setNavColor(0)
                .setLogoHidden(true)
                .setSwitchAccHidden(true)
                .setSwitchAccText(" 其他手机号登录 | 第三方登录 ")
                .setSwitchAccTextColor(App.getContext().getResources().getColor(R.color.text_color_v2))
                .setSwitchAccTextSize(15)
                .setSwitchOffsetY(switchOffsetY)
                .setSloganText(sloganTxt)
                .setSloganTextColor(App.getContext().getResources().getColor(R.color.text_color_v1))
                .setSloganTextSizeDp(18)
                .setSloganOffsetY(0)
                .setNumberColor(0xff3c424b)
                .setNumberSizeDp(20)
                .setNumFieldOffsetY(141)
                .setLogBtnText(logBtnText)
                .setLogBtnWidth(logBtnWidth)
                .setLogBtnHeight(logBtnHeight)
                .setLogBtnTextSize(logBtnTextSize)
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnTextSizeDp(18)
                .setLogBtnToastHidden(true)
                .setLogBtnBackgroundPath("btn_verify_bg")
                .setLogBtnOffsetY(logBtnOffsetY)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setDialogAlpha(dialogAlpha)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setDialogWidth(widthCustom)
                .setDialogHeight(456)
                .setScreenOrientation(screenOrientation)
                .setDialogBottom(loginPage != PAGE_LOGIN_VIDEO_PLAY)
                .create());
    }

    /**
     * Delegates straight to login with the same page id.
     */
    public void startLogin(int loginPage) {
        login(loginPage);
    }
}
