/*
 * Starts the room-creation chain after the preceding step succeeds. It holds the caller's
 * CreateRoomCallback, the room type and the room info, and it passes itself into
 * GroupCreateCallback so later steps can read these values back.
 */
package com.melnodex.oldboy.live.roomutil;

import com.melnodex.oldboy.live.roomutil.commondef.CreateRoomInfo;

class CreateRoomGroupCallback implements MLVBLiveRoomImpl.StandardCallback {
    final MLVBLiveRoomImpl roomImpl;
    final IMLVBLiveRoomListener.CreateRoomCallback callback;
    final String roomType;
    final CreateRoomInfo roomInfo;

    CreateRoomGroupCallback(MLVBLiveRoomImpl impl, IMLVBLiveRoomListener.CreateRoomCallback cb, String type, CreateRoomInfo info) {
        roomImpl = impl;
        callback = cb;
        roomType = type;
        roomInfo = info;
    }

    @Override
    public void onError(final int errCode, final String errInfo) {
        MLVBLiveRoomImpl.invokeCallback(roomImpl, callback, "onError", errCode, errInfo);
    }

    @Override
    public void onSuccess() {
        // mCurrRoomID is used for both of the first two arguments, so it must already be set when
        // onSuccess runs.
        roomImpl.createIMGroup(roomImpl.mCurrRoomID, roomImpl.mCurrRoomID, new GroupCreateCallback(this));
    }
}
