/*
 * A UMAuthListener whose callbacks bracket one authorization: onStart shows a loading dialog, and
 * each ending either hides it with a toast or leaves it up for the login request that requestLogin
 * sends.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * The QQ or WeChat sign-in outcome of LoginFrg: a granted identity goes on to the server login.
 */
class AuthCallback implements UMAuthListener {
    final LoginFrg frg;

    AuthCallback(LoginFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
        LoadingDialog.showLoading(frg.getActivity(), false);
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        // The success event is sent before data is checked, so it is counted even when data turns
        // out null.
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_LOGIN_AUTH_OK", platform.getName());
        // A null map is handled as a failed authorization: the dialog closes and no login request
        // is sent.
        if (data == null) {
            LoadingDialog.hide();
            CustomToast.show("授权失败");
            return;
        }
        // The channel is the platform's name, as sent with the login request's ufrom.
        frg.requestLogin(data.get("uid"), data.get("openid"), platform.toString(), data.get("name"));
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        LoadingDialog.hide();
        CustomToast.show("授权失败");
        AnalyticsManager.Ins_Analytics.sendEvent("event_login_auth_failed", platform.getName());
    }

    @Override
    public void onCancel(SHARE_MEDIA platform, int action) {
        // A cancel sends no analytics event, unlike an error.
        LoadingDialog.hide();
        CustomToast.show("授权取消");
    }
}
