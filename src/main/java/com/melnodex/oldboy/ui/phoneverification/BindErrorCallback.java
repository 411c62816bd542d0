/*
 * Error listener of the bind request. It closes the loading dialog and resets the get-code button
 * when the fragment can still touch its views. It then marks the countdown as not to be saved and
 * shows a failure toast.
 */
package com.melnodex.oldboy.ui.phoneverification;

import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.ui.widget.LoadingDialog;

/**
 * Binding failed: the countdown stops so that a new code can be asked for.
 */
class BindErrorCallback implements NetworkListeners.ErrorListener {

    private final PhoneVerifyFragment fragment;

    BindErrorCallback(PhoneVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(HttpError error) {
        LoadingDialog.dismiss();
        // resetGetCodeView uses the button and the fragment's resources, which need the fragment
        // attached and its view created.
        if (fragment.isAdded() && fragment.getCodeView != null) {
            CountDownListener.resetGetCodeView(fragment);
        }
        fragment.needSaveState = false;
        ToastUtils.showToast("验证失败，请稍后在试");
    }
}
