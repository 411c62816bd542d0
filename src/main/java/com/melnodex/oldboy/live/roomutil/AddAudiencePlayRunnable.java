/*
 * Runs on the main thread after a logged-in audience join succeeds. It shows the video view, then
 * finishes the enter call from the returned EnterRoomInfo. A non-empty play_url starts the live
 * player and reports success; failing that, a video_resource with a URL reports success without
 * starting the player; otherwise the caller gets error -6. Each run ends in exactly one callback
 * to the caller's EnterRoomCallback.
 */
package com.melnodex.oldboy.live.roomutil;

import android.view.View;

import com.melnodex.oldboy.live.roomutil.commondef.EnterRoomInfo;
import com.melnodex.oldboy.live.roomutil.http.HttpResponse;

import com.melnodex.common.util.StringUtil;

class AddAudiencePlayRunnable implements Runnable {
    final AddAudienceCallback addCallback;
    final HttpResponse.EnterInfo info;

    AddAudiencePlayRunnable(AddAudienceCallback cb,HttpResponse.EnterInfo data) {
        addCallback=cb;
        info=data;
    }

    @Override
    public void run() {
        // The view may be null; then visibility is skipped and setPlayerView below receives null.
        if (addCallback.joinCallback.enterCallback.view != null) {
            addCallback.joinCallback.enterCallback.view.setVisibility(View.VISIBLE);
        }
        EnterRoomInfo data=this.info.data;
        if (data != null) {
            if (!StringUtil.isEmpty(data.play_url)) {//优先级1
                // The play type is derived from the URL alone by getPlayType on the room impl.
                int playType = addCallback.joinCallback.enterCallback.roomImpl.getPlayType(data.play_url);
                // The view is attached before startPlay so the stream renders into it.
                addCallback.joinCallback.enterCallback.roomImpl.mTXLivePlayer.setPlayerView(addCallback.joinCallback.enterCallback.view);
                addCallback.joinCallback.enterCallback.roomImpl.mTXLivePlayer.startPlay(data.play_url, playType);
                MLVBLiveRoomImpl.invokeCallback(addCallback.joinCallback.enterCallback.roomImpl, addCallback.joinCallback.enterCallback.callback, "onSuccess");
            } else if (data.video_resource != null && !StringUtil.isEmpty(data.video_resource.url)) {//优先级2
                // No player is started in this branch; only success is reported, and the resource
                // stays reachable through the info AddAudienceCallback saved in LivebcRoomState.
                MLVBLiveRoomImpl.invokeCallback(addCallback.joinCallback.enterCallback.roomImpl, addCallback.joinCallback.enterCallback.callback, "onSuccess");
            } else {//优先级3（无）
                // Reached when play_url is empty and video_resource or its url is missing, for
                // example play_url "" with video_resource null.
                MLVBLiveRoomImpl.invokeCallback(addCallback.joinCallback.enterCallback.roomImpl, addCallback.joinCallback.enterCallback.callback, "onError", -6, "[LiveRoom] 返回数据为空");
            }

        } else {
            // Here the data field of the response itself is null.
            MLVBLiveRoomImpl.invokeCallback(addCallback.joinCallback.enterCallback.roomImpl, addCallback.joinCallback.enterCallback.callback, "onError", -6, "[LiveRoom] 未找到CDN播放地址");
        }
    }
}
