/*
 * Shows a consent dialog that cannot be cancelled. Its body text holds two clickable spans, and
 * each span opens a policy page in WebViewActivity. onCreate sizes the window, turns off
 * cancelling and then calls setupViews, which wires the text and three buttons to onClick.
 * Agreeing stores true under KEY_AGREE_PRIVACY, sends an analytics event, dismisses the dialog and
 * then calls onAgree. Closing or refusing only calls onRefuse and leaves the dialog on screen, so
 * the listener decides what happens next.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.kuaixiu.WebViewActivity;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.widget.ClickableLinkSpan;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

public class PrivacyDialog extends Dialog implements View.OnClickListener {

    /**
     * Preference key written only when the user agrees; nothing here ever writes false to it.
     */
    public static final String KEY_AGREE_PRIVACY = "key_agree_privacy";
    private Context context;
    private PrivacyListener listener;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.DDDialog);
        this.context = context;
    }

    /**
     * Formats login_protocol_textv2 with both names, finds each name with indexOf and widens its
     * span by one character on each side. For example, a four-character name found at index 5 gets
     * a span over 4 to 10. Each name must therefore appear in the formatted string with at least
     * one character before it. The flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
     */
    private void setupProtocolText(TextView textView) {
        String protocol_user =  context.getString(R.string.protocol_user);
        String protocol_privacy =  context.getString(R.string.protocol_privacy);
        String string = getContext().getString(
                R.string.login_protocol_textv2, protocol_user, protocol_privacy);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(string);
        spannableStringBuilder.setSpan(
                new ClickableLinkSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mWebIntent = new Intent(context, WebViewActivity.class);
                        mWebIntent.putExtra("url", NetworkApi.getServicePolicyUrl());
                        mWebIntent.putExtra("title", "用户协议");
                        context.startActivity(mWebIntent);
                    }
                }),
                string.indexOf(protocol_user) - 1,
                string.indexOf(protocol_user) + protocol_user.length() + 1, 33);
        spannableStringBuilder.setSpan(
                new ClickableLinkSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent mWebIntent = new Intent(context, WebViewActivity.class);
                        mWebIntent.putExtra("url", NetworkApi.getPrivacyPolicyUrl());
                        mWebIntent.putExtra("title", "隐私政策");
                        context.startActivity(mWebIntent);
                    }
                }),
                string.indexOf(protocol_privacy) - 1,
                string.indexOf(protocol_privacy) + protocol_privacy.length() + 1, 33);
        textView.setText(spannableStringBuilder);
        // A transparent highlight stops a tapped link from keeping a coloured press background.
        textView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // ClickableSpan clicks only reach their listeners when the TextView uses
        // LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void setupViews() {
        setupProtocolText((TextView) findViewById(R.id.tv_content));
        findViewById(R.id.tv_yes).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.tv_no).setOnClickListener(this);
    }

    public void setPrivacyListener(PrivacyListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The close icon and the refuse button share one path, and neither dismisses the dialog.
        switch (v.getId()) {
            case R.id.iv_close:
            case R.id.tv_no:
                if (listener != null) {
                    listener.onRefuse();
                }
                break;
            case R.id.tv_yes:
                // The flag is stored before onAgree runs, so the listener already sees the consent
                // as saved.
                SharedPrefsUtil.putBoolean(KEY_AGREE_PRIVACY, true);
                AnalyticsManager.Ins_Analytics.sendEvent("event_privacy_dialog_permission", "click_yes");

                dismiss();
                if (listener != null) {
                    listener.onAgree();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agree_login_privacy);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        setCanceledOnTouchOutside(false);
        // Back presses and outside taps are ignored, so the buttons are the only way out.
        setCancelable(false);
        setupViews();
    }

    public interface PrivacyListener {
        void onAgree();

        void onRefuse();
    }
}
