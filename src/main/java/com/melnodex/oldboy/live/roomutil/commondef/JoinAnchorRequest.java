/*
 * Request to join an anchor, carrying type, timestamp, the requester's ID, name and avatar, the
 * room ID and a reason.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

public class JoinAnchorRequest {
    public String type;
    public long timestamp;
    public String userID;
    public String userName;
    public String userAvatar;
    public String roomID;
    public String reason;
}
