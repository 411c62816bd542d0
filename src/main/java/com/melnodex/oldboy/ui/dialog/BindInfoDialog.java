/*
 * Shows a dialog that cannot be cancelled and that links the device account to a phone number or
 * WeChat, switching to a login when the server says the account is already bound. Phone binding
 * takes two taps: the code button makes a six-digit code on the device, sends it encrypted with
 * the phone to the verify endpoint and starts a countdown on the button; the bind tap then
 * compares the typed code with the stored one before posting the bind request. WeChat goes through
 * the Umeng authorization callback, where bindingMode chooses between bindAccount and
 * loginWithServer. dismiss stops the timer, restores portrait orientation on the video screen and
 * may open the profile editor.
 */
package com.melnodex.oldboy.ui.dialog;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Property;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.base.utils.CryptUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.CloudListMgr;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.ResponseParser;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.event.model.VipStateEvent;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.push.PushHelper;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.melnodex.oldboy.utils.PhoneLoginUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.security.SecureRandom;
import java.util.Map;

import org.json.JSONObject;

public class BindInfoDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = BindInfoDialog.class.getSimpleName();
    private static final SecureRandom RANDOM = new SecureRandom();
    private Activity activity;
    private View contentView;
    private EditText phoneEditText;
    private EditText codeEditText;
    /**
     * The phone that the last successful code request was sent for; cleared when a new request
     * starts, so a bind tap with a different number is rejected until a fresh code arrives.
     */
    private String requestedPhone;
    private TextView getCodeView;
    /**
     * Countdown value shown on the code button; set to 60 on each request and lowered by one on
     * every timer tick.
     */
    private int countdownSeconds;
    /**
     * Code created by generateVerifyCode for the current request; the bind tap accepts the typed
     * code only when it equals this value.
     */
    private String verifyCode;
    /**
     * Created in onCreate and set to null in dismiss; every use checks for null first.
     */
    private KwTimer timer;
    /**
     * When true, dismiss may open UserInfoEditDialog; loginWithServer sets it to false before
     * dismissing so a plain login never opens the editor.
     */
    private boolean showEditDialogOnDismiss = false;

    //为true时授权结果用于登录而不是绑定
    private boolean bindingMode = false;

    public BindInfoDialog(Activity mActivity) {
        super(mActivity, R.style.MelnoDexDialog);
        activity = mActivity;
    }

    /**
     * showEdit sets showEditDialogOnDismiss; the one-argument constructor leaves it false.
     */
    public BindInfoDialog(Activity mActivity, boolean showEdit) {
        super(mActivity, R.style.MelnoDexDialog);
        activity = mActivity;
        this.showEditDialogOnDismiss = showEdit;
    }

    /**
     * Receives the Umeng authorization result started by authPlatform and passes the platform user
     * data on to the server.
     */
    private UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA platform) {
            LoadingDialog.show(activity, false);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            LoadingDialog.hide();
            Logger.error(TAG, "umAuthListener onComplete");
            AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_AUTH_OK", platform.getName());
            try {
                String loginType;

                // Only WeChat and QQ go any further; any other platform returns with no toast,
                // after the loading dialog is already hidden.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    loginType = "WEIXIN";
                } else if (platform == SHARE_MEDIA.QQ) {
                    loginType = "QQ";
                } else {
                    return;
                }

                // The uid is sent as wx_token when binding, or as the openId when logging in.
                String uid = data.get("uid");
                String name = data.get("name");
                String img = data.get("iconurl");
                // bindingMode is true only after the user chose to log in from the already-bound
                // prompt in bindAccount; otherwise the result binds the account.
                if (bindingMode) {
                    loginWithServer(loginType, uid, name, img);
                } else {
                    bindAccount(loginType, uid, name, img);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            t.printStackTrace();
            LoadingDialog.hide();
            String msg = "授权失败";
            CustomToast.show(msg);
            AnalyticsManager.Ins_Analytics.sendEvent("reason", t.getMessage());
            AnalyticsManager.Ins_Analytics.sendEvent("event_login_auth_failed", platform.getName());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            LoadingDialog.hide();
            CustomToast.show("授权取消");
            AnalyticsManager.Ins_Analytics.sendEvent("event_login_auth_cancel", platform.getName());
        }
    };

    /**
     * Requires authorization before user info is fetched, then asks Umeng for the platform user
     * info; the result arrives in authListener.
     */
    private void authPlatform(SHARE_MEDIA platformType) {
        UMShareConfig shareConfig = new UMShareConfig();
        shareConfig.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(activity).setShareConfig(shareConfig);
        UMShareAPI.get(activity).getPlatformInfo(activity, platformType, authListener);
    }

    /**
     * Logs in with the server and, on success, saves the user, posts the login events, closes this
     * dialog and refreshes the cloud lists and push alias.
     */
    protected void loginWithServer(String loginType, String openId, String pname, String headUrl) {
        RequestUrl loginUrl = NetworkApi.login(loginType, openId, pname, headUrl);
        DuoHttpRequestFactory.forString().asyncGet(loginUrl, new RemoteListener<String>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(String response) {
                LoadingDialog.hide();

                // A success needs both isSuccess and a non-null user; code 370 shows the server
                // message; a null result or any other failure ends in the generic failure toast
                // below.
                BaseResponse<UserBean> result = ResponseParser.getInstance().parseResponse(response);
                if (result != null) {
                    UserBean userBean = result.getData();
                    if (result.isSuccess() && userBean != null) {
                        // Cleared before dismiss so that dismiss does not open the profile editor
                        // after a login.
                        showEditDialogOnDismiss = false;
                        UserManager.getInstance().saveUserData(userBean);
                        EventBus.post(new LoginSuccessEvent());
                        EventBus.post(new LoginStateEvent(true));
                        PhoneLoginUtils.getInstance().onLoginSuccess(userBean);
                        //登录后查询云同步的收藏 历史
                        dismiss();

                        CloudListMgr.getInstance().refreshList(CloudListMgr.ListType.HISTORY);
                        CloudListMgr.getInstance().refreshAll();
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_SERVER_OK", loginType);
                        CustomToast.show(result.getMsg());
                        // The device alias is removed before the alias is bound again.
                        PushHelper.removeDeviceAlias();
                        PushHelper.bindAlias();
                        if (userBean.isVip()) {
                            EventBus.post(new VipStateEvent());
                        }
                        return;
                    } else if (result.getCode() == 370) {
                        CustomToast.show(result.getMsg());
                        return;
                    }
                }
                CustomToast.show("登录失败");
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpError httpError) {
                CustomToast.show("服务器连接失败,请重试");
                LoadingDialog.hide();
            }
        });
    }

    /**
     * Also runs after a successful bind or login, since the dialog cannot be cancelled by back or
     * by an outside touch.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        // This local variable shadows the field and holds the top activity, which may differ from
        // the activity that opened the dialog.
        Activity activity = App.getInstance().getTopActivity();
        if (activity instanceof PortraitVideoPlayActivity) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                ScreenUtils.setPortrait(activity);
            }
        }
        // The editor opens only for users whose login count is at most 1, for example a first
        // login, and only if the top activity can host fragment dialogs.
        if (showEditDialogOnDismiss && activity instanceof FragmentActivity) {
            UserBean info = UserManager.getInstance().getUserData();
            if (info != null && info.getLogin_count() <= 1) {
                UserInfoEditDialog
                        .newInstance(false)
                        .show(((FragmentActivity) activity).getSupportFragmentManager(), "UserInfoEditDialog");
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_iv:
                dismiss();
                break;
            case R.id.ll_bind_phone:
                // Every tap resets bindingMode to false so that a later WeChat authorization binds
                // rather than logs in.
                bindingMode = false;
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_BIND_INFO_DIALOG", "点击绑定手机号");
                String codeText = codeEditText.getText().toString();
                String phone = phoneEditText.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    CustomToast.show("手机号不能为空");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_phone_login_failed", "empty_phone_number");
                    shakeView(phoneEditText);
                    return;
                } else if (!TextUtils.isEmpty(requestedPhone)
                        && !phone.equals(requestedPhone)) {
                    CustomToast.show("手机号不一致，请重新获取验证码");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_phone_login_failed", "different_phone_number");
                    shakeView(phoneEditText);
                    return;
                } else if (TextUtils.isEmpty(codeText)) {
                    CustomToast.show("验证码不能为空");
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_phone_login_failed", "empty_code");
                    shakeView(codeEditText);
                    return;
                } else if (!CommonUtils.isPhoneNumber(phone)) {
                    shakeView(phoneEditText);
                    AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_phone_login_failed", "wrong_phone_number");
                    CustomToast.show("请输入正确手机号");
                    return;
                } else {
                    // A code is accepted only if it has six characters and equals verifyCode;
                    // before any code request verifyCode is null and every code is refused.
                    if (codeText.length() == 6 && codeText.equals(verifyCode)) {
                        LoadingDialog.show(activity);
                        bindAccount("phonenumber", phone, "", "");
                    } else {
                        shakeView(codeEditText);
                        CustomToast.show("请输入正确验证码");
                        AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_phone_login_failed", "wrong_code");
                        return;
                    }
                }
                break;
            case R.id.ll_bind_wx:
                bindingMode = false;
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_BIND_INFO_DIALOG", "点击绑定微信");
                authPlatform(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.tv_get_verify_code:
                bindingMode = false;
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_BIND_INFO_DIALOG", "点击获取验证码");
                // The request starts only while the button shows its idle label; during the
                // countdown the label reads seconds, so taps do nothing.
                if (getCodeView.getText().equals("获取验证码")) {
                    requestedPhone = null;
                    String phone1 = phoneEditText.getText().toString();
                    if (TextUtils.isEmpty(phone1)) {
                        CustomToast.show("手机号不能为空");
                        shakeView(phoneEditText);
                        return;
                    } else if (!CommonUtils.isPhoneNumber(phone1)) {
                        CustomToast.show("请输入正确手机号");
                        shakeView(phoneEditText);
                        return;
                    } else {
                        // The countdown and the code are set up before the request is sent, and
                        // the timer starts right away without waiting for the server reply.
                        codeSent = true;
                        countdownSeconds = 60;
                        verifyCode = generateVerifyCode();
                        String encryptedByRSA = encryptPhoneAndCode(phone1, verifyCode);
                        DuoHttpRequestFactory.forJson().asyncGet(NetworkApi.verify(encryptedByRSA), new RemoteListener<JSONObject>() {
                            @Override
                            public void onRemoteStart() {
                            }

                            @Override
                            public void onRemoteResult(JSONObject jsonObject) {

                                CustomToast.show("验证码发送成功");
                                // Saves the phone captured when the request was made, not the
                                // current field text, so later edits to the field are caught by
                                // the mismatch check.
                                requestedPhone = phone1;
                                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_BIND_INFO_DIALOG", "获取验证码成功");
                                codeEditText.requestFocus();
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(HttpError httpError) {
                                AnalyticsManager.Ins_Analytics.sendEvent("event_login_page_get_code_failed", httpError.toString());
                                // The button is reset only while the dialog is still showing;
                                // requestedPhone stays null, so binding is blocked until a code is
                                // sent.
                                if (isShowing() && getCodeView != null) {
                                    if (!TextHelper.isEmpty(httpError.message)) {
                                        CustomToast.show(httpError.message);
                                    } else {
                                        CustomToast.show("验证码发送失败，请重试");
                                    }
                                    getCodeView.setText("获取验证码");
                                    getCodeView.setTextColor(activity.getResources().getColor(R.color.theme_color));
                                    getCodeView.setBackgroundResource(R.drawable.btn_get_verify_code_bg);
                                    if (timer != null) {
                                        timer.stop();
                                    }
                                }
                            }
                        });
                        if (timer != null) {
                            timer.start(1000);
                        }
                    }
                }
                break;
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Width is the screen width less 10 dp on each side; with WIDTH 1080 and 10 dp equal to 30
        // px, it is 1080 - 60 = 1020 px.
        contentView = View.inflate(activity, R.layout.dialog_bind_info, null);
        int width = DeviceInfo.WIDTH - DensityUtils2.dp2px(activity, 10) * 2;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView.setLayoutParams(params);
        // With both flags off, only the close icon or a successful bind or login closes the
        // dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(contentView, params);
        // The timer must exist before any code request, because onClick only starts it when it is
        // not null.
        timer = new KwTimer(countdownCallback);
        initViews();
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_BIND_INFO_DIALOG", "弹窗展示");
    }

    /**
     * Posts an encrypted bind request with the device id and bind type; WeChat adds name, avatar
     * and token, phone adds the number, and any other type, such as QQ, sends only those two
     * fields.
     */
    private void bindAccount(String bindType, String account, String userName, String avatarUrl) {
        RequestUrl bindUrl = NetworkApi.getBindInfo();
        JSONObject requestObj = new JSONObject();
        try {
            requestObj.put("did", DeviceInfo.ANDROID_ID);
            requestObj.put("bind_type", bindType);
            if ("WEIXIN".equals(bindType)) {
                requestObj.put("uname", userName);
                requestObj.put("upic", avatarUrl);
                requestObj.put("wx_token", account);
            } else if ("phonenumber".equals(bindType)) {
                requestObj.put("phone_number", account);
            }
        } catch (Exception ignore) {
        }
        DuoHttpRequestFactory.forJson().asyncJsonPostEncrypt(bindUrl, requestObj, new RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {
            }

            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                LoadingDialog.hide();
                Logger.debug(TAG, jsonObject.toString());
                // The reply is read straight into a UserBean and saved; LoginStateEvent is posted
                // with false here, unlike the true posted after a login.
                UserBean user = JsonUtils2.fromJson(jsonObject.toString(), UserBean.class);
                UserManager.getInstance().saveUserData(user);
                EventBus.post(new LoginStateEvent(false));
                dismiss();
                CustomToast.showSuccess("绑定成功");
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_BIND_INFO_DIALOG", "绑定成功" + bindType);
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpError httpError) {
                LoadingDialog.hide();
                Logger.debug(TAG, "error==" + httpError.message);
                // 20003 points to WeChat and 20004 to the phone; both open a prompt whose confirm
                // button switches to login, while any other code shows the server message.
                if (httpError.code == 20003 || httpError.code == 20004) {
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_BIND_INFO_DIALOG", "绑定失败" + httpError.code);
                    String tipString = "";
                    if (httpError.code == 20003) {
                        tipString = "此微信已绑定账号，可直接登录";
                    } else if (httpError.code == 20004) {
                        tipString = "此手机号已绑定账号，可直接登录";
                    }
                    new CommonDialog.Builder(activity)
                            .setTitle("绑定账号")
                            .setMessage(tipString)
                            .setPositiveTextColor(activity.getResources().getColor(R.color.theme_color))
                            .setPositiveButton("立即登录", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    dialog.dismiss();
                                    if (httpError.code == 20003) {
                                        // With bindingMode set, the WeChat authorization result in
                                        // authListener goes to loginWithServer instead of
                                        // bindAccount.
                                        bindingMode = true;
                                        authPlatform(SHARE_MEDIA.WEIXIN);
                                    } else {
                                        bindingMode = true;
                                        LoadingDialog.show(activity);
                                        // The phone login sends an empty openId and passes the
                                        // encrypted phone and device id as the name argument;
                                        // requestedPhone is the number the code was sent to.
                                        String encryptPhone = encryptPhone(requestedPhone);
                                        loginWithServer("phonenumber", "", encryptPhone, "");
                                    }
                                }
                            })
                            .setNegativeButton("再想想", new CommonDialog.DialogClickListener() {
                                @Override
                                public void onClick(CommonDialog dialog) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                    return;
                }
                CustomToast.showError(httpError.message);
            }
        });
    }

    /**
     * Encrypts a JSON object holding the phone and code with CryptUtils; returns null if building
     * or encrypting throws.
     */
    private String encryptPhoneAndCode(String requestedPhone, String verifyCode) {
        JSONObject requestObj = new JSONObject();
        String encryptedByRSA = null;
        try {
            requestObj.put("phone", requestedPhone);
            requestObj.put("code", verifyCode);
            String jsonString = requestObj.toString();
            encryptedByRSA = CryptUtils.encrypt(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedByRSA;
    }

    /**
     * Builds six random decimal digits with SecureRandom and keeps leading zeros, for example 0,
     * 4, 3, 9, 1, 7 gives "043917", so the result always passes the six-character check in
     * onClick.
     */
    private String generateVerifyCode() {
        String code = "";
        for (int i = 0; i < 6; i++) {
            int randomCode = RANDOM.nextInt(10);
            code += randomCode;
        }
        return code;
    }

    /**
     * Like encryptPhoneAndCode but pairs the phone with the device id; returns null on failure.
     */
    private String encryptPhone(String phone) {
        JSONObject requestObj = new JSONObject();
        String encryptPhone = null;
        try {
            requestObj.put("phone", phone);
            requestObj.put("did", DeviceInfo.ANDROID_ID);
            String jsonString = requestObj.toString();
            encryptPhone = CryptUtils.encrypt(jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptPhone;
    }

    /**
     * Each tick shows the current seconds and then lowers the count: starting at 60, the button
     * shows 60秒 down to 0秒 over 61 ticks, and on the 62nd tick, at -1, it gets back its idle label
     * and colours and the timer stops.
     */
    private KwTimer.TickListener countdownCallback = new KwTimer.TickListener() {
        @Override
        public void onTick() {
            if (countdownSeconds == -1) {
                getCodeView.setText("获取验证码");
                getCodeView.setTextColor(activity.getResources().getColor(R.color.theme_color));
                getCodeView.setBackgroundResource(R.drawable.btn_get_verify_code_bg);
                //计时器停止
                if (timer != null) {
                    timer.stop();
                }
            } else {
                getCodeView.setBackgroundResource(R.drawable.btn_get_verify_code_gray_bg);
                getCodeView.setTextColor(activity.getResources().getColor(R.color.gray));
                getCodeView.setText(countdownSeconds + "秒");
            }
            countdownSeconds--;
        }
    };

    /**
     * Must run after setContentView in onCreate, since it looks up the views in the inflated
     * layout and sets this dialog as the click handler.
     */
    private void initViews() {
        contentView.findViewById(R.id.close_iv).setOnClickListener(this);
        contentView.findViewById(R.id.ll_bind_phone).setOnClickListener(this);
        contentView.findViewById(R.id.ll_bind_wx).setOnClickListener(this);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        TextPaint paint = tvTitle.getPaint();
        paint.setFakeBoldText(true);
        phoneEditText = (EditText) contentView.findViewById(R.id.et_phone_number);
        codeEditText = (EditText) contentView.findViewById(R.id.et_verify_code);
        getCodeView = (TextView) contentView.findViewById(R.id.tv_get_verify_code);
        getCodeView.setOnClickListener(this);
    }

    private boolean codeSent;

    /**
     * Shakes the view sideways by 10 px in alternating directions and ends at rest; at 500 ms the
     * first peak comes at 50 ms (-10) and the next at 130 ms (+10), then every 80 ms, and it
     * returns to 0 at 500 ms.
     */
    public void shakeView(View textView) {

        Property<View, Float> translationX = View.TRANSLATION_X;
        Keyframe kf0 = Keyframe.ofFloat(0f, 0);
        Keyframe kf1 = Keyframe.ofFloat(0.1f, -10);
        Keyframe kf2 = Keyframe.ofFloat(0.26f, 10);
        Keyframe kf3 = Keyframe.ofFloat(0.42f, -10);
        Keyframe kf4 = Keyframe.ofFloat(0.58f, 10);
        Keyframe kf5 = Keyframe.ofFloat(0.74f, -10);
        Keyframe kf6 = Keyframe.ofFloat(0.9f, 10);
        Keyframe kf7 = Keyframe.ofFloat(1f, 0);

        PropertyValuesHolder pvhTranslateX =
                PropertyValuesHolder.ofKeyframe(translationX, kf0, kf1, kf2, kf3, kf4, kf5, kf6, kf7);
        ObjectAnimator.ofPropertyValuesHolder(textView, pvhTranslateX)
                .setDuration(500)
                .start();

    }
}
