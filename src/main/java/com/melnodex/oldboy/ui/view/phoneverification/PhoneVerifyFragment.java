/*
 * Runs the phone-number binding screen, which works in two modes: binding a number, or changing
 * the bound one. When the user asks for a code, six random digits are made on the device and sent,
 * encrypted with the phone number, to the verify endpoint, and a 60-second countdown runs on the
 * get-code button through KwTimer. On bind, the typed code is checked against the digits kept in
 * verifyCode. The number is then sent on one of two request paths, chosen by the user's origin and
 * bind type, and success finishes the activity with RESULT_OK. An unfinished countdown is saved to
 * SharedPrefsUtil in onDestroy and restored by tryRestoreCountDown the next time the view is
 * built.
 */
package com.melnodex.oldboy.ui.view.phoneverification;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.CryptUtils;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.PhoneBindEvent;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.dialog.CommonDialog;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.SharedPrefsUtil;
import com.melnodex.oldboy.utils.JsonUtils2;

import com.melnodex.common.util.StringUtils;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PhoneVerifyFragment extends BaseTitleFrg implements View.OnClickListener {
    private static final String TAG = "PhoneVerifyFragment";
    private Button bindButton;
    private EditText phoneInput;
    private EditText codeInput;
    private Button nextTimeButton;
    private TextView titleView;
    private TextView getCodeButton;
    private TextView toastView;
    private KwTimer countDownTimer;
    /**
     * Seconds left on the get-code button. It is set to 60 per request and lowered once per timer
     * tick, and ends below zero once the countdown has run out.
     */
    private int countDown;
    /**
     * Phone number that the last code request succeeded for. It is cleared at the start of each
     * request and set only in the success callback, so it stays null while a request is pending or
     * after it fails.
     */
    private String boundPhone;
    /**
     * Six-digit code compared against the user's input on bind. It is either freshly generated on
     * each request or restored from preferences.
     */
    private String verifyCode;
    private boolean verifyOrChange = false;
    private boolean fromSetting;
    /**
     * Set by the first timer tick and cleared when the countdown ends or a bind fails. onDestroy
     * only saves the countdown while it is true.
     */
    private boolean codeRequested = false;
    private boolean bindSucceeded = false;
    /**
     * Preference keys for the saved countdown: when the screen closed, the phone number, the
     * seconds left and the code.
     */
    private static final String KEY_EXIT_CURRENT_TIME = "exit_current_time";
    private static final String KEY_EXIT_CURRENT_PHONE_NUMBER = "exit_current_phone_number";
    private static final String KEY_EXIT_CURRENT_COUNT_DOWN = "exit_current_count_down";
    private static final String KEY_EXIT_CURRENT_CODE = "exit_current_code";
    private static final String KEY_VERIFY_OR_CHANGE = "verify_or_change";
    private static final String KEY_IS_FROM_SETTING = "key_is_from_setting";
    private static final String KEY_IS_SHOW_USER_PAGE = "key_is_show_user_page";
    private static final String KEYS_IS_FIRST_LOGIN = "keys_is_first_login";
    private boolean showUserPage = false;
    private boolean firstLogin = false;

    @Override
    protected View createContentView(ViewGroup container) {
        // getArguments() must be non-null below. Both factory methods always set a bundle, and
        // newInstance leaves the show-user-page and first-login flags to default to false.
        View view = getInflater().inflate(R.layout.fragment_phone_verify, container, false);
        toastView = view.findViewById(R.id.tv_toast);
        titleView = view.findViewById(R.id.tv_title);
        nextTimeButton = view.findViewById(R.id.btn_next_time);
        phoneInput = view.findViewById(R.id.et_phone_number);
        codeInput = view.findViewById(R.id.et_verify_code);
        getCodeButton = view.findViewById(R.id.tv_get_verify_code);
        getCodeButton.setOnClickListener(this);
        bindButton = view.findViewById(R.id.btn_bind_login);
        bindButton.setOnClickListener(this);
        nextTimeButton.setOnClickListener(this);
        countDownTimer = new KwTimer(countDownListener);
        verifyOrChange = getArguments().getBoolean(KEY_VERIFY_OR_CHANGE);
        fromSetting = getArguments().getBoolean(KEY_IS_FROM_SETTING);
        showUserPage = getArguments().getBoolean(KEY_IS_SHOW_USER_PAGE, false);
        firstLogin = getArguments().getBoolean(KEYS_IS_FIRST_LOGIN, false);
        // A true verifyOrChange means first-time binding, with the hint visible. False switches
        // the labels to changing the bound number.
        if (verifyOrChange) {
            toastView.setVisibility(View.VISIBLE);
            bindButton.setText("绑定");
        } else {
            toastView.setVisibility(View.GONE);
            bindButton.setText("确定");
            titleView.setText("更换绑定手机号");
        }
        if (fromSetting) {
            nextTimeButton.setVisibility(View.VISIBLE);
        } else {
            nextTimeButton.setVisibility(View.GONE);
        }
        // A restored countdown already fills the phone field and code, so the SIM number lookup
        // and the page-show analytics event are skipped in that case.
        if (tryRestoreCountDown()) {
            return view;
        }
        String phoneNumber = readLocalPhoneNumber();
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneInput.setText(phoneNumber);
        }
        AnalyticsManager.Ins_Analytics.sendEvent("phone_verify_page_show", "show");
        return view;
    }

    public static PhoneVerifyFragment newInstance(boolean verifyOrChange, boolean fromSetting) {
        PhoneVerifyFragment fragment = new PhoneVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_VERIFY_OR_CHANGE, verifyOrChange);
        bundle.putBoolean(KEY_IS_FROM_SETTING, fromSetting);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static PhoneVerifyFragment newInstanceFromLogin(boolean verifyOrChange, boolean fromSetting, boolean showUserPage, boolean firstLogin) {
        PhoneVerifyFragment fragment = new PhoneVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_VERIFY_OR_CHANGE, verifyOrChange);
        bundle.putBoolean(KEY_IS_FROM_SETTING, fromSetting);
        bundle.putBoolean(KEY_IS_SHOW_USER_PAGE, showUserPage);
        bundle.putBoolean(KEYS_IS_FIRST_LOGIN, firstLogin);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected String getTitle() {
        return "账号与安全";
    }

    @Override
    protected void onLeftBtnClick() {
        getAct().finish();
    }

    /**
     * Each tick shows the current value, then decrements it. Starting from 60, the button reads
     * 60, 59 and so on down to 0. The tick that sees -1 restores the button, stops the timer and
     * wipes the saved state.
     */
    private KwTimer.TickListener countDownListener = new KwTimer.TickListener() {
        @Override
        public void onTick() {
            codeRequested = true;
            if (countDown == -1) {
                getCodeButton.setText("获取验证码");
                getCodeButton.setTextColor(getResources().getColor(R.color.theme_color));
                getCodeButton.setBackgroundResource(R.drawable.btn_get_verify_code_bg);
                // countDownTimer is null after onDestroy, so a tick arriving then does not call
                // stop or clear the preferences.
                if (countDownTimer != null) {
                    codeRequested = false;
                    countDownTimer.stop();
                    clearExitState();
                }
            } else {
                getCodeButton.setBackgroundResource(R.drawable.btn_get_verify_code_gray_bg);
                getCodeButton.setTextColor(getResources().getColor(R.color.gray));
                getCodeButton.setText(countDown + "秒");
            }
            countDown--;
        }
    };

    /**
     * Writes empty strings and -1 instead of removing the keys. The empty phone or code makes
     * tryRestoreCountDown return false.
     */
    public void clearExitState() {
        SharedPrefsUtil.putLong(KEY_EXIT_CURRENT_TIME, -1L);
        SharedPrefsUtil.putString(KEY_EXIT_CURRENT_PHONE_NUMBER, "");
        SharedPrefsUtil.putInt(KEY_EXIT_CURRENT_COUNT_DOWN, -1);
        SharedPrefsUtil.putString(KEY_EXIT_CURRENT_CODE, "");
    }

    /**
     * Returns the SIM line number only with phone permission. A "+86" prefix is stripped and the
     * rest returned without a length check. Any other value must be exactly 11 characters, and
     * otherwise null is returned.
     */
    public String readLocalPhoneNumber() {
        String phoneNo = null;
        if (PermissionUtils2.hasPhonePermission()) {
            TelephonyManager tm = (TelephonyManager) getAct().getSystemService(Context.TELEPHONY_SERVICE);
            phoneNo = tm.getLine1Number();
            if (!TextUtils.isEmpty(phoneNo)) {
                if (phoneNo.startsWith("+86")) {
                    phoneNo = phoneNo.substring(3);
                    return phoneNo;
                } else if (phoneNo.length() != 11) {
                    phoneNo = null;
                }
            } else {
                phoneNo = null;
            }
        }
        return phoneNo;
    }

    /**
     * Restores only when both the saved phone and code are non-empty and the saved seconds have
     * not yet elapsed. Example: the screen closed with 42 seconds left and reopens 10 seconds
     * later, so 10000 ms is not above 42000 ms and countDown becomes 42 - 10 = 32.
     */
    public boolean tryRestoreCountDown() {
        String phone = SharedPrefsUtil.getString(KEY_EXIT_CURRENT_PHONE_NUMBER, "");
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        String code = SharedPrefsUtil.getString(KEY_EXIT_CURRENT_CODE, "");
        if (TextUtils.isEmpty(code)) {
            return false;
        }
        long exitedTime = SharedPrefsUtil.getLong(KEY_EXIT_CURRENT_TIME, -1L);
        int exitedCountDown = SharedPrefsUtil.getInt(KEY_EXIT_CURRENT_COUNT_DOWN, -1);
        if (System.currentTimeMillis() - exitedTime > exitedCountDown * 1000) {
            return false;
        }
        // The cast applies to the elapsed milliseconds before the division, so partial seconds are
        // dropped: 10999 ms counts as 10 seconds.
        int countDown = exitedCountDown - (int) (System.currentTimeMillis() - exitedTime) / 1000;
        phoneInput.setText(phone);
        boundPhone = phone;
        this.countDown = countDown;
        verifyCode = code;
        // The timer is started with the restored values, so ticks continue the countdown instead
        // of starting again at 60.
        countDownTimer.start(1000L);
        codeInput.requestFocus();
        return true;
    }

    /**
     * Shakes the view horizontally by ±10 pixels through evenly spaced keyframes over 500 ms,
     * ending back at translation 0.
     */
    public void shakeView(View view) {
        Keyframe kf0 = Keyframe.ofFloat(0f, 0);
        Keyframe kf1 = Keyframe.ofFloat(.1f, -10);
        Keyframe kf2 = Keyframe.ofFloat(.26f, 10);
        Keyframe kf3 = Keyframe.ofFloat(.42f, -10);
        Keyframe kf4 = Keyframe.ofFloat(.58f, 10);
        Keyframe kf5 = Keyframe.ofFloat(.74f, -10);
        Keyframe kf6 = Keyframe.ofFloat(.90f, 10);
        Keyframe kf7 = Keyframe.ofFloat(1, 0);
        PropertyValuesHolder pvhTranslateX = PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, kf0, kf1, kf2, kf3, kf4, kf5, kf6, kf7);
        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view, pvhTranslateX);
        anim.setDuration(500);
        anim.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_get_verify_code:
                AnalyticsManager.Ins_Analytics.sendEvent("phone_verify_page_show", "click_get_code");
                // While the countdown runs, the button shows seconds instead of the get-code
                // label, so taps are ignored until it resets.
                if (!getCodeButton.getText().equals("获取验证码")) {
                    return;
                }
                boundPhone = null;
                String phone = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    CustomToast.show("手机号不能为空");
                    shakeView(phoneInput);
                    return;
                }
                if (!isValidPhone(phone)) {
                    CustomToast.show("请输入正确手机号");
                    shakeView(phoneInput);
                    return;
                }
                // The countdown and code are set before the request is sent, and the timer starts
                // right after asyncGet without waiting for the reply. The error callback stops the
                // timer and restores the button.
                countDown = 60;
                verifyCode = generateVerifyCode();
                String joinStr = buildVerifyRequest(phone, verifyCode);
                RequestUrl requestUrl = NetworkApi.verify(joinStr);
                DuoHttpRequestFactory.getInstance().asyncGet(requestUrl, new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {
                    }

                    @Override
                    public void onRemoteResult(JSONObject data) {
                        CustomToast.show("验证码发送成功");
                        boundPhone = phone;
                        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_PAGE", "get_code_success");
                        codeInput.requestFocus();
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        boolean isAdded = isAdded();
                        // The fragment may have been removed while the request was in flight, so
                        // the UI is only touched while it is still added and not detached.
                        if (!isDetached() && isAdded) {
                            if (getCodeButton != null) {
                                boolean noMessage = TextHelper.isEmpty(error.message);
                                if (!noMessage) {
                                    CustomToast.show(error.message);
                                } else {
                                    CustomToast.show("验证码发送失败，请重试");
                                }
                                // Returns the button to its idle label so the guard at the top of
                                // this case lets the user request again.
                                getCodeButton.setText("获取验证码");
                                getCodeButton.setTextColor(getResources().getColor(R.color.theme_color));
                                getCodeButton.setBackgroundResource(R.drawable.btn_get_verify_code_bg);
                                if (countDownTimer != null) {
                                    countDownTimer.stop();
                                }
                            }
                        }
                    }
                });
                countDownTimer.start(1000L);
                break;
            case R.id.btn_bind_login:
                AnalyticsManager.Ins_Analytics.sendEvent("phone_verify_page_show", "click_bind");
                String code = codeInput.getText().toString();
                String phoneNumber = phoneInput.getText().toString();
                if (TextUtils.isEmpty(phoneNumber)) {
                    CustomToast.show("手机号不能为空");
                    shakeView(phoneInput);
                    return;
                }
                // The mismatch check only applies once a code request has succeeded. If boundPhone
                // is still null, any phone number passes this step.
                if (!TextUtils.isEmpty(boundPhone) && !(phoneNumber.equals(boundPhone))) {
                    CustomToast.show("手机号不一致，请重新获取验证码");
                    shakeView(phoneInput);
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    CustomToast.show("验证码不能为空");
                    shakeView(codeInput);
                    return;
                }
                if (!isValidPhone(phoneNumber)) {
                    shakeView(phoneInput);
                    CustomToast.show("请输入正确手机号");
                    return;
                }
                // The code is checked here on the device against verifyCode, before any bind
                // request is made. A generated code is always six digits, so the length check only
                // rejects user input.
                if (code.length() != 6 || !code.equals(verifyCode)) {
                    shakeView(codeInput);
                    CustomToast.show("请输入正确验证码");
                    return;
                }
                LoadingDialog.showLoading(getAct());
                // Accounts whose origin is "fast" and that have no bind type yet go through the
                // encrypted POST that returns a full user. All others use the report request that
                // only records the number.
                if ("fast".equals(UserManager.USER_DATA.getFrom()) && StringUtils.isEmpty(UserManager.USER_DATA.getBindType())) {
                    submitBindPhone(phoneNumber);
                } else {
                    bindPhone(phoneNumber);
                }

                break;
            case R.id.btn_next_time:
                getAct().finish();
                AnalyticsManager.Ins_Analytics.sendEvent("phone_verify_next_time");
                break;
        }
    }

    /**
     * The parameter shadows the field of the same name. The success callback reads the field
     * through PhoneVerifyFragment.this, which is the number the last code request succeeded for.
     */
    private void bindPhone(final String boundPhone) {
        final String buildStr = buildBindRequest(boundPhone);
        RequestUrl requestUrl = NetworkApi.reportPhone(buildStr);
        DuoHttpRequestFactory.getInstance().asyncGet(requestUrl, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject data) {
                LoadingDialog.hideLoading();
                CustomToast.show("绑定成功");
                // Updates the stored user and the verified flag before the bind event is posted,
                // so listeners see the new number.
                UserManager.getInstance().setPhoneNumber(PhoneVerifyFragment.this.boundPhone);
                DataManager.setVerifyPhoneNumber(true);
                // 发送绑定手机号状态
                EventBus.post(new PhoneBindEvent());
                bindSucceeded = true;
                getAct().setResult(Activity.RESULT_OK);
                getAct().finish();
                AnalyticsManager.Ins_Analytics.sendEvent("phone_verify_success");
                AnalyticsManager.Ins_Analytics.sendEvent("phone_verify_page_show", "bind_success");
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // The loading dialog is hidden before the isAdded check, so it closes even when
                // the fragment has gone.
                LoadingDialog.hideLoading();
                if (!isAdded()) {
                    return;
                }
                getCodeButton.setText("获取验证码");
                getCodeButton.setTextColor(getResources().getColor(R.color.theme_color));
                getCodeButton.setBackgroundResource(R.drawable.btn_get_verify_code_bg);
                if (countDownTimer != null) {
                    countDownTimer.stop();
                }
                // Cleared so that onDestroy will not save a countdown after a failed bind.
                codeRequested = false;
                CustomToast.show("验证失败，请稍后在试");
            }
        });
    }

    /**
     * Sends the device id, the bind type "phonenumber" and the number as an encrypted JSON POST. A
     * JSON exception while building is ignored, leaving some fields out.
     */
    private void submitBindPhone(String boundPhone) {
        RequestUrl requestUrl = NetworkApi.getBindInfo();
        JSONObject data = new JSONObject();
        try {
            data.put("did", DeviceInfo.ANDROID_ID);
            data.put("bind_type", "phonenumber");
            data.put("phone_number", boundPhone);
        } catch (Exception e) {
        }
        DuoHttpRequestFactory.getInstance().asyncJsonPostEncrypt(requestUrl, data, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject data) {
                LoadingDialog.hideLoading();
                Logger.log(TAG, data.toString());
                // The response body is parsed as a whole UserBean and replaces the current user.
                // LoginStateEvent(false) and PhoneBindEvent are then posted to notify listeners.
                UserBean userBean = JsonUtils2.fromJson(data.toString(), UserBean.class);
                UserManager.getInstance().setUser(userBean);
                EventBus.post(new LoginStateEvent(false));
                EventBus.post(new PhoneBindEvent());
                DataManager.setVerifyPhoneNumber(true);
                bindSucceeded = true;
                getAct().setResult(Activity.RESULT_OK);
                getAct().finish();
                CustomToast.showSuccess("绑定成功");
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                LoadingDialog.hideLoading();
                Logger.log(TAG, "error==" + error.message);
                // Cleared on every error code, so no countdown is saved if the screen is closed
                // after this failure.
                codeRequested = false;
                switch (error.code) {
                    // 20003 and 20004 let the user switch to another number or skip binding
                    case 20003:
                    case 20004:
                        new CommonDialog.Builder(getAct()).setTitle("绑定账号")
                                .setMessage(error.message).setPositiveTextColor(getAct().getResources().getColor(R.color.theme_color)).setPositiveButton("切换手机号", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                                // "Switch number" stops the countdown and empties both fields, so
                                // a new code must be requested for a different number.
                                if (phoneInput != null) {
                                    getCodeButton.setText("获取验证码");
                                    getCodeButton.setTextColor(getResources().getColor(R.color.theme_color));
                                    getCodeButton.setBackgroundResource(R.drawable.btn_get_verify_code_bg);
                                    if (countDownTimer != null) {
                                        countDownTimer.stop();
                                    }
                                    phoneInput.setText("");
                                    codeInput.setText("");
                                }
                            }
                        }).setNegativeButton("暂不绑定", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onClick(CommonDialog dialog) {
                                dialog.dismiss();
                                // "Not now" reuses the back-button handler, which finishes the
                                // activity.
                                onLeftBtnClick();
                            }
                        }).show();
                        break;
                    default:
                        CustomToast.showError(error.message);
                        break;
                }
            }
        });
    }

    /**
     * An empty regex from AdManager accepts any input. Otherwise matches() requires the whole
     * string to fit the pattern, compared case-insensitively.
     */
    private boolean isValidPhone(String phone) {
        String configPattern = AdManager.getInstance().getPhoneRegex();
        if (TextUtils.isEmpty(configPattern)) {
            return true;
        } else {
            Pattern p = Pattern.compile(configPattern, Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(phone);
            return m.matches();
        }
    }

    /**
     * Each of the six digits comes from nextInt(10), so it is 0 to 9. String concatenation keeps
     * leading zeros: digits 0, 4, 7, 1, 9, 3 give "047193", always six characters long.
     */
    private String generateVerifyCode() {
        SecureRandom random = new SecureRandom();
        String code = "";
        for (int i = 0; i < 6; ++i) {
            code += random.nextInt(10);
        }
        return code;
    }

    /**
     * Wraps the phone, suid and utoken in JSON and encrypts it with CryptUtils. If anything
     * throws, null is returned and passed on to NetworkApi.reportPhone.
     */
    private String buildBindRequest(String phone) {
        int suid = UserManager.getInstance().getSuid();
        String utoken = UserManager.getInstance().getUtoken();
        JSONObject dataSend = new JSONObject();
        String buildStr = null;
        try {
            dataSend.put("phone", phone);
            dataSend.put("suid", suid);
            dataSend.put("utoken", utoken);
            buildStr = CryptUtils.encrypt((dataSend.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildStr;
    }

    /**
     * Same encryption path as the bind request, but carrying the phone and the generated code.
     * Returns null on failure.
     */
    private String buildVerifyRequest(String phone, String verifyCode) {
        JSONObject dataSend = new JSONObject();
        String buildStr = null;
        try {
            dataSend.put("phone", phone);
            dataSend.put("code", verifyCode);
            buildStr = CryptUtils.encrypt((dataSend.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buildStr;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is stopped and nulled first, so later ticks or callbacks skip their stop
        // calls.
        if (countDownTimer != null) {
            countDownTimer.stop();
            countDownTimer = null;
        }
        // Saves only an unfinished countdown from an unsuccessful session. countDown below 60
        // means at least one tick ran, and above 0 means time is left. Example: closing at 42
        // saves 42 with the current time.
        if (!bindSucceeded && codeRequested && countDown > 0 && countDown < 60) {
            SharedPrefsUtil.putLong(KEY_EXIT_CURRENT_TIME, System.currentTimeMillis());
            SharedPrefsUtil.putString(KEY_EXIT_CURRENT_PHONE_NUMBER, boundPhone);
            SharedPrefsUtil.putInt(KEY_EXIT_CURRENT_COUNT_DOWN, countDown);
            SharedPrefsUtil.putString(KEY_EXIT_CURRENT_CODE, verifyCode);
        }
        // Opens the user detail page on every destroy when requested, whether or not binding
        // succeeded.
        if (showUserPage) {
            UserDetailActivity.startFirstLogin(getAct(), UserManager.USER_DATA, firstLogin);
        }
    }
}
