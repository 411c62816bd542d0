/*
 * Placeholder chat service that ChatComponent.service() creates when none was installed with
 * setService. Every method returns at once, queries answer false or null, and callbacks passed in
 * are never called.
 */
package com.melnodex.componentbase.chat.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class ChatServiceImpl implements ChatService {

    @Override
    public void deleteMessage(String messageUID) {

    }

    /**
     * 检查返回值
     */
    @Override
    public boolean checkResult(Object result) {
        // Always false, so ChatService's default handleMessage reports every message as not
        // handled.
        return false;
    }

    /**
     * 设置用户屏蔽状态
     *
     * @param userId 屏蔽用户 id
     */
    @Override
    public void setMuted(String userId, boolean mute) {

    }

    @Override
    public boolean isConnected() {
        // Reports not connected even after login, since login does nothing here.
        return false;
    }

    @Override
    public void joinGroup(String gid, String nick, KickMemberListener kickMemberListener) {

    }

    @Override
    public void register(String id, String nickname) {

    }

    @Override
    public void attachActivity(Activity activity) {

    }

    @Override
    public Fragment getChatFragment() {
        // No fragment; a screen embedding the chat gets null.
        return null;
    }

    @Override
    public void init() {

    }

    /**
     * 设置未读消息监听
     *
     * @param listener listener
     */
    @Override
    public void setUnreadListener(UnreadListener listener) {

    }

    /**
     * 发送文字消息
     */
    @Override
    public void sendText(String uid, String text) {

    }

    /**
     * 打开聊天列表
     *
     * @param activity Activity
     */
    @Override
    public void openChatList(Activity activity) {

    }

    /**
     * The callback gets neither a state change nor an error.
     */
    @Override
    public void enterChat(String chatUID, String nickname, ChatStateCallback callback) {

    }

    @Override
    public void setContext(Context context) {

    }

    @Override
    public Object parseIntent(Intent intent) {
        // Null for every intent, so the default parseMessage finds no chat message in an offline
        // push.
        return null;
    }

    /**
     * 退出登陆
     */
    @Override
    public void logout() {

    }

    /**
     * The callback gets neither onSuccess nor onError.
     */
    @Override
    public void sendMessage(String action, String message, ChatRequestCallback callback) {

    }

    /**
     * 发送图片视频消息
     *
     * @param path path
     * @param type 类型，image 或者 video
     */
    @Override
    public void sendMedia(String uid, String path, int type) {

    }

    @Override
    public void login(String uid, String token) {

    }

    @Override
    public void markAsRead(long localId, String uid) {

    }

    /**
     * The push token is dropped, not stored.
     */
    @Override
    public void setOfflinePushToken(long businessId, String token) {

    }
}
