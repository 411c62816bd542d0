/*
 * Holds everything the enter-room chain needs and starts that chain: on success it joins the IM
 * group for roomID. JoinIMGroupCallback, AddAudienceCallback, LivebcRoomInfoCallback and both play
 * runnables read these final fields back through it. Errors go straight to the caller's onError.
 */
package com.melnodex.oldboy.live.roomutil;

import com.tencent.rtmp.ui.TXCloudVideoView;

class EnterRoomJoinCallback implements MLVBLiveRoomImpl.StandardCallback {
    final MLVBLiveRoomImpl roomImpl;
    final IMLVBLiveRoomListener.EnterRoomCallback callback;
    final String roomID;
    /**
     * Passed to getLivebcRoomInfo on the path for users who are not logged in.
     */
    final int livebc_id;
    final TXCloudVideoView view;
    /**
     * When true, AddAudienceCallback reports success without starting playback.
     */
    final boolean needRelogin;

    EnterRoomJoinCallback(MLVBLiveRoomImpl impl, IMLVBLiveRoomListener.EnterRoomCallback cb, String id,int bcid,TXCloudVideoView v, boolean relogin) {
        roomImpl = impl;
        callback = cb;
        roomID = id;
        livebc_id=bcid;
        view=v;
        needRelogin = relogin;
    }

    @Override
    public void onError(final int errCode, final String errInfo) {
        MLVBLiveRoomImpl.invokeCallback(roomImpl, callback, "onError", errCode, errInfo);
    }

    @Override
    public void onSuccess() {
        roomImpl.jionIMGroup(roomID, new JoinIMGroupCallback(this));
    }
}
