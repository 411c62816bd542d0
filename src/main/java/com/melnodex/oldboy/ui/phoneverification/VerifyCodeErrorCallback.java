/*
 * Error listener of the send-code request. Unlike BindErrorCallback, it does nothing at all, not
 * even the toast, once the fragment is detached or its button is gone.
 */
package com.melnodex.oldboy.ui.phoneverification;

import android.text.TextUtils;

import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.NetworkListeners;

/**
 * The code could not be sent: shows the server's message (or a general one) and stops the
 * countdown, so that the user can ask again.
 */
class VerifyCodeErrorCallback implements NetworkListeners.ErrorListener {

    private final PhoneVerifyFragment fragment;

    VerifyCodeErrorCallback(PhoneVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(HttpError error) {
        if (fragment.isDetached() || !fragment.isAdded() || fragment.getCodeView == null) {
            return;
        }
        // A non-empty server message is shown; a null or empty one falls back to the fixed text.
        if (!TextUtils.isEmpty(error.message)) {
            ToastUtils.showToast(error.message);
        } else {
            ToastUtils.showToast("验证码发送失败，请重试");
        }
        CountDownListener.resetGetCodeView(fragment);
        // Leaving the page now will not store a countdown.
        fragment.needSaveState = false;
    }
}
