/*
 * Keeps the uid and signature handed over at app login and uses them to log in to the IM SDK on
 * demand, reporting through a LoginCallback. Every method first asks ChatApp whether the SDK is
 * ready, so nothing touches V2TIMManager before that.
 */
package com.melnodex.chat;

import android.text.TextUtils;

import com.melnodex.componentbase.chat.callback.LoginCallback;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

/**
 * Logs the current user in to the IM service. The user id comes from the bridge; the user's IM
 * signature is the token given to ChatService.login.
 */
public class ChatManager {

    private final ChatApp app;
    /**
     * This may stay null, in which case login falls back to the bridge's user id.
     */
    private String userId;
    private String userSig;

    ChatManager(ChatApp app) {
        this.app = app;
    }

    void setCredentials(String userId, String userSig) {
        this.userId = userId;
        this.userSig = userSig;
    }

    public boolean isLoggedIn() {
        return app.isSdkReady()
                && V2TIMManager.getInstance().getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED;
    }

    public void login(final LoginCallback callback) {
        if (!app.isSdkReady()) {
            callback.error("聊天服务暂不可用");
            return;
        }
        String uid = TextUtils.isEmpty(userId) ? app.getBridge().getUserId() : userId;
        // Even with a stored uid, the bridge must still report a logged-in app user.
        if (TextUtils.isEmpty(uid) || !app.getBridge().isLoggedIn()) {
            callback.error("请先登录");
            return;
        }
        V2TIMManager manager = V2TIMManager.getInstance();
        // If the SDK is already logged in as this uid, login reports success without a new login.
        // If it is logged in as someone else, the code goes on and logs in again as uid.
        if (manager.getLoginStatus() == V2TIMManager.V2TIM_STATUS_LOGINED && uid.equals(manager.getLoginUser())) {
            callback.onSuccess();
            return;
        }
        if (TextUtils.isEmpty(userSig)) {
            callback.error("聊天登录失败，请稍后重试");
            return;
        }
        manager.login(uid, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                callback.error("聊天登录失败(" + code + ")");
            }
        });
    }

    public void logout() {
        // Only the signature is cleared and userId stays. A later login(callback) therefore passes
        // the uid checks, then fails on the empty signature until setCredentials runs again.
        userSig = null;
        if (app.isSdkReady()) {
            V2TIMManager.getInstance().logout(null);
        }
    }
}
