/*
 * Serializable value object that describes one chat so it can travel in an Intent extra; it holds
 * data only.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import java.io.Serializable;

/**
 * Who a chat is with, passed to ChatActivity under the "chatInfo" extra. Type 1 is a one-to-one
 * chat, 2 a group chat; chatSrc names the screen that opened it.
 */
public class ChatInfo implements Serializable {

    /**
     * Values for type; nothing here rejects other numbers.
     */
    public static final int TYPE_C2C = 1;
    public static final int TYPE_GROUP = 2;

    /**
     * A new instance is a one-to-one chat until setType is called.
     */
    private int type = TYPE_C2C;
    private String id;
    private String chatName;
    private String chatSrc;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public String getChatSrc() {
        return chatSrc;
    }

    public void setChatSrc(String chatSrc) {
        this.chatSrc = chatSrc;
    }
}
