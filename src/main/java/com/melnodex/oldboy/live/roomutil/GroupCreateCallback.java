/*
 * Reacts to the IM group creation result during room creation. On success it asks the room impl to
 * create the room with RoomCreatedCallback. On error 10025 it logs a warning and still creates the
 * room, this time with RoomCreatedRetryCallback. Any other error ends the chain at the caller's
 * onError.
 */
package com.melnodex.oldboy.live.roomutil;

import android.util.Log;

class GroupCreateCallback implements MLVBLiveRoomImpl.StandardCallback {
    final CreateRoomGroupCallback createRoomCallback;

    GroupCreateCallback(CreateRoomGroupCallback cb) {
        createRoomCallback = cb;
    }

    @Override
    public void onError(final int errCode, final String errInfo) {
        if (errCode == 10025) { // 群组已存在且操作者为群主，直接继续创建房间
            Log.w(MLVBLiveRoomImpl.TAG, "[IM] 群组 " + createRoomCallback.roomImpl.mCurrRoomID +" 已被使用，并且操作者为群主，可以直接使用");
            // Makes the same doCreateRoom call as onSuccess, with the room type and info taken
            // unchanged from CreateRoomGroupCallback.
            createRoomCallback.roomImpl.doCreateRoom(createRoomCallback.roomType, createRoomCallback.roomInfo, new RoomCreatedRetryCallback(this));
        } else {
            MLVBLiveRoomImpl.invokeCallback(createRoomCallback.roomImpl, createRoomCallback.callback, "onError", errCode, errInfo);
        }
    }

    @Override
    public void onSuccess() {
        createRoomCallback.roomImpl.doCreateRoom(createRoomCallback.roomType, createRoomCallback.roomInfo, new RoomCreatedCallback(this));
    }
}
