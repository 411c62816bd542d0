/*
 * Success listener of the bind request. It reads boundPhone, which VerifyCodeCallback set when the
 * code was sent, saves it on the user and sets the verified flag. It then posts the event,
 * finishes the host activity with RESULT_OK and sends two analytics events.
 */
package com.melnodex.oldboy.ui.phoneverification;

import android.app.Activity;

import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.PhoneBindEvent;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.thirdparty.umeng.Analytics;
import com.melnodex.oldboy.ui.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * The server took the phone number: it is kept as the user's, the other screens are told
 * (PhoneBindEvent), and the page closes without saving its countdown.
 */
class BindSuccessCallback implements NetworkListeners.RemoteListener<JSONObject> {

    private final PhoneVerifyFragment fragment;

    BindSuccessCallback(PhoneVerifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRemoteStart() {
    }

    @Override
    public void onRemoteResult(JSONObject data) {
        LoadingDialog.dismiss();
        ToastUtils.showToast("绑定成功");
        // The number used is the one the code was sent to, not whatever the input field holds now.
        UserManager.getInstance().setPhoneNumber(fragment.boundPhone);
        DataManager.setVerifyPhoneNumber(true);
        EventBus.post(new PhoneBindEvent());
        // Cleared before finish, so the closing page does not store a countdown.
        fragment.needSaveState = false;
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity; the user data and event above are still applied,
        // and only the result and finish are skipped.
        if (activity != null) {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
        Analytics.Ins_Analytics.sendEvent("phone_verify_success");
        Analytics.Ins_Analytics.sendEvent("phone_verify_page_show", "bind_success");
    }
}
