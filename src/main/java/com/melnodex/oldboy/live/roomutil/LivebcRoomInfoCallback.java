/*
 * Handles the room info reply for users who are not logged in. After the error and null checks it
 * sets the role and current room ID, decrypts the data field with NativeDES and parses the text as
 * EnterRoomInfo. It then stores the result in LivebcRoomState, logs the plain text, and posts
 * LivebcPlayRunnable to the main thread. Unlike AddAudienceCallback it has no needRelogin branch,
 * so the runnable is posted for every reply that passes both checks.
 */
package com.melnodex.oldboy.live.roomutil;

import android.os.Handler;
import android.support.annotation.Nullable;

import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.http.HttpRequests;
import com.melnodex.oldboy.live.roomutil.http.HttpResponse;
import com.melnodex.oldboy.utils.NativeDES;
import com.melnodex.oldboy.utils.JsonUtils2;
import com.tencent.liteav.basic.log.TXCLog;

class LivebcRoomInfoCallback implements HttpRequests.OnResponseCallback<HttpResponse.LivebcEncrypt> {
    final JoinIMGroupCallback joinCallback;

    LivebcRoomInfoCallback(JoinIMGroupCallback cb) {
        joinCallback = cb;
    }

    @Override
    public void onResponse(int errCode, @Nullable String errInfo, @Nullable HttpResponse.LivebcEncrypt livebcInfo) {
        // A non-zero errCode stops here and is passed on unchanged together with its errInfo.
        if (errCode != 0) {//本地错误码+服务器错误
            MLVBLiveRoomImpl.invokeCallback(joinCallback.enterCallback.roomImpl, joinCallback.enterCallback.callback, "onError", errCode, errInfo);
            return;
        }

        if (livebcInfo == null) {
            MLVBLiveRoomImpl.invokeCallback(joinCallback.enterCallback.roomImpl, joinCallback.enterCallback.callback, "onError", -6, "[LiveRoom] 返回数据为空");
            return;
        }
        // Role and room ID are set before decryption, so they stay set even if the decrypted data
        // yields no usable info.
        joinCallback.enterCallback.roomImpl.mSelfRoleType = 2;
        joinCallback.enterCallback.roomImpl.mCurrRoomID = joinCallback.enterCallback.roomID;

        //解密
        NativeDES des=new NativeDES();
        // The response carries the room info as an encrypted string; the decrypted text is parsed
        // as EnterRoomInfo JSON on the next line.
        String data=des.Decrypt(livebcInfo.data);
        EnterRoomInfo info = JsonUtils2.fromJson(data, EnterRoomInfo.class);


        //save to room_state
        LivebcRoomState.getInstance().setEnterRoomInfo(info);

        TXCLog.i(MLVBLiveRoomImpl.TAG,"without login romm data"+data);

        // Posted to the main looper because the runnable touches the view and the player.
        Handler handler = new Handler(joinCallback.enterCallback.roomImpl.mAppContext.getMainLooper());
        handler.post(new LivebcPlayRunnable(this,info));
    }
}
