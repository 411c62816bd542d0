/*
 * Sends follow and unfollow requests for one user to the server and mirrors a successful result in
 * local state. Both public paths first pass the user through checkCanFollow, then post an
 * encrypted JSON body that carries the target's suid. On success, the optional callback's
 * onSuccess runs, a toast is shown, UserManager's followee set is updated and a FeedRefreshEvent
 * is posted. On error, the server message or a fallback text is toasted and onFailed runs.
 */
package com.melnodex.oldboy.ui.controller;

import android.text.TextUtils;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.FeedRefreshEvent;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners;

import org.json.JSONObject;

/**
 * 关注控制类
 */
public class FollowController {
    private static final String TAG = "PostAttentionCtrl";

    /**
     * 关注某个用户
     */
    public static void follow(UserBean user, boolean fromLivebc) {
        // Passes no callback, so the caller learns the outcome only from toasts, the followee set
        // and FeedRefreshEvent.
        followUser(user, fromLivebc, null);
    }

    /**
     * 关注某个用户
     */
    public static void followUser(final UserBean user, boolean fromLivebc, final FollowCallback callback) {
        // When the check fails, no request is sent and neither onSuccess nor onFailed is called.
        if (!checkCanFollow(user)) {
            return;
        }

        // 未关注时先通知界面更新
        if (!UserManager.getInstance().isFollowing(user.getSuid())) {
            // Posted with code 3 before the request goes out, and only if the user is not already
            // followed, so a repeated follow skips this early event.
            EventBus.post(new FeedRefreshEvent(3, user));
        }

        JSONObject jsonObject = new JSONObject();
        // Any exception while building the body is swallowed, and the request is still sent with
        // whatever fields were added.
        try {
            jsonObject.put("followee", user.getSuid());
            if (fromLivebc) {
                // The flag is added only when true, so a normal follow sends just the followee
                // field.
                jsonObject.put("from_livebc", true);
            }
        } catch (Exception ignored) {
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(NetworkApi.follow(), jsonObject, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                Logger.log(TAG, "onRemoteResult: response = " + jsonObject.toString());

                // The callback runs before the toast and before addFollowee, so code inside
                // onSuccess still sees the user as not followed in UserManager.
                if (callback != null) {
                    callback.onSuccess();
                }
                CustomToast.show("关注成功！");
                UserManager.getInstance().addFollowee(user.getSuid());
                EventBus.post(new FeedRefreshEvent(1, user));
            }

        }, new NetworkListeners.ErrorListener() {
            @Override
            public void onError(HttpError error) {
                Logger.log(TAG, "onError：" + (error != null ? error.message : "unknown,error"));
                // A non-empty server message is preferred; a null error or an empty message falls
                // back to the fixed text.
                if (error != null && !TextUtils.isEmpty(error.message)) {
                    CustomToast.show(error.message);
                } else {
                    CustomToast.show("关注失败");
                }

                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }


    /**
     * 取消关注
     */
    public static void unfollow(final UserBean user, final FollowCallback callback) {
        if (!checkCanFollow(user)) {
            return;
        }

        // Unlike follow, nothing is posted before the request; the only FeedRefreshEvent (code 2)
        // comes after success.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("followee", user.getSuid());
        } catch (Exception ignored) {
        }
        DuoHttpRequestFactory.newJsonRequest().asyncJsonPostEncrypt(NetworkApi.cancelFollow(), jsonObject, new NetworkListeners.RemoteListener<JSONObject>() {
            @Override
            public void onRemoteStart() {

            }

            @Override
            public void onRemoteResult(JSONObject jsonObject) {
                Logger.log(TAG, "onRemoteResult: response = " + jsonObject.toString());

                if (callback != null) {
                    callback.onSuccess();
                }
                CustomToast.show("取消关注成功！");
                // The local followee set is changed only after the server confirms, so a failed
                // request leaves it untouched.
                UserManager.getInstance().removeFollowee(user.getSuid());
                EventBus.post(new FeedRefreshEvent(2, user));

            }

        }, error -> {
            Logger.log(TAG, "onError：" + (error != null ? error.message : "unknown,error"));
            if (error != null && !TextUtils.isEmpty(error.message)) {
                CustomToast.show(error.message);
            } else {
                CustomToast.show("关注失败");
            }
            if (callback != null) {
                callback.onFailed();
            }
        });
    }


    /**
     * The null check runs first so that the later UserManager calls never receive null; each
     * failed check shows its own toast and returns false.
     */
    private static boolean checkCanFollow(UserBean user) {
        if (user == null) {
            CustomToast.show("获取用户信息失败");
            return false;
        }
        if (!UserManager.getInstance().isLoggedIn()) {
            CustomToast.show("登录后才能关注哦");
            return false;
        }
        if (UserManager.getInstance().isUser(user)) {
            CustomToast.show("对自己不能进行该操作哦");
            return false;
        }
        return true;
    }

    /**
     * Either method may be called with a null callback; both paths check for null before use.
     */
    public interface FollowCallback {
        void onSuccess();

        void onFailed();
    }
}
