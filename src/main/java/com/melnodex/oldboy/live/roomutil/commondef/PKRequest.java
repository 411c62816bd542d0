/*
 * Message one anchor sends another to request or cancel a PK, with the sender's details,
 * accelerate URL and room ID.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

//主播之间PK请求
public class PKRequest {
    public String type;
    public long timestamp;
    public String action;//request(连麦请求),cancel(取消请求)
    public String userID;
    public String userName;
    public String userAvatar;
    public String accelerateURL;
    public String roomID;
}
