/*
 * Holds the string names of analytics events fired from chat: conversation-list taps, chat-page
 * actions, message sending and failure, offline-message redirects and a TIM login. Each constant
 * is a fixed identifier, so changing a value changes the event name that gets sent.
 */
package com.melnodex.chat;

public class ChatEvents {
    // 消息列表点击事件
    public static final String EVENT_CHAT_CONVERSATION_LIST_CLICK = "event_chat_conversation_list_click";
    public static final String EVENT_CHAT_CONVERSATION_MENU_CLICK = "event_chat_conversation_menu_click";

    // 聊天页面事件
    public static final String EVENT_CHAT_PAGE_OPEN_SRC = "event_chat_page_open_src";
    public static final String EVENT_CHAT_PAGE_LEFT_HEAD_CLICK = "event_chat_page_left_head_click";
    public static final String EVENT_CHAT_PAGE_RIGHT_HEAD_CLICK = "event_chat_page_rigth_head_click";
    public static final String EVENT_CHAT_PAGE_VOICE_CLICK = "event_chat_page_voice_click";
    public static final String EVENT_CHAT_PAGE_PHOTO_CLICK = "event_chat_page_photo_click";
    public static final String EVENT_CHAT_PAGE_SEND_CLICK = "event_chat_page_send_click";
    public static final String EVENT_CHAT_PAGE_FACE_CLICK = "event_chat_page_face_click";
    public static final String EVENT_CHAT_PAGE_MESSAGE_MENU_CLICK = "event_chatpage_message_menu_click";
    public static final String EVENT_CHAT_PAGE_SEND_MESSAGE = "event_chat_page_send_message";
    public static final String EVENT_CHAT_MESSAGE_SEND_FAILED = "event_chat_message_send_failed";
    public static final String EVENT_CHAT_GROUP_MESSAGE_SEND = "event_chat_group_message_send";

    /**
     * OfflineMessageParser.redirect sends this event on every call, before it checks whether the
     * message action is supported.
     */
    public static final String EVENT_OFFLINE_MESSAGE_REDIRECT = "event_offline_message_redirect";

    public static final String EVENT_TIM_LOGIN = "event_tim_login";
}
