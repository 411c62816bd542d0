package com.melnodex.componentbase.chat.b;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Host-side operations used by the chat module. ChatOptions.getBridge never returns null, falling
 * back to NoOpChatBridge.
 */
public interface ChatBridge {

    /**
     * 获取AppKey
     */
    String getAppKey();

    /**
     * 获取当前登陆用户id
     */
    String getUserId();

    /**
     * 设置当前用户id
     */
    void setUserId(String userId);

    /**
     * 获取版本号
     */
    String getVersion();

    /**
     * 创建会话View
     *
     * @param context Context
     * @return 会话View的提供者
     */
    ChatViewProvider createChatView(Context context, String shopUserId);

    /**
     * 打开聊天列表页面
     *
     * @param activity    Activity
     * @param requestCode 请求码
     */
    void startChatActivity(Activity activity, int requestCode);

    /**
     * 打开聊天页面
     *
     * @param activity Activity
     */
    void startChat(Activity activity, String content_id, String displayName, boolean isHouse);

    /**
     * 更新未读消息数量
     */
    void onUnreadChanged(int unreadCount);

    /**
     * 绑定Activity
     */
    void bindActivity(Activity activity);

    /**
     * 打开会话
     *
     * @param activity Activity
     */
    void openConversation(Activity activity, String md5, boolean isShop);

    /**
     * 选择图片
     *
     * @param activity Activity
     * @param listener 选择图片回调
     */
    void pickMedia(Activity activity, MediaListener listener);

    /**
     * 从打开页面的Bundle获取聊天id
     *
     * @param bundle 打开页面Bundle
     */
    String getSavedChatId(Bundle bundle);

    /**
     * 消息限制最大值
     *
     * @param value 消息限制
     */
    void setMessageLimit(int value);

    /**
     * 昵称,用户设置的昵称
     */
    String getNickname();

    /**
     * 是否已经登陆
     */
    boolean isLoggedIn();

    /**
     * 设置用户屏蔽状态
     *
     * @param userId 屏蔽用户 id
     * @param mute   是否屏蔽
     */
    void setMemberMuted(String userId, boolean mute);

    /**
     * 获取当前会话id
     */
    String getCurrentChatId();

    /**
     * 设置会话id
     *
     * @param id 会话id
     */
    void setCurrentChatId(String id);

    /**
     * 添加会话监听
     *
     * @param chatCallback 会话监听
     */
    void setChatListener(ChatCallback chatCallback);

    /**
     * Maps a media url to another url. The no-op bridge returns null, so callers must handle a
     * missing result.
     */
    String resolveMediaUrl(String url, boolean isVideo);

    /**
     * 从用户列表选择单个用户
     */
    void selectMember(Activity activity, String actionName, int requestCode, MemberListener listener);

    /**
     * 拍摄回调
     */
    void onActivityResult(int requestCode, int resultCode, Intent data, MediaListener listener);
}
