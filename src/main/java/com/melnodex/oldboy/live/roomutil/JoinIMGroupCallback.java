/*
 * Chooses the server request by login state once the IM group join finishes. A logged-in user is
 * added as audience through addAudience and AddAudienceCallback. A user who is not logged in gets
 * encrypted room info through getLivebcRoomInfo and LivebcRoomInfoCallback. A join error goes
 * straight to the caller.
 */
package com.melnodex.oldboy.live.roomutil;

import com.melnodex.oldboy.data.mgr.UserManager;

class JoinIMGroupCallback implements MLVBLiveRoomImpl.StandardCallback {
    final EnterRoomJoinCallback enterCallback;

    JoinIMGroupCallback(EnterRoomJoinCallback cb) {
        enterCallback = cb;
    }

    @Override
    public void onError(final int errCode, final String errInfo) {
        MLVBLiveRoomImpl.invokeCallback(enterCallback.roomImpl, enterCallback.callback, "onError", errCode, errInfo);
    }

    @Override
    public void onSuccess() {
        // Login state is read when the group join completes, not when room entry began.
        if(!UserManager.getInstance().isLoggedIn()){//未登录路由
            enterCallback.roomImpl.mHttpRequest.getLivebcRoomInfo(
                    enterCallback.roomID, enterCallback.livebc_id, new LivebcRoomInfoCallback(this));
        }else{
            enterCallback.roomImpl.mHttpRequest.addAudience(enterCallback.roomID, new AddAudienceCallback(this));
        }
    }
}
