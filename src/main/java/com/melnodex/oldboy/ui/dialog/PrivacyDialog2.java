/*
 * Modal dialog that shows the user agreement and privacy policy text with two tappable links, and
 * records the user's choice. The yes button stores true under KEY_AGREE_PRIVACY, dismisses, then
 * calls onAgree. The no button only forwards to onDisagree, and the toast icon stores false and
 * shows a message while the dialog stays open. Analytics events mark the showing and each choice.
 */
package com.melnodex.oldboy.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.widget.ClickableLinkSpan;
import com.melnodex.oldboy.utils.PermissionUtils2;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import java.util.List;

public class PrivacyDialog2 extends Dialog implements View.OnClickListener {


    /**
     * Optional; with no listener, the yes and no buttons only take their local actions.
     */
    private PrivacyListener listener;
    /**
     * Kept for string lookups and for starting the browser intents from the link spans.
     */
    private Context context;

    /**
     * Public so other code can read the same preference the yes and toast-icon handlers write.
     */
    public static final String KEY_AGREE_PRIVACY = "key_agree_privacy";

    public void setListener(PrivacyListener listener) {
        this.listener = listener;
    }

    public PrivacyDialog2(@NonNull Context context) {
        super(context, R.style.DDDialog);
        this.context = context;
    }


    //为协议文字生成可点击的链接
    //注意这里使用了文字华点击事件和背景去除
    private void applyProtocolLinks(TextView tvContent) {
        // Both names fill the template twice, but indexOf ties each span to the first occurrence
        // only.
        String user = context.getString(R.string.protocol_user);
        String privacy = context.getString(R.string.protocol_privacy);
        String text = context.getString(R.string.gcw_privacy_police, user, privacy, user, privacy);

        // A different template is used when AccountManager.isOpera() is true; the span logic is
        // the same.
        if (AccountManager.isOpera()) {
            text = context.getString(R.string.opera_privacy_police, user, privacy, user, privacy);
        }
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
        //用户协议链接
        ClickableLinkSpan chargeLink = new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app handles the link, startActivity throws and the tap does nothing.
                try {
                    Uri uri = Uri.parse(NetworkApi.getServicePolicyUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    return;
                }
            }
        });

        // The range reaches one character before and after the name, so the template must have at
        // least one character on each side of its first occurrence.
        spannableString.setSpan(chargeLink, text.indexOf(user) - 1, text.indexOf(user) + user.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //隐私政策链接
        ClickableLinkSpan serviceProtocolLink = new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Uri uri = Uri.parse(NetworkApi.getPrivacyPolicyUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                } catch (Exception e) {
                    return;
                }
            }
        });
        spannableString.setSpan(serviceProtocolLink, text.indexOf(privacy) - 1, text.indexOf(privacy) + privacy.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvContent.setText(spannableString);
        // A transparent highlight removes the coloured background shown while a span is pressed.
        tvContent.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initViews() {
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        applyProtocolLinks(tvContent);

        findViewById(R.id.tv_yes).setOnClickListener(this);
        findViewById(R.id.iv_toast).setOnClickListener(this);
        TextView no = (TextView) findViewById(R.id.tv_no);
        // The no button is made visible here whatever the layout sets.
        no.setVisibility(View.VISIBLE);
        no.setOnClickListener(this);

        // Sent from initViews, so it fires once each time onCreate builds the dialog.
        AnalyticsManager.Ins_Analytics.sendEvent("event_privacy_dialog_permission", "show");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_privacy);
        // Wraps the window to its content and centres it on the screen.
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // Neither outside touch nor back closes it, so the user has to choose.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initViews();
    }

    private void requestPermissions() {
        // Denials are logged only when not permanently refused, and grants only when every
        // permission was granted.
        PermissionUtils2.requestStoragePermissionsAdaptive(new PermissionUtils2.PermissionListener() {
            @Override
            public void onDenied(List<String> deniedPermissions, boolean never) {
                if (!never)
                    AnalyticsManager.Ins_Analytics.sendEvent("event_privacy_dialog_permission", "denied");

            }

            @Override
            public void onGranted(List<String> grantedPermission, boolean all) {
                if (all)
                    AnalyticsManager.Ins_Analytics.sendEvent("event_privacy_dialog_permission", "granted");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_no:
                // Does not dismiss or write the preference; the listener decides what a refusal
                // means.
                if (listener != null)
                    listener.onDisagree();
                break;
            case R.id.tv_yes:
                // Written before dismiss and the callback, so onAgree already sees true in
                // preferences.
                SharedPrefsUtil.putBoolean(KEY_AGREE_PRIVACY, true);
                AnalyticsManager.Ins_Analytics.sendEvent("event_privacy_dialog_permission", "click_yes");
                dismiss();

                if (listener != null)
                    listener.onAgree();
                break;
            case R.id.iv_toast: {
                AnalyticsManager.Ins_Analytics.sendEvent("event_privacy_dialog_permission", "click_no");
                // Stores the refusal but leaves the dialog open with a toast, so the user can
                // still agree.
                SharedPrefsUtil.putBoolean(KEY_AGREE_PRIVACY, false);
                String disagree = context.getResources().getString(R.string.privacy_toast, "戏曲多多");
                CustomToast.showMessage(disagree);
            }
            break;
        }
    }

    /**
     * Callbacks for the two choices; only onAgree follows a dismiss made by the dialog itself.
     */
    public interface PrivacyListener {
        void onAgree();

        void onDisagree();

    }

}
