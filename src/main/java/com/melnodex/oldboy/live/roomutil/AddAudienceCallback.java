/*
 * Handles the server reply to the logged-in audience join, the last network step of entering a
 * room after the IM group join. Any failure goes straight to the caller's EnterRoomCallback
 * through invokeCallback. On success it records the role and room ID on the shared
 * MLVBLiveRoomImpl and saves the returned room info in LivebcRoomState. It then either reports
 * success at once or hands playback to AddAudiencePlayRunnable on the main thread.
 */
package com.melnodex.oldboy.live.roomutil;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.http.HttpRequests;
import com.melnodex.oldboy.live.roomutil.http.HttpResponse;

class AddAudienceCallback implements HttpRequests.OnResponseCallback<HttpResponse.EnterInfo> {
    /**
     * Gives access, through its enterCallback, to the room impl, the caller's callback, the room
     * ID and the video view.
     */
    final JoinIMGroupCallback joinCallback;

    AddAudienceCallback(JoinIMGroupCallback cb) {
        joinCallback = cb;
    }

    @Override
    public void onResponse(int errCode, @Nullable String errInfo, @Nullable HttpResponse.EnterInfo enterInfo) {
        if (errCode != 0) {//本地错误码+服务器错误
            MLVBLiveRoomImpl.invokeCallback(joinCallback.enterCallback.roomImpl, joinCallback.enterCallback.callback, "onError", errCode, errInfo);
            return;
        }

        if (enterInfo == null) {
            MLVBLiveRoomImpl.invokeCallback(joinCallback.enterCallback.roomImpl, joinCallback.enterCallback.callback, "onError", -6, "[LiveRoom] 返回数据为空");
            return;
        }
        // State is written only after both checks pass, so a failed join leaves the earlier role
        // and room ID unchanged.
        joinCallback.enterCallback.roomImpl.mSelfRoleType = 2;
        joinCallback.enterCallback.roomImpl.mCurrRoomID = joinCallback.enterCallback.roomID;

        //save to room_state
        LivebcRoomState.getInstance().setEnterRoomInfo(enterInfo.data);

        // When needRelogin is set, success is reported without starting playback or touching the
        // view.
        if (joinCallback.enterCallback.needRelogin) {
            MLVBLiveRoomImpl.invokeCallback(joinCallback.enterCallback.roomImpl, joinCallback.enterCallback.callback, "onSuccess");
        } else {
            // Uses the app's main looper because the runnable changes view visibility and drives
            // the player, and views must be touched on the UI thread.
            Handler handler = new Handler(joinCallback.enterCallback.roomImpl.mAppContext.getMainLooper());
            handler.post(new AddAudiencePlayRunnable(this,enterInfo));
        }
    }
}
