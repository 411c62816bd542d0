/*
 * Plain holder for one chat text message plus the sender's danmu, grade and admin flags.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

/**
 * 用户的文本消息 内容 对象
 */
public class UserTextMsg {
    public boolean danmuMsg;
    public int     fst_grade;
    public int     fst_light;
    public int     grade;
    public String  msg;
    public boolean admin;
}
