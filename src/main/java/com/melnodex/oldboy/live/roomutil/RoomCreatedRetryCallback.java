/*
 * Last step of room creation on the path where the IM group already existed and error 10025 was
 * accepted in GroupCreateCallback. Its handling matches RoomCreatedCallback. Errors go to the
 * caller. On success the pusher flag is set, the own push URL becomes the mixer's main stream, and
 * mCurrRoomID is reported.
 */
package com.melnodex.oldboy.live.roomutil;

class RoomCreatedRetryCallback implements MLVBLiveRoomImpl.StandardCallback {
    final GroupCreateCallback groupCallback;

    RoomCreatedRetryCallback(GroupCreateCallback cb) {
        groupCallback = cb;
    }

    @Override
    public void onError(final int errCode, final String errInfo) {
        CreateRoomGroupCallback roomInfoCallback = groupCallback.createRoomCallback;
        MLVBLiveRoomImpl.invokeCallback(roomInfoCallback.roomImpl, roomInfoCallback.callback, "onError", errCode, errInfo);
    }

    @Override
    public void onSuccess() {
        MLVBLiveRoomImpl roomImpl = groupCallback.createRoomCallback.roomImpl;
        // mJoinPusher is set before the success callback, so code run from the caller's onSuccess
        // finds it already true.
        roomImpl.mJoinPusher = true;
        roomImpl.mStreamMixturer.setMainVideoStream(roomImpl.mSelfPushUrl);

        CreateRoomGroupCallback roomInfoCallback = groupCallback.createRoomCallback;
        MLVBLiveRoomImpl manager = roomInfoCallback.roomImpl;
        // The room ID comes from mCurrRoomID, the ID whose existing IM group was accepted in
        // GroupCreateCallback.
        MLVBLiveRoomImpl.invokeCallback(manager, roomInfoCallback.callback, "onSuccess", manager.mCurrRoomID);
    }
}
