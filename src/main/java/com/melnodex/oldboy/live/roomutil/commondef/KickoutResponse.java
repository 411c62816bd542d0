/*
 * Carries only type, timestamp and room ID; no user ID is included.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

/**
 * 被主播踢出直播间,全直播间广播
 */
public class KickoutResponse {
    public String type;
    public long timestamp;
    public String roomID;
}
