/*
 * Shows small admin dialogs for posts, users and resources, and sends the chosen action through
 * the request method. That method issues a GET, parses the body as BaseResponse, and reports the
 * outcome with a toast. Each dialog maps the tapped item or button to a NetworkApi request URL.
 */
package com.melnodex.oldboy.ui.controller;

import android.app.Activity;
import android.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.base.http.HttpError;
import com.melnodex.oldboy.data.bean.BaseResponse;
import com.melnodex.oldboy.data.bean.UserBean;
import com.melnodex.oldboy.network.DuoHttpRequestFactory;
import com.melnodex.oldboy.network.NetworkApi;
import com.melnodex.oldboy.network.NetworkListeners.ErrorListener;
import com.melnodex.oldboy.network.NetworkListeners.RemoteListener;
import com.melnodex.oldboy.network.RequestUrl;

/**
 * Admin tools behind long presses. Callers check UserManager.isAdmin() first; the actions are the
 * admin requests NetworkApi offers (recommend or delete a post, forbid a user).
 */
public class AdminCtrl {

    /**
     * Order matters: in the post dialog, index 0 sends the recommend request and any other index
     * sends the delete request.
     */
    private static final String[] POST_ACTIONS = {"推荐", "删除"};
    /**
     * The tapped index is passed unchanged as forbidUser's second argument, so index 0 is the
     * plain ban used by showUserInfo, and reordering these entries changes what is sent.
     */
    private static final String[] USER_ACTIONS = {"封禁用户", "封禁并清除所有内容"};

    /**
     * 帖子管理：推荐或删除
     */
    public static void showCategoryDialog(final Activity activity, final int postId) {
        new AlertDialog.Builder(activity)
                .setTitle("帖子 " + postId)
                .setItems(POST_ACTIONS, (dialog, which) -> request(
                        which == 0 ? NetworkApi.adminRecommend(postId) : NetworkApi.deletePost(postId)))
                .show();
    }

    /**
     * 主播管理：封禁，可同时清除其所有内容
     */
    public static void showAdminMenu(final Activity activity, String name, final int suid) {
        new AlertDialog.Builder(activity)
                .setTitle(name)
                .setItems(USER_ACTIONS, (dialog, which) -> request(
                        NetworkApi.forbidUser(String.valueOf(suid), which)))
                .show();
    }

    /**
     * 查看用户信息，可封禁该用户
     */
    public static void showUserInfo(final Activity activity, UserBean user) {
        // Read once into a final local so both the message and the button's lambda use the same
        // value.
        final int suid = user.getSuid();
        new AlertDialog.Builder(activity)
                .setTitle(user.getName())
                .setMessage("多多号：" + suid + "\n登录方式：" + user.getFrom())
                .setPositiveButton(USER_ACTIONS[0], (dialog, which) -> request(
                        NetworkApi.forbidUser(String.valueOf(suid), 0)))
                .setNegativeButton("关闭", null)
                .show();
    }

    /**
     * 查看资源编号
     */
    public static void showAdminDialog(Activity activity, int rid) {
        new AlertDialog.Builder(activity)
                .setTitle("资源")
                .setMessage("rid：" + rid)
                .setPositiveButton("关闭", null)
                .show();
    }

    private static void request(RequestUrl url) {
        DuoHttpRequestFactory.newStringRequest().asyncGet(url, new RemoteListener<String>() {
            @Override
            public void onRemoteResult(String result) {
                BaseResponse response;
                try {
                    response = JSON.parseObject(result, BaseResponse.class);
                } catch (Exception e) {
                    response = null;
                }
                // A body that failed to parse leaves response null and shows the generic failure
                // text. A parsed but unsuccessful response shows the server's own message instead.
                if (response == null || !response.isSuccess()) {
                    CustomToast.show(response == null ? "操作失败" : response.getMsg());
                    return;
                }
                CustomToast.show("操作成功");
            }

            @Override
            public void onRemoteStart() {
            }
        }, new ErrorListener() {
            @Override
            public void onError(HttpError error) {
                // Network errors show the same generic failure text as an unreadable body.
                CustomToast.show("操作失败");
            }
        });
    }
}
