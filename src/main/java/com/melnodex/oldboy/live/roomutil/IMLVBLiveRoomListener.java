/*
 * Callbacks of the live room: the outer methods report room events, messages and errors, while
 * each nested interface returns the result of one call through either onError or onSuccess.
 */
package com.melnodex.oldboy.live.roomutil;

import android.os.Bundle;

import com.melnodex.oldboy.live.roomutil.commondef.AnchorInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;

/**
 * Events of the live room (MLVBLiveRoom.setListener), and the result callbacks of its calls.
 */
public interface IMLVBLiveRoomListener {
    void onError(int errCode, String errMsg, Bundle extraInfo);

    void onWarning(int warningCode, String warningMsg, Bundle extraInfo);

    void onDebugLog(String log);

    void onRoomDestroy(String roomID);

    void onAnchorEnter(AnchorInfo anchorInfo);

    void onAnchorExit(AnchorInfo anchorInfo);

    void onRequestJoinAnchor(AnchorInfo anchorInfo, String reason);

    void onKickoutJoinAnchor();

    void onRequestRoomPK(AnchorInfo anchorInfo);

    void onQuitRoomPK(AnchorInfo anchorInfo);

    /** A text message of the room's group; message is the text itself. */
    void onRecvRoomTextMsg(String roomID, SimpleUserInfo sender, String message);

    /** A command sent by a member with sendRoomCustomMsg. */
    void onRecvRoomCustomMsg(String roomID, SimpleUserInfo sender, String cmd, String message);

    /** A command pushed by the server (enter, gifts, red pockets, ...). */
    void onRecvRESTCustomMsg(String roomID, SimpleUserInfo sender, String cmd, String message);

    /**
     * onSuccess gives the ID of the room just created; the other result callbacks only report
     * success.
     */
    interface CreateRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess(String roomID);
    }

    /**
     * The enter, exit and both send callbacks have the same shape: an error code and text, or
     * success with no value.
     */
    interface EnterRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface ExitRoomCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface SendRoomTextMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }

    interface SendRoomCustomMsgCallback {
        void onError(int errCode, String errInfo);

        void onSuccess();
    }
}
