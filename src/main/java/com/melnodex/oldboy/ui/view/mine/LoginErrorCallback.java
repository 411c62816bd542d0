/*
 * Failure path of LoginFrg's login request, the counterpart of LoginSuccessCallback. The
 * HttpError's details are ignored, so every failure hides the loading dialog and shows the same
 * toast.
 */
package com.melnodex.oldboy.ui.view.mine;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.ui.widget.LoadingDialog;

/**
 * LoginFrg's login request failed: the loading dialog closes and the user is told.
 */
class LoginErrorCallback implements NetworkListeners.ErrorListener {
    final LoginFrg frg;

    LoginErrorCallback(LoginFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onError(HttpError error) {
        LoadingDialog.hide();
        CustomToast.show("登录失败");
    }
}
