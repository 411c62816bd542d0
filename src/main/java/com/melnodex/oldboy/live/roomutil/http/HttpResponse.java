/*
 * Gson targets of HttpRequests.post: field names must equal the JSON keys, and keys the answer
 * lacks leave fields null or 0. UserSig is not parsed by Gson; getUserSig fills it field by field.
 */
package com.melnodex.oldboy.live.roomutil.http;

import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;

/**
 * Bodies of the live-room server's answers (HttpRequests). Errors do not reach these: they come
 * back as an error code and message.
 */
public class HttpResponse {

    /** enter_livebc_room, for a logged-in viewer. */
    public static class EnterInfo {
        public EnterRoomInfo data;
    }

    /** get_livebc_room_info, for a guest: data is the DES-encrypted EnterRoomInfo JSON. */
    public static class LivebcEncrypt {
        public String data;
    }

    /** The anchor's push address. */
    public static class PushUrl {
        public String push_url;
    }

    /** The IM login of this user: the signature for userID under sdkAppID. */
    public static class UserSig {
        public int sdkAppID;
        public String userID;
        public String userSig;
    }
}
