/*
 * The fields have defaults, so keys missing from the push payload keep these values after Gson
 * fills the object.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

/**
 * The payload of an offline push, read with Gson: version 1 with action 1 opens the chat with
 * sender.
 */
public class OfflineMessageBean {

    public int version = 1;
    public int chatType = 1;
    public int action = 1;
    public String sender = "";
    public String nickname = "";
    public String faceUrl = "";
    public String content = "";
    public long sendTime = 0;
}
