/*
 * Reply to a join request, carrying type, timestamp, result, room ID and reason.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

public class JoinAnchorResponse {
    public String type;
    public long timestamp;
    public String result;
    public String roomID;
    public String reason;
}
