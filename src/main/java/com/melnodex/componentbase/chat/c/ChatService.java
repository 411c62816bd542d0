package com.melnodex.componentbase.chat.c;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Chat operations reached through ChatComponent.service(). The default implementation does
 * nothing, so real behaviour depends on setService being called first.
 */
public interface ChatService {

  /**
   * 初始化
   */
  void init();

  /**
   * 注册新用户
   *
   * @param uid      用户 id
   * @param nickname 用于显示的昵称
   */
  void register(String uid, String nickname);

  /**
   * 登陆
   *
   * @param uid   用户 id
   * @param token 用户 token
   */
  void login(String uid, String token);

  /**
   * 退出登录
   */
  void logout();

  /**
   * 检查用户连接状态
   *
   * @return boolean true 连接 false 未连接
   */
  boolean isConnected();

  /**
   * 设置用户屏蔽状态
   *
   * @param userId 屏蔽用户 id
   * @param mute   是否屏蔽
   */
  void setMuted(String userId, boolean mute);

  /**
   * 删除消息,根据消息id
   *
   * @param messageUID 消息id
   */
  void deleteMessage(String messageUID);

  /**
   * 绑定Activity
   *
   * @param activity activity
   */
  void attachActivity(Activity activity);

  /**
   * 设置未读消息监听
   */
  void setUnreadListener(UnreadListener listener);

  /**
   * 获取聊天Fragment
   *
   * @return Fragment Fragment
   */
  Fragment getChatFragment();

  /**
   * 设置应用Context
   *
   * @param context Context
   */
  void setContext(Context context);

  /**
   * 进入聊天会话
   *
   * @param uid      uid
   * @param nickname 昵称
   */
  void enterChat(String uid, String nickname, ChatStateCallback callback);

  /**
   * 打开聊天列表
   *
   * @param activity Activity
   */
  void openChatList(Activity activity);

  /**
   * 加入群组
   *
   * @param kickMemberListener 踢出用户回调
   */
  void joinGroup(String content_id, String nickname, KickMemberListener kickMemberListener);

  /**
   * 发送文字消息
   */
  void sendText(String uid, String message);


  /**
   * 发送消息
   *
   * @param message  消息内容
   * @param callback 请求回调
   */
  void sendMessage(String action, String message, ChatRequestCallback callback);

  /**
   * 发送图片视频消息
   *
   * @param path  path
   * @param msgType 类型，image 或者 video
   */
  void sendMedia(String uid, String path, int msgType);

  /**
   * 检查返回值
   */
  boolean checkResult(Object result);


  /**
   * Extracts data from an intent. The result type is left to the implementation, and the default
   * returns null.
   */
  Object parseIntent(Intent intent);


  /**
   * 标记消息已读
   *
   * @param messageId 消息id
   * @param uid       用户ID
   */
  void markAsRead(long messageId, String uid);

  /**
   * Hands the token of a phone maker's push channel to the chat's offline push, under the
   * business id the chat server knows that channel by.
   */
  void setOfflinePushToken(long businessId, String token);

  /** The chat message an intent carries (an offline push opened the app), or null. */
  default Object parseMessage(Intent intent) {
    return parseIntent(intent);
  }

  /** Acts on a message from parseMessage; true when it was handled (a chat screen opened). */
  default boolean handleMessage(Object message) {
    return checkResult(message);
  }
}
