/*
 * Success path of LoginFrg's login request. The JSON answer is parsed into a user, stored in
 * UserManager, announced on the EventBus and passed to PhoneLoginUtils, and then the screen is
 * left. A null answer, a failed parse, an unsuccessful response and a response without a user all
 * end in the same failure toast.
 */
package com.melnodex.oldboy.ui.view.mine;

import android.support.v4.app.FragmentActivity;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.data.parser.ResponseParser;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.event.model.LoginSuccessEvent;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.ui.widget.LoadingDialog;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.utils.PhoneLoginUtils;

import org.json.JSONObject;

/**
 * The server's answer to LoginFrg's login: a user in the answer becomes the signed-in user and the
 * login screen closes, as UserLoginFrg does with the same answer.
 */
class LoginSuccessCallback implements NetworkListeners.RemoteListener<JSONObject> {
    final LoginFrg frg;

    LoginSuccessCallback(LoginFrg frg) {
        this.frg = frg;
    }

    @Override
    public void onRemoteStart() {
    }

    @Override
    public void onRemoteResult(JSONObject data) {
        // Hidden first so the dialog closes on every path, including the early failure return.
        LoadingDialog.hide();
        BaseResponse<UserBean> result = data == null ? null : ResponseParser.getInstance().parseUserResponse(data.toString());
        UserBean userBean = result == null ? null : result.getData();
        if (result == null || !result.isSuccess() || userBean == null) {
            CustomToast.show("登录失败");
            return;
        }
        // Stored before the events go out, so a subscriber that reads UserManager while handling
        // them sees the new user.
        UserManager.getInstance().setUser(userBean);
        EventBus.post(new LoginSuccessEvent());
        EventBus.post(new LoginStateEvent(true));
        PhoneLoginUtils.getInstance().onLoginSuccess(userBean);
        CustomToast.show(result.getMsg());
        // Leaves the login page the way its title bar's back button does.
        FragmentActivity activity = frg.getActivity();
        // handleBack is tried first. The activity is finished only when handleBack did not consume
        // the back and the host is not MainActivity, so MainActivity is never closed here.
        if (activity != null && !NavigationUtils.handleBack(activity) && !(activity instanceof MainActivity)) {
            activity.finish();
        }
    }
}
