/*
 * Runs the flow that enters a phone number and checks a verification code. Tapping the get-code
 * view generates a six-digit code locally, sends it with the phone number in an encrypted request
 * and starts a countdown. The bind/login button checks the typed phone and code against that
 * locally held code before it sends an encrypted bind request carrying the user's suid and utoken.
 * The code, the phone number and the countdown seconds live in fields shared with the callback
 * objects created here. onDestroy can save a running countdown through SpHelper, and the next
 * createContentView restores it; otherwise the phone field is pre-filled from the SIM.
 */
package com.melnodex.oldboy.ui.phoneverification;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.base.utils.CountDownHelper;
import com.melnodex.common.util.ToastUtils;
import com.melnodex.duonewslib.utils.SpHelper;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.Analytics;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.base.utils.CryptUtils;
import com.melnodex.oldboy.utils.SimUtils;

import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneVerifyFragment extends BaseTitleFrg implements View.OnClickListener {
    private static final String verifyOrLoginKey = "key_verify_or_login";
    private static final String fromSettingKey = "key_is_from_setting";

    /**
     * onDestroy saves an unfinished countdown under these keys and restoreExitState reads it back.
     * clearExitState resets them to empty strings or -1.
     */
    private static final String exitTimeKey = "exit_current_time";
    private static final String exitPhoneKey = "exit_current_phone_number";
    private static final String exitCountDownKey = "exit_current_count_down";
    private static final String exitCodeKey = "exit_current_code";

    private EditText phoneEdit;
    EditText codeEdit;
    TextView getCodeView;
    CountDownHelper countDown;
    /**
     * Seconds left in the countdown. It is set to 60 when a code is requested, and onDestroy saves
     * it only while it is strictly between 0 and 60.
     */
    int countDownSeconds;
    /**
     * The code generated locally for the last request; the bind check compares the typed code
     * against it.
     */
    private String verifyCode;
    private Button bindButton;
    private Button nextButton;
    /**
     * The number the current code belongs to. It is cleared when a new code is requested and set
     * again by restoreExitState. While it is non-empty, the bind check rejects any other typed
     * number.
     */
    String boundPhone;
    private boolean verifyOrLogin = false;
    private boolean fromSetting;
    boolean needSaveState = false;


    private TextView toastView;

    private CountDownHelper.CountDownCallback countDownListener = new CountDownListener(this);


    /**
     * Draws six independent digits from 0 to 9, so leading zeros are kept. For example, the draws
     * 0,4,7,1,9,3 give "047193".
     */
    private String generateVerifyCode() {
        String code = "";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 6; i++) {
            int digit = random.nextInt(10);
            code += digit;
        }
        return code;
    }

    @Override
    protected void onLeftBtnClick() {
        //直接finish，无需记录当前状态
        getAct().finish();
    }

    @Override
    protected String getTitle() {
        return "账号与安全";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_bind_login) {//绑定和登陆
            Analytics.Ins_Analytics.sendEvent("phone_verify_page_show", "click_bind");
            String inputCode = codeEdit.getText().toString();
            String inputPhone = phoneEdit.getText().toString();
            // The checks run in a fixed order, so only the first failing field gets the toast and
            // the shake. The order is: empty phone, phone differing from boundPhone, empty code,
            // phone failing the pattern, then code mismatch.
            if (TextUtils.isEmpty(inputPhone)) {
                ToastUtils.showToast("手机号不能为空");
                shakeView(phoneEdit);
                return;
            }

            // Skipped when no number is tied to a code, for example on a fresh open; the code
            // check below still applies.
            if (!TextUtils.isEmpty(boundPhone)) {
                if (!inputPhone.equals(boundPhone)) {
                    ToastUtils.showToast("手机号不一致，请重新获取验证码");
                    shakeView(phoneEdit);
                    return;
                }
            }

            if (TextUtils.isEmpty(inputCode)) {
                ToastUtils.showToast("验证码不能为空");
                shakeView(codeEdit);
                return;
            }
            if (!isPhoneValid(inputPhone)) {
                shakeView(phoneEdit);
                ToastUtils.showToast("请输入正确手机号");
                return;
            }


            // The typed code must be 6 characters long and equal verifyCode exactly. If no code
            // has been generated, verifyCode is null and equals returns false, so binding is
            // refused.
            if (inputCode.length() != 6 || !inputCode.equals(verifyCode)) {
                shakeView(codeEdit);
                ToastUtils.showToast("请输入正确验证码");
                return;
            }

            LoadingDialog.show(getAct());
            String params = buildBindParams(inputPhone);
            //请求绑定接口
            DuoHttpRequestFactory.getInstance().asyncGet(NetworkApi.reportPhone(params),
                    new BindSuccessCallback(PhoneVerifyFragment.this),
                    new BindErrorCallback(PhoneVerifyFragment.this));
        } else if (id == R.id.tv_get_verify_code) {//验证码获取
            Analytics.Ins_Analytics.sendEvent("phone_verify_page_show", "click_get_code");
            CharSequence text = getCodeView.getText();
            // Taps are ignored unless the view still shows the idle label, so no new code is
            // requested while the label shows anything else.
            if (!text.equals("获取验证码")) {
                return;
            }
            // Cleared before validation, so the older number no longer counts even if this request
            // is rejected.
            boundPhone = null;
            String phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                ToastUtils.showToast("手机号不能为空");
                shakeView(phoneEdit);
                return;
            }
            if (!isPhoneValid(phone)) {
                ToastUtils.showToast("请输入正确手机号");
                shakeView(phoneEdit);
                return;
            }
            // The countdown and the new code are set up, and countDown is started, right after the
            // request is sent, without waiting for its result.
            countDownSeconds = 60;
            verifyCode = generateVerifyCode();

            String params = buildVerifyParams(phone, verifyCode);
            DuoHttpRequestFactory.getInstance().asyncGet(NetworkApi.verify(params),
                    new VerifyCodeCallback(PhoneVerifyFragment.this, phone),
                    new VerifyCodeErrorCallback(PhoneVerifyFragment.this));
            countDown.start(1000L);
        } else if (id == R.id.btn_next_time) {//下次再说直接退出二次验证
            getAct().finish();
            Analytics.Ins_Analytics.sendEvent("phone_verify_next_time");
        }
    }


    /**
     * Builds the JSON by string concatenation and passes it through CryptUtils.encrypt. It returns
     * null if encryption throws; buildVerifyParams follows the same pattern with the phone and the
     * generated code.
     */
    private String buildBindParams(String phone) {
        String params = "{\"phone\":\"" + phone + "\",\"suid\":\"" + UserManager.getInstance().getSuid() + "\"," +
                "\"utoken\":\"" + UserManager.getInstance().getUtoken() + "\"}";
        try {
            return CryptUtils.encrypt(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String buildVerifyParams(String phone, String generateVerifyCode) {
        String params = "{\"phone\":\"" + phone + "\",\"code\":\"" + generateVerifyCode + "\"}";
        try {
            return CryptUtils.encrypt(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The pattern is fetched from AdManager on every call. An empty or missing pattern accepts any
     * number; otherwise the whole string must match, ignoring case. For example, with ^1\d{10}$
     * the number "13800001111" passes and "1380000111" fails.
     */
    private boolean isPhoneValid(String phoneNum) {
        //检查手机号格式是否正确
        String phoneRe = AdManager.getInstance().getPhoneRegex();
        if (TextUtils.isEmpty(phoneRe)) {
            return true;
        }
        Pattern regex = Pattern.compile(phoneRe, Pattern.CASE_INSENSITIVE);
        Matcher matcher = regex.matcher(phoneNum);
        return matcher.matches();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is stopped and dropped first, so it no longer ticks after destroy.
        if (countDown != null) {
            countDown.stop();
            countDown = null;
        }
        if (needSaveState) {
            // Only a countdown strictly between 0 and 60 seconds is saved. The exit time in
            // milliseconds is saved with it, and restoreExitState uses that time to work out how
            // much of the countdown remains.
            if (countDownSeconds > 0 && countDownSeconds < 60) {
                SpHelper.put(exitTimeKey, System.currentTimeMillis());
                SpHelper.put(exitPhoneKey, boundPhone);
                SpHelper.put(exitCountDownKey, countDownSeconds);
                SpHelper.put(exitCodeKey, verifyCode);
            }
        }
    }

    /**
     * Writes the empty and -1 markers. An empty phone or an empty code is enough on its own for
     * restoreExitState to return false.
     */
    public void clearExitState() {
        SpHelper.put(exitTimeKey, -1L);
        SpHelper.put(exitPhoneKey, "");
        SpHelper.put(exitCountDownKey, -1);
        SpHelper.put(exitCodeKey, "");
    }

    public static PhoneVerifyFragment newInstance(boolean verifyOrBind, boolean fromSetting) {
        PhoneVerifyFragment fragment = new PhoneVerifyFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(verifyOrLoginKey, verifyOrBind);
        bundle.putBoolean(fromSettingKey, fromSetting);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shakes the view along X for 500 ms. It swings between -10 and +10 pixels at the fractions
     * 0.1 to 0.9 and sits at 0 at both ends, so it finishes in its original place.
     */
    public void shakeView(View view) {
        ObjectAnimator animator = ObjectAnimator
                .ofPropertyValuesHolder(view, PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(.1f, -10), Keyframe.ofFloat(.26f, 10),
                        Keyframe.ofFloat(.42f, -10),
                        Keyframe.ofFloat(.58f, 10),
                        Keyframe.ofFloat(.74f, -10),
                        Keyframe.ofFloat(.9f, 10),
                        Keyframe.ofFloat(1, 0f)));
        animator.setDuration(500);
        animator.start();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        // The views and the countDown helper must exist before restoreExitState runs, because that
        // method writes into the edit fields and starts countDown.
        View root = getInflater().inflate(R.layout.fragment_phone_verify, parent, false);
        toastView = (TextView) root.findViewById(R.id.tv_toast);
        nextButton = (Button) root.findViewById(R.id.btn_next_time);
        phoneEdit = (EditText) root.findViewById(R.id.et_phone_number);
        codeEdit = (EditText) root.findViewById(R.id.et_verify_code);
        getCodeView = (TextView) root.findViewById(R.id.tv_get_verify_code);
        getCodeView.setOnClickListener(PhoneVerifyFragment.this);
        bindButton = (Button) root.findViewById(R.id.btn_bind_login);
        bindButton.setOnClickListener(PhoneVerifyFragment.this);
        nextButton.setOnClickListener(this);
        countDown = new CountDownHelper(countDownListener);
        verifyOrLogin = getArguments().getBoolean(verifyOrLoginKey);
        fromSetting = getArguments().getBoolean(fromSettingKey);
        if (verifyOrLogin) {
            toastView.setVisibility(View.VISIBLE);
            bindButton.setText("绑定");
        } else {
            toastView.setVisibility(View.GONE);
            bindButton.setText("登陆");
        }

        if (fromSetting) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }

        // A restored session keeps its saved phone and skips both the SIM pre-fill and the show
        // event.
        if (restoreExitState()) {
            return root;
        }

        String phoneNumber = getLocalPhoneNumber();
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEdit.setText(phoneNumber);
        }

        Analytics.Ins_Analytics.sendEvent("phone_verify_page_show", "show");
        return root;
    }

    /**
     * Returns a number only when a SIM is present and the line number is non-empty. A +86 prefix
     * is stripped, so "+8613800001111" becomes "13800001111". Any other number must be exactly 11
     * characters, or null is returned.
     */
    public String getLocalPhoneNumber() {
        if (SimUtils.hasSim()) {
            TelephonyManager phoneManager = (TelephonyManager) getAct().getSystemService(Context.TELEPHONY_SERVICE);
            String phone = phoneManager.getLine1Number();
            if (!TextUtils.isEmpty(phone)) {
                if (phone.startsWith("+86")) {//去除前缀格式
                    phone = phone.substring(3);
                } else {//手机号应该是11位，不符合的不要显示，避免误差手机号被填入
                    if (phone.length() != 11) {
                        return null;
                    }
                }
                return phone;
            }
        }
        return null;
    }

    /**
     * Returns false if the saved phone or code is empty, or if more time has passed since exit
     * than the saved countdown. Otherwise it subtracts the whole seconds elapsed and resumes. For
     * example, with 40 s saved and a reopen 15.5 s later, 15500 ≤ 40000, so the countdown resumes
     * at 40 − 15 = 25.
     */
    public boolean restoreExitState() {
        //读取上次持久保存的数据
        String phone = SpHelper.get(exitPhoneKey, "");
        if (TextUtils.isEmpty(phone)) {//保存空表示无状态可恢复
            return false;
        }
        String code = SpHelper.get(exitCodeKey, "");
        if (TextUtils.isEmpty(code)) {//保存空表示无状态可恢复
            return false;
        }

        long time = SpHelper.get(exitTimeKey, -1L);
        // This local countDown hides the field of the same name, which is why the helper is
        // reached below as this.countDown.
        int countDown = SpHelper.get(exitCountDownKey, -1);

        if (System.currentTimeMillis() - time > countDown * 1000) {
            return false;
        }
        countDown = countDown - (int) (System.currentTimeMillis() - time) / 1000;

        phoneEdit.setText(phone);
        boundPhone = phone;
        countDownSeconds = countDown;
        verifyCode = code;
        this.countDown.start(1000L);
        codeEdit.requestFocus();
        return true;
    }


}
