/*
 * Holds a special message: its sender, app version, type, count, text and recipient.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

/**
 * 特殊消息
 */
public class CustomMessage {
    public SimpleUserInfo from;
    public String app_version;
    public String type;
    public int count;
    public String msg;
    public String to;
}
