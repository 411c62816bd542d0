/*
 * Last step of room creation when the IM group was newly created. On success it marks the impl as
 * a joined pusher, makes its own push URL the main stream of the stream mixer, and reports the
 * current room ID to the caller. An error is passed straight to the caller.
 */
package com.melnodex.oldboy.live.roomutil;

class RoomCreatedCallback implements MLVBLiveRoomImpl.StandardCallback {
    final GroupCreateCallback groupCallback;

    RoomCreatedCallback(GroupCreateCallback cb) {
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
        roomImpl.mJoinPusher = true;
        // mSelfPushUrl must already hold this user's push URL, because it becomes the mixer's main
        // stream here.
        roomImpl.mStreamMixturer.setMainVideoStream(roomImpl.mSelfPushUrl);

        CreateRoomGroupCallback roomInfoCallback = groupCallback.createRoomCallback;
        MLVBLiveRoomImpl manager = roomInfoCallback.roomImpl;
        // Reports mCurrRoomID as read now, which is the same ID used earlier to create the IM
        // group.
        MLVBLiveRoomImpl.invokeCallback(manager, roomInfoCallback.callback, "onSuccess", manager.mCurrRoomID);
    }
}
