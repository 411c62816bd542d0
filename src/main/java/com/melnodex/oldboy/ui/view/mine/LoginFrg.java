/*
 * Shows a login page with QQ and WEIXIN sign-in rows and a policy line containing two clickable
 * links. A row click calls login, which asks UMShareAPI for that platform's user info and hands
 * the result to authListener, an AuthCallback. requestLogin then sends the received identity to
 * the server, and LoginSuccessCallback or LoginErrorCallback handles the reply. Any loading dialog
 * still showing is dismissed whenever the page resumes.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.network.RequestUrl;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.base.BaseTitleFrg;
import com.melnodex.oldboy.ui.widget.ClickableLinkSpan;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginFrg extends BaseTitleFrg implements View.OnClickListener{
    final static String TAG = "LoginFrg";

    /**
     * Created with the fragment and reused for every getPlatformInfo call, so each platform's
     * result reaches the same AuthCallback.
     */
    private UMAuthListener authListener = new AuthCallback(this);

    private void setupPolicyText(View rootView) {
        TextView tv = (TextView) rootView.findViewById(R.id.policy_tv);
        String userAgreement = getString(R.string.protocol_user);
        String privacy = getString(R.string.protocol_privacy);
        String text = getString(R.string.login_protocol_text, userAgreement, privacy);
        SpannableStringBuilder spb = new SpannableStringBuilder(text);
        // Each span starts one character before its term and ends one character after it, so one
        // neighbouring character on each side is also part of the link; for a term at index 5 with
        // length 4, the span covers 4 to 10.
        spb.setSpan(new ClickableLinkSpan(new UserProtocolClickListener(this)), text.indexOf(userAgreement)-1, text.indexOf(userAgreement)+ userAgreement.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spb.setSpan(new ClickableLinkSpan(new PrivacyClickListener(this)), text.indexOf(privacy)-1, text.indexOf(privacy)+privacy.length()+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spb);
        // A transparent highlight keeps a colored background from appearing on the tapped link.
        tv.setHighlightColor(getResources().getColor(android.R.color.transparent));
        // LinkMovementMethod routes taps on the text to the clickable spans set above.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static LoginFrg newInstance() {
        LoginFrg _this = new LoginFrg();
        Bundle bd = new Bundle();
        // The bundle is empty, but setting it means getArguments returns a bundle rather than
        // null.
        _this.setArguments(bd);
        return _this;
    }

    @Override
    protected String getTitle() {
        return "登入";
    }

    @Override
    public void onClick(View v) {
        // Views other than the two login rows are ignored.
        switch (v.getId()) {
            case R.id.ry_login_qq:
                login(SHARE_MEDIA.QQ);
                break;
            case R.id.ry_login_wx:
                login(SHARE_MEDIA.WEIXIN);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoadingDialog.dismiss();
    }

    @Override
    protected View createContentView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.fragment_login,container,false);
        view.findViewById(R.id.ry_login_wx).setOnClickListener(this);
        view.findViewById(R.id.ry_login_qq).setOnClickListener(this);
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_PAGE");
        setupPolicyText(view);
        return view;
    }


    private void login(SHARE_MEDIA type) {
        UMShareConfig config = new UMShareConfig();
        // User-info fetches require authorization, and the config is set on the UMShareAPI
        // instance before the request so that the request uses it.
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(getAct()).setShareConfig(config);

        UMShareAPI.get(getAct()).getPlatformInfo(getAct(), type, authListener);

        // The event is sent when the request starts, whatever its outcome.
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN", type.getName());
    }

    protected void requestLogin(String uid, String openId, String channel, String nickName){
        // Runs asynchronously; success and failure go to callbacks that hold this fragment.
        RequestUrl api = NetworkApi.loginRequest(uid, openId, channel, nickName);
        DuoHttpRequestFactory.getInstance().asyncGet(api, new LoginSuccessCallback(this), new LoginErrorCallback(this));
    }

}
