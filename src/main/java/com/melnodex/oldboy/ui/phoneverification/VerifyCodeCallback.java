/*
 * Success listener of the send-code request. It shows a toast and records the number the request
 * was made for as boundPhone, for the later bind. It then logs analytics and moves focus to the
 * code field.
 */
package com.melnodex.oldboy.ui.phoneverification;

import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.thirdparty.umeng.Analytics;

import org.json.JSONObject;

/**
 * The server has sent the code to phone: binding now takes that number only (boundPhone).
 */
class VerifyCodeCallback implements NetworkListeners.RemoteListener<JSONObject> {

    private final PhoneVerifyFragment fragment;
    /**
     * Captured when the request is made, so edits to the input afterwards do not change which
     * number gets bound.
     */
    private final String phone;

    VerifyCodeCallback(PhoneVerifyFragment fragment, String phone) {
        this.fragment = fragment;
        this.phone = phone;
    }

    @Override
    public void onRemoteStart() {
    }

    @Override
    public void onRemoteResult(JSONObject data) {
        ToastUtils.showToast("验证码发送成功");
        fragment.boundPhone = phone;
        Analytics.Ins_Analytics.sendEvent("EVENT_LOGIN_PAGE", "get_code_success");
        fragment.codeEdit.requestFocus();
    }
}
