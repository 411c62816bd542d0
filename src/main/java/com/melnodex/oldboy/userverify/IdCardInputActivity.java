/*
 * Collects the real name and id number and checks them, the camera permission and the agreement
 * checkbox, then starts FaceLivenessExpActivity with the two values as extras. onCreate builds the
 * views and the policy text before wiring the listeners. It registers with EventBus so that the
 * DismissEvent3 posted when verification ends closes this screen. The screen stays open while
 * capture and verification run, so finishing CollectVerifyActivity to re-enter the id data lands
 * back here. Text watchers show each field's clear button only while it holds text, and the agreed
 * flag mirrors the checkbox.
 */
package com.melnodex.oldboy.userverify;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.idl.face.platform.ui.BaseActivity;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.BaseEvent;
import com.melnodex.oldboy.event.model.DismissEvent3;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.widget.ClickableLinkSpan;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.VerifyUtils;

import java.text.ParseException;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IdCardInputActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = IdCardInputActivity.class.getName();
    private EditText nameEdit;
    private EditText numberEdit;
    private TextView errorText;
    private ImageView backButton;
    private ImageView nameClearButton;
    private ImageView numberClearButton;
    private View checkToast;

    /**
     * Extra keys shared by all three screens to pass the name and id number along.
     */
    public static final String EXT_USERNAME = "username";
    public static final String EXT_ID_NUMBER = "idNumber";
    /**
     * Trimmed field values taken in onStartNext; verifyAndStart checks these, not the EditTexts.
     */
    private String realName;
    private String idNumber;

    /**
     * Set in onCreate after initViews; the policy link listeners read it only when clicked, so
     * that order works.
     */
    private Context context;

    private View privacyLayout;
    private CheckBox agreeCheck;

    /**
     * Mirror of agreeCheck, updated by its listener and read by the policy text click to toggle
     * the box.
     */
    private boolean agreed;

    private void bindListeners() {
        privacyLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        numberClearButton.setOnClickListener(this);
        nameClearButton.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button shows only while the field has text. Clearing through onClick
                // sets empty text, and this watcher then hides the button again.
                if (s == null || s.length() == 0) {
                    nameClearButton.setVisibility(View.GONE);
                } else {
                    nameClearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s == null || s.length() == 0) {
                    numberClearButton.setVisibility(View.GONE);
                } else {
                    numberClearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                agreed = isChecked;
                // Checking the box hides the agreement reminder; unchecking leaves it hidden until
                // the next blocked submit.
                if (isChecked) {
                    checkToast.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Builds one string from the template with both protocol names filled in, and makes each name
     * a link to its web page.
     */
    private void setupPolicyText() {
        TextView policyTv = (TextView) findViewById(R.id.policy_tv);
        String proIdCard = getString(R.string.protocol_realname_verify);
        String proFace = getString(R.string.protocol_face_detect);
        String text = getString(R.string.login_protocol_text, proIdCard, proFace);
        SpannableStringBuilder style = new SpannableStringBuilder(text);

        // Each span runs from one character before the name to one after it. For a name at index
        // 10 with length 6, the span covers 9 to 17. A name missing from the text gives indexOf -1
        // and a negative start, which setSpan rejects.
        style.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", NetworkApi.getRealNameProtocolUrl());
                intent.putExtra("title", "实名认证协议");
                context.startActivity(intent);
            }
        }), text.indexOf(proIdCard) - 1, text.indexOf(proIdCard) + proIdCard.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        style.setSpan(new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", NetworkApi.getFaceProtocolUrl());
                intent.putExtra("title", "人脸识别协议");
                context.startActivity(intent);
            }
        }), text.indexOf(proFace) - 1, text.indexOf(proFace) + proFace.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        policyTv.setText(style);
        policyTv.setHighlightColor(this.getResources().getColor(android.R.color.transparent));
        policyTv.setMovementMethod(LinkMovementMethod.getInstance());
        // Tapping the policy text flips the checkbox, using agreed as its current state.
        policyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                agreeCheck.setChecked(!agreed);
            }
        });
    }

    private void initViews() {
        // Defaults to true; start() sets it. False hides the first tip and replaces the text of
        // the second.
        boolean verifyType = getIntent().getBooleanExtra("verify_type", true);
        TextView tipsTv = (TextView)findViewById(R.id.text_tips);
        TextView tips2Tv = (TextView)findViewById(R.id.text_tips2);
        if(!verifyType) {
            tipsTv.setVisibility(View.GONE);
            tips2Tv.setText(getResources().getString(R.string.id_card_input_txt3));
        }

        nameEdit = (EditText) findViewById(R.id.edit_name);
        numberEdit = (EditText) findViewById(R.id.edit_num);
        errorText = (TextView) findViewById(R.id.text_invalid);
        // INVISIBLE rather than GONE keeps the view's space, so the layout does not move when an
        // error appears.
        errorText.setVisibility(View.INVISIBLE);
        backButton = (ImageView) findViewById(R.id.but_input_return);
        nameClearButton = (ImageView) findViewById(R.id.image_name_delete);
        numberClearButton = (ImageView) findViewById(R.id.image_num_delete);
        checkToast = findViewById(R.id.tv_check_toast);

        privacyLayout = findViewById(R.id.rl_privacy);

        agreeCheck = (CheckBox)findViewById(R.id.check_iv);

        setupPolicyText();
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing one message: camera
     * permission, empty name, empty id, name format, id format, then agreement.
     */
    private void verifyAndStart() {
        if (!PermissionUtils2.hasPermissions(this, "android.permission.CAMERA")) {
            // Without the camera permission it only asks for it. onGranted does nothing, so the
            // user taps next again after granting. A denial marked never-ask opens the system
            // settings.
            PermissionUtils2.requestCameraPermission(new PermissionUtils2.PermissionListener() {

                @Override
                public void onGranted(List<String> deniedPermissions, boolean neverAsk) {

                }

                @Override
                public void onDenied(List<String> deniedPermissions, boolean neverAsk) {
                    if (neverAsk) {
                        PermissionUtils2.openPermissionSettings(IdCardInputActivity.this);
                    }
                }

            });
            return;
        }
        if (TextUtils.isEmpty(realName)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("用户名不能为空");
            return;
        }
        if (TextUtils.isEmpty(idNumber)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("身份证不能为空");
            return;
        }
        if (!VerifyUtils.isValidName(realName)) {
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("姓名填写不合法");
            return;
        }
        // A ParseException from the id check is only printed, so that number is not rejected and
        // the flow moves on to the agreement check.
        try {
            if (!VerifyUtils.isValidIdNumber(idNumber)) {
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("身份证号填写不合法");
                return;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Blocks only when both the box and the agreed flag are unchecked. It hides the soft
        // keyboard before showing the toast and the reminder.
        if(!agreeCheck.isChecked() && !agreed) {
            CommonUtils.hideSoftInput(this);
            CustomToast.show("请点击方框同意用户协议");
            checkToast.setVisibility(View.VISIBLE);
            return;
        }

        // Clears any earlier error. This screen is not finished, so it stays beneath the capture
        // and verification screens.
        errorText.setVisibility(View.INVISIBLE);
        Intent intent = new Intent();
        intent.setClass(context, FaceLivenessExpActivity.class);
        intent.putExtra(EXT_USERNAME, realName);
        intent.putExtra(EXT_ID_NUMBER, idNumber);
        startActivity(intent);
    }

    /**
     * type becomes the verify_type extra read in initViews.
     */
    public static void start(Context context, boolean type) {
        Intent intent = new Intent(context, IdCardInputActivity.class);
        intent.putExtra("verify_type", type);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // These are separate ifs rather than else-ifs; a view matches at most one of them.
        if (v == backButton) {
            finish();
        }
        if (v == nameClearButton) {
            if(nameEdit != null) {
                nameEdit.setText("");
            }
        }
        if (v == numberClearButton) {
            if(numberEdit != null) {
                numberEdit.setText("");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_input);
        initViews();
        bindListeners();
        context = this;
        // Registered so onMessageEvent can receive the DismissEvent3 posted by
        // CollectVerifyActivity.onReturnHome.
        EventBus.registerIfNeeded(this);
        AnalyticsManager.Ins_Analytics.sendEvent("event_register_idcard_page");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(context != null) {
            context = null;
        }
        EventBus.cancelEventDelivery(this);
    }

    /**
     * Runs on the main thread; only DismissEvent3 closes the screen, and other BaseEvents are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseEvent event) {
        if(event instanceof DismissEvent3) {
            finish();
        }
    }

    /**
     * Bound from the layout. Trimming means input of only spaces counts as empty, and " abc " is
     * checked as "abc".
     */
    public void onStartNext(View view) {
        realName = nameEdit.getText().toString().trim();
        idNumber = numberEdit.getText().toString().trim();
        verifyAndStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(nameClearButton != null) {
            nameClearButton.setVisibility(View.GONE);
        }
        if(numberClearButton != null) {
            numberClearButton.setVisibility(View.GONE);
        }
    }
}
