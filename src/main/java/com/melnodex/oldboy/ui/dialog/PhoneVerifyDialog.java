/*
 * Dialog that asks for a phone verification code and hands it to a VerifyListener once local
 * checks pass. For the withdraw and bind types, the send link asks the server to text a code and
 * keeps the transcode it returns. For the register-streamer type, the dialog makes a six-digit
 * code itself, sends it encrypted with the phone number, and checks the input against it locally.
 * Each successful send stores the time and transcode in shared preferences under a per-type key,
 * so initViews can resume the 120-second resend lock when the dialog is reopened. A countdown
 * timer drives the send link label and is cancelled on dismiss.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.CryptUtils;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.device.dlna.errors.TextHelper;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import java.security.SecureRandom;
import java.util.Locale;

import com.melnodex.oldboy.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码输入对话框
 */
public class PhoneVerifyDialog extends Dialog {
    /**
     * Source of colours, the inflated layout and the input-method service for the whole dialog.
     */
    private Activity activity;
    //验证对话框回调
    private VerifyListener listener;

    //手机号
    private String phone;
    //短信接口调用成功后返回的code
    private int transcode = 0;
    //前一页面传过来的验证类型, 提现bindwx, 提现 withdraw
    private String verifyType;

    //重新发送的倒计时
    private VerifyCountDownTimer countDownTimer;
    /** 倒计时120s */
    private static final long COUNTDOWN_MILLIS = 120000;
    //注册码随机生成, 这里记录一下.
    private String sentCode;
    /**
     * Inflated in onCreate; this and the view fields below stay null until initViews runs, which
     * is why the timer and resetSendCodeButton check sendCodeText for null.
     */
    private View dialogView;
    private ImageView closeButton;
    private TextView  titleText;
    private Button confirmButton;
    private TextView phoneInfoText;
    private EditText verifyCodeEdit;
    private TextView sendCodeText;

    /** 倒计时控制 */
    private class VerifyCountDownTimer extends CountDownTimer {
        /**
         * Ticks every 1000 ms. The length is a parameter so initViews can start the timer with
         * only the remaining part of the 120 s.
         */
        private VerifyCountDownTimer(long millisInFuture) {
            super(millisInFuture, 1000);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (sendCodeText != null) {
                // Integer division drops the remainder, e.g. 65,400 ms left shows "重新发送(65)";
                // disabling on every tick keeps the link locked for the whole count.
                sendCodeText.setText(String.valueOf("重新发送(" + millisUntilFinished / 1000 + ")"));
                sendCodeText.setEnabled(false);
            }
        }

        @Override
        public void onFinish() {
            // Runs once the count reaches zero and gives back the normal label, theme colour and
            // enabled state.
            resetSendCodeButton();
        }
    }

    /**
     * 使用已长度为6的随机数字为验证码, 注册主播用, 端上验证
     */
    private void sendRegisterCode() {
        // The link is locked before the request so a second tap can't start another send while
        // this one is in flight.
        sendCodeText.setText("获取中...");
        sendCodeText.setTextColor(ContextCompat.getColor(activity, R.color.uncheck_color));
        sendCodeText.setEnabled(false);

        // Stored before the request and replaced on every send, so onConfirmClick only accepts the
        // most recent code.
        sentCode = generateRandomCode();
        // Uses the number from UserManager, not the phone passed to the constructor; the result is
        // null if building the JSON or encrypting throws.
        String data = encryptPhoneAndCode(UserManager.getInstance().getPhoneNumber(), sentCode);
        DuoHttpRequestFactory.newJsonRequest().asyncGet(NetworkApi.verify(data),
                new NetworkListeners.RemoteListener<JSONObject>() {
                    @Override
                    public void onRemoteStart() {

                    }

                    @Override
                    public void onRemoteResult(JSONObject result) {
                        CustomToast.showToast("验证码发送成功");
                        // This path never changes transcode, so the stored transcode is whatever
                        // the field already held.
                        saveSendTime();
                        // The old timer is cancelled first so two timers never write the label at
                        // the same time.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        countDownTimer = new VerifyCountDownTimer(COUNTDOWN_MILLIS);
                        countDownTimer.start();
                    }
                }, new NetworkListeners.ErrorListener() {
                    @Override
                    public void onError(HttpError error) {
                        // Unlocks the link so the user can retry; a non-blank server message is
                        // shown in place of the generic text.
                        resetSendCodeButton();
                        if (!TextHelper.isBlankOrZero(error.message)) {
                            CustomToast.showToast(error.message);
                        } else {
                            CustomToast.showToast("验证码发送失败，请重试");
                        }
                    }
                });
    }

    /**
     * 此方法调用接口，让后端发送短信验证码, 2分钟内不能再发送.
     */
    private void sendSmsCode(String phone) {

        // Same locking as sendRegisterCode, undone by resetSendCodeButton on every failure path.
        sendCodeText.setText("获取中...");
        sendCodeText.setTextColor(ContextCompat.getColor(activity, R.color.uncheck_color));
        sendCodeText.setEnabled(false);

        RequestUrl url = NetworkApi.requestVerifyCode();
        JSONObject json = new JSONObject();
        try {
            // The request body takes the number from UserManager; the phone parameter is not put
            // into it.
            json.put("phone", UserManager.getInstance().getPhoneNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(url, json,new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject result) {
                // The reply can arrive after the dialog was dismissed, and then no field or view
                // is touched.
                if (!isShowing()) return;
                if (result != null) {
                    try {
                        // transcode is set before saveSendTime so the stored time and transcode
                        // belong to the same send; if reading it throws, control falls to the
                        // failure handling below.
                        transcode = JsonUtils.getInt(result, "transcode");
                        saveSendTime();

                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        countDownTimer = new VerifyCountDownTimer(COUNTDOWN_MILLIS);
                        countDownTimer.start();
                        CustomToast.showMessage("短信发送成功, 请查收");
                        // Returning here skips the failure reset and toast that follow the try
                        // block.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Reached when the result is null or parsing threw.
                resetSendCodeButton();
                CustomToast.showMessage("短信发送失败");
            }
        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // Same guard as the success callback, so a late error after dismiss does nothing.
                if (!isShowing()) return;
                resetSendCodeButton();
                if (!TextHelper.isBlankOrZero(error.message)) {
                    CustomToast.showMessage(error.message);
                } else {
                    CustomToast.showMessage("短信发送失败");
                }
            }
        });
    }

    /**
     * 当输入框中的验证码符合后，此对话的回调，由这里处理
     */
    public interface VerifyListener {
        /**
         * The dialog is passed so the receiver can dismiss it. For the register type, transcode is
         * 0 unless loadSendTime restored a stored value.
         */
        void onVerify(Dialog dialog, String phone, String code, int transcode);
    }

    /**
     * The click handlers compare these constants with equals, so callers must pass them exactly as
     * written; the preference helpers compare ignoring case.
     */
    public static final String VERIFY_TYPE_WITHDRAW = "withdraw_deposit";
    public static final String VERIFY_TYPE_BIND_WX = "withdraw_bind_wx";

    public static final String VERIFY_TYPE_REGISTER_STREAMER = "register_streamer";

    /**
     * @param verifyType 验证类型
     */
    public PhoneVerifyDialog(Activity activity, String verifyType, String phone) {
        // Views are not built here; onCreate does it once the dialog is first shown.
        super(activity, R.style.MelnoDexDialog);
        this.activity = activity;
        this.phone = phone;
        this.verifyType = verifyType;
    }

    /**
     * Optional; with no listener, a valid confirm only hides the keyboard.
     */
    public void setVerifyListener(VerifyListener listener) {
        this.listener = listener;
    }


    /**
     * Wraps phone and code in one JSON object before encryption; returns null if that throws.
     */
    private String encryptPhoneAndCode(String phone, String code) {
        JSONObject json = new JSONObject();
        String key = null;
        try {
            json.put("phone", phone);
            json.put("code", code);
            key = CryptUtils.encrypt(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * 加载上一次发送短信验证码的时间和code
     *
     * @return 上次发送时间，没有记录返回0
     */
    private long loadSendTime() {
        // An unknown type returns 0 and leaves transcode unchanged.
        long lastTime = 0;

        // Besides returning the time, each branch overwrites the transcode field with the stored
        // value.
        if (VERIFY_TYPE_BIND_WX.equalsIgnoreCase(verifyType)) {
            lastTime = SharedPrefsUtil.getLong2("pref_verify_code_withdraw_bind_wx_time", 0);
            transcode = SharedPrefsUtil.getInt2("pref_verify_code_withdraw_bind_wx_transcode", 0);
        } else if (VERIFY_TYPE_WITHDRAW.equalsIgnoreCase(verifyType)) {
            lastTime = SharedPrefsUtil.getLong2("pref_verify_code_withdraw_deposit_time", 0);
            transcode = SharedPrefsUtil.getInt2("pref_verify_code_withdraw_deposit_transcode", 0);
        } else if (VERIFY_TYPE_REGISTER_STREAMER.equalsIgnoreCase(verifyType)) {
            lastTime = SharedPrefsUtil.getLong2("pref_verify_code_register_streamer_time", 0);
            transcode = SharedPrefsUtil.getInt2("pref_verify_code_register_streamer_transcode", 0);
        }
        return lastTime;
    }

    private void hideKeyboard() {
        // Called before onCreate the field is null, and there is nothing to hide.
        if (verifyCodeEdit == null) return;
        //使editText失去焦点
        verifyCodeEdit.clearFocus();
        //隐藏软键盘
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the edit text's window token because the keyboard belongs to the dialog window,
            // not the activity's.
            imm.hideSoftInputFromWindow(verifyCodeEdit.getWindowToken(), 0);
        }
    }

    @Override
    public void dismiss() {
        // Cancelling after super.dismiss stops further ticks from writing a view that is no longer
        // shown.
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * 一位一位生成验证码
     */
    private String generateRandomCode() {
        // Each pass appends one digit 0–9, so the result is always six characters and may start
        // with zero, e.g. "042917".
        String code = "";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            int num = random.nextInt(10);
            code += num;
        }
        return code;
    }

    private String maskPhone(String phone) {
        // Blank numbers or numbers shorter than 11 characters show an empty mask and are never
        // cut.
        if (TextHelper.isBlankOrZero(phone) || phone.length() < 11) {
            return "";
        }
        // Keeps characters 0–2 and everything from index 7, e.g. "13812345678" becomes
        // "138****5678".
        return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
    }

    private void initViews() {
        closeButton = (ImageView) dialogView.findViewById(R.id.close_iv);
        titleText = (TextView) dialogView.findViewById(R.id.tv_title);
        confirmButton = (Button) dialogView.findViewById(R.id.confirm_tv);
        phoneInfoText = (TextView) dialogView.findViewById(R.id.phone_info_tv);
        verifyCodeEdit = (EditText) dialogView.findViewById(R.id.verify_code_edt);
        sendCodeText = (TextView) dialogView.findViewById(R.id.send_verify_code_tv);

        // Only the register type replaces the layout's title text.
        if (VERIFY_TYPE_REGISTER_STREAMER.equals(verifyType)) {
            titleText.setText("为了您的帐号安全，\n需要验证手机号码。");
        }

        // Stays disabled until the text watcher sees input that meets its rules.
        confirmButton.setEnabled(false);
        phoneInfoText.setText(String.format(Locale.getDefault(), "验证码发送至： %s", maskPhone(phone)));

        //检查上次点击发送验证码时间,判断此次是否可以发送验证码

        //上次发送短信验证码的时间
        long lastSendTime = loadSendTime();
        //有发送记录且code有效时, 再判断是否仍在倒计时内
        if ((lastSendTime > 0) && (transcode > 0)) {

            // Example: a send 50,000 ms ago leaves 70,000 ms, and the timer resumes with that
            // amount. The lock is restored only when the stored transcode is above zero.
            long interval = System.currentTimeMillis() - lastSendTime;
            if (interval < COUNTDOWN_MILLIS) {
                sendCodeText.setTextColor(ContextCompat.getColor(activity, R.color.uncheck_color));
                sendCodeText.setEnabled(false);
                countDownTimer = new VerifyCountDownTimer(COUNTDOWN_MILLIS - interval);
                countDownTimer.start();
            }
        }
    }

    private void onConfirmClick(View v) {
        // Trimmed, so a code typed with spaces around it still matches.
        String verifyCode = verifyCodeEdit.getText().toString().trim();

        // Non-register types need transcode above zero, either from a send in this dialog or
        // restored by loadSendTime.
        if (!verifyType.equals(VERIFY_TYPE_REGISTER_STREAMER) && transcode <= 0) {
            CustomToast.showToast("您还没发送验证码");
            return;
        }
        if (TextHelper.isBlankOrZero(verifyCode)) {
            CustomToast.showToast("请输入验证码");
            return;
        }

        // Only the register type is checked on the device; other types leave checking to the
        // listener with the transcode.
        if (verifyType.equals(VERIFY_TYPE_REGISTER_STREAMER)) {
            if (TextHelper.isBlankOrZero(sentCode)) {
                CustomToast.showToast("请先发送验证码");
                return;
            }

            if (!sentCode.equals(verifyCode)) {
                CustomToast.showToast("验证码输入错误");
                return;
            }
        }
        hideKeyboard();

        if (listener != null) {
            // Passes the constructor phone and the trimmed code as typed.
            listener.onVerify(this, phone, verifyCode, this.transcode);
        }
    }

    private void onSendCodeClick(View v) {
        // Checks the constructor phone, although both send paths take the number from UserManager.
        if (TextHelper.isBlankOrZero(phone)) {
            CustomToast.showToast("手机号不能为空");
            return;
        }
        //注册主播时由客户端随机生成验证码
        if (verifyType.equals(VERIFY_TYPE_REGISTER_STREAMER)) {
            sendRegisterCode();
            return;
        }

        sendSmsCode(phone);

    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void bindListeners() {
        // Bound after initViews because each handler reads the view fields that initViews fills.
        confirmButton.setOnClickListener(v -> onConfirmClick(v));
        sendCodeText.setOnClickListener(v -> onSendCodeClick(v));
        closeButton.setOnClickListener(v -> onCloseClick(v));
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Confirm is enabled only for non-blank text when transcode is
                // above zero or the type is register; for register, sentCode is not checked here,
                // and onConfirmClick catches a missing code.
                if (TextHelper.isBlankOrZero(verifyCodeEdit.getText().toString().trim())) {
                    confirmButton.setSelected(false);
                    confirmButton.setEnabled(false);
                } else {
                    if (transcode > 0 || VERIFY_TYPE_REGISTER_STREAMER.equals(verifyType)) {
                        confirmButton.setSelected(true);
                        confirmButton.setEnabled(true);
                    } else {
                        confirmButton.setSelected(false);
                        confirmButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Guarded because network callbacks and the timer can call it at any time.
     */
    private void resetSendCodeButton() {
        if (sendCodeText != null) {
            sendCodeText.setText("发送验证码");
            sendCodeText.setTextColor(ContextCompat.getColor(activity, R.color.theme_color));
            sendCodeText.setEnabled(true);
        }
    }

    /**
     * Static, so it can run without an instance; writing 0 makes loadSendTime return 0, and the
     * next initViews starts with no lock.
     */
    public static void clearSendRecord(String verifyType) {
        if (VERIFY_TYPE_BIND_WX.equalsIgnoreCase(verifyType)) {
            SharedPrefsUtil.putLong("pref_verify_code_withdraw_bind_wx_time", 0);
            SharedPrefsUtil.putInt("pref_verify_code_withdraw_bind_wx_transcode", 0);
        } else if (VERIFY_TYPE_WITHDRAW.equalsIgnoreCase(verifyType)) {
            SharedPrefsUtil.putLong("pref_verify_code_withdraw_deposit_time", 0);
            SharedPrefsUtil.putInt("pref_verify_code_withdraw_deposit_transcode", 0);
        } else if (VERIFY_TYPE_REGISTER_STREAMER.equalsIgnoreCase(verifyType)) {
            SharedPrefsUtil.putLong("pref_verify_code_register_streamer_time", 0);
            SharedPrefsUtil.putInt("pref_verify_code_register_streamer_transcode", 0);
        }
    }

    /**
     * Stores the current time and current transcode under the type's keys; unknown types store
     * nothing.
     */
    private void saveSendTime() {
        if (VERIFY_TYPE_BIND_WX.equalsIgnoreCase(verifyType)) {
            SharedPrefsUtil.putLong("pref_verify_code_withdraw_bind_wx_time", System.currentTimeMillis());
            SharedPrefsUtil.putInt("pref_verify_code_withdraw_bind_wx_transcode", transcode);
        } else if (VERIFY_TYPE_WITHDRAW.equalsIgnoreCase(verifyType)) {
            SharedPrefsUtil.putLong("pref_verify_code_withdraw_deposit_time", System.currentTimeMillis());
            SharedPrefsUtil.putInt("pref_verify_code_withdraw_deposit_transcode", transcode);
        } else if (VERIFY_TYPE_REGISTER_STREAMER.equalsIgnoreCase(verifyType)) {
            SharedPrefsUtil.putLong("pref_verify_code_register_streamer_time", System.currentTimeMillis());
            SharedPrefsUtil.putInt("pref_verify_code_register_streamer_transcode", transcode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent, so the 270 dp width, converted to pixels, is set through
        // explicit layout params.
        dialogView = View.inflate(activity, R.layout.dialog_phone_verify, null);
        int width = DensityUtils2.dip2px(activity, 270f);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogView.setLayoutParams(layoutParams);
        // Back and outside touches are ignored, so only the close icon or a caller can dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(dialogView, layoutParams);

        // Order matters: bindListeners uses the fields that initViews assigns.
        initViews();
        bindListeners();

    }
}
