/*
 * Final step of the save chain on EditUserInfoActivity, run after the image uploads. It reads the
 * nickname passed in and the uploaded URLs stored on the activity, then updates
 * UserManager.USER_DATA. It persists that once, posts the event and finishes.
 */
package com.melnodex.oldboy.ui.view;

import android.app.Activity;

import com.melnodex.common.util.StringUtils;
import com.melnodex.common.util.ToastUtils;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.LoginStateEvent;
import com.melnodex.oldboy.network.NetworkListeners;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.widget.LoadingDialog;

import org.json.JSONObject;

/**
 * The server took the edited profile: the local user gets the new name and the uploaded image
 * addresses (an empty one keeps the old value), the other screens are told (LoginStateEvent),
 * and EditUserInfoActivity closes with RESULT_OK.
 */
class SubmitSuccessListener implements NetworkListeners.RemoteListener<JSONObject> {

    private final EditUserInfoActivity activity;
    private final String nickName;

    SubmitSuccessListener(EditUserInfoActivity activity, String nickName) {
        this.activity = activity;
        this.nickName = nickName;
    }

    @Override
    public void onRemoteStart() {
    }

    @Override
    public void onRemoteResult(JSONObject data) {
        // A finishing activity stops everything here, so the local user data is not updated even
        // though the server accepted the change.
        if (activity.isFinishing()) {
            return;
        }
        LoadingDialog.dismiss();
        ToastUtils.show("保存成功！");
        AnalyticsManager.Ins_Analytics.sendEvent("EVENT_EDIT_USER_SAVE_OK");
        // An empty nickname or URL means unchanged: with only a new head image, for example, the
        // name and background stay as they were.
        if (!StringUtils.isEmpty(nickName)) {
            UserManager.USER_DATA.setName(nickName);
        }
        if (!StringUtils.isEmpty(activity.uploadedIconUrl)) {
            UserManager.USER_DATA.setIcon(activity.uploadedIconUrl);
        }
        if (!StringUtils.isEmpty(activity.uploadedBgUrl)) {
            UserManager.USER_DATA.setBg(activity.uploadedBgUrl);
        }
        // Saved once after all three setters, so the stored copy holds every change.
        UserManager.getInstance().saveUserData(UserManager.USER_DATA);
        EventBus.post(new LoginStateEvent(false));
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
