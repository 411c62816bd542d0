/*
 * Filled in two stages: the constructor sets only name and avatar, and the account fields stay 0
 * or null until login copies the signature answer into them.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

/**
 * Who logs in to the live room's IM: the name and avatar sent when the signature is requested,
 * and the IM account (sdkAppID, userID, userSig) that comes back.
 */
public class LoginInfo {
    public int sdkAppID;
    public String userID;
    public String userSig;
    public String userName;
    public String userAvatar;

    public LoginInfo(String userName, String userAvatar) {
        this.userName = userName;
        this.userAvatar = userAvatar;
    }
}
