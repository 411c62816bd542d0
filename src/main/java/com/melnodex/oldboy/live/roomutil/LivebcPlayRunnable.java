/*
 * Main-thread counterpart of AddAudiencePlayRunnable for users who are not logged in, fed with the
 * EnterRoomInfo decrypted by LivebcRoomInfoCallback. It shows the view, then makes the same
 * choices in the same order: start the live player when play_url is non-empty, report success when
 * only a video_resource URL exists, and report error -6 otherwise. Each run ends in one callback
 * to the caller.
 */
package com.melnodex.oldboy.live.roomutil;

import android.view.View;

import com.melnodex.oldboy.live.manager.LivebcRoomState;
import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;

import com.melnodex.common.util.StringUtil;

class LivebcPlayRunnable implements Runnable {
    final LivebcRoomInfoCallback infoCallback;
    final EnterRoomInfo info;

    LivebcPlayRunnable(LivebcRoomInfoCallback cb,EnterRoomInfo data) {
        infoCallback = cb;
        info=data;
    }

    @Override
    public void run() {
        if (infoCallback.joinCallback.enterCallback.view != null) {
            infoCallback.joinCallback.enterCallback.view.setVisibility(View.VISIBLE);
        }

        LivebcRoomState.getInstance().getEnterRoomInfo();
        // info can be null here, because LivebcRoomInfoCallback passes on whatever
        // JsonUtils2.fromJson returned without checking it.
        if (info != null) {
            if(!StringUtil.isEmpty(info.play_url)) {
                // Player setup matches the logged-in path: play type from the URL, and the view
                // attached before startPlay.
                int playType = infoCallback.joinCallback.enterCallback.roomImpl.getPlayType(info.play_url);
                infoCallback.joinCallback.enterCallback.roomImpl.mTXLivePlayer.setPlayerView(infoCallback.joinCallback.enterCallback.view);
                infoCallback.joinCallback.enterCallback.roomImpl.mTXLivePlayer.startPlay(info.play_url, playType);
                MLVBLiveRoomImpl.invokeCallback(infoCallback.joinCallback.enterCallback.roomImpl, infoCallback.joinCallback.enterCallback.callback, "onSuccess");
            }else if( info.video_resource!=null && !StringUtil.isEmpty(info.video_resource.url)){
                MLVBLiveRoomImpl.invokeCallback(infoCallback.joinCallback.enterCallback.roomImpl, infoCallback.joinCallback.enterCallback.callback, "onSuccess");
            }else {
                MLVBLiveRoomImpl.invokeCallback(infoCallback.joinCallback.enterCallback.roomImpl, infoCallback.joinCallback.enterCallback.callback, "onError", -6, "[LiveRoom] 返回数据为空");
            }
        } else {
            MLVBLiveRoomImpl.invokeCallback(infoCallback.joinCallback.enterCallback.roomImpl, infoCallback.joinCallback.enterCallback.callback, "onError", -6, "[LiveRoom] 未找到CDN播放地址");
        }
    }
}
