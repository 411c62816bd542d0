/*
 * Bound to one DuoYoukuPlayer at construction, it writes that player's duration and playing fields
 * directly from the Youku player callbacks. Playing turns true only at real playback start and
 * false on completion or error.
 */
package com.melnodex.oldboy.thirdparty.youku;

import com.youku.cloud.module.PlayerErrorInfo;
import com.youku.cloud.module.VideoInfo;
import com.youku.cloud.player.PlayerListener;

/**
 * Keeps a DuoYoukuPlayer's state in step with the Youku player: the duration once the video's info
 * arrives, the playing flag as real playback starts and ends, and play errors passed on to the
 * player's controller.
 */
class YoukuPlayerListener extends PlayerListener {
    private final DuoYoukuPlayer player;

    YoukuPlayerListener(DuoYoukuPlayer player) {
        this.player = player;
    }

    @Override
    public void onVideoInfoGetted(boolean success, VideoInfo info) {
        // The duration is taken even when success is false; with null info the old duration stays.
        // The cast truncates, so 12.3456 becomes 12345.
        if (info != null) {
            // The Youku player gives the duration in seconds; DuoYoukuPlayer keeps milliseconds.
            player.duration = (long) (info.duration * 1000);
        }
    }

    @Override
    public void onRealVideoStart() {
        // Set at real video start rather than at the earlier info callback.
        player.playing = true;
    }

    @Override
    public void onComplete() {
        player.playing = false;
    }

    @Override
    public void onError(int what, PlayerErrorInfo info) {
        // An error also clears playing, and the controller learns only that an error happened, not
        // its code or info.
        player.playing = false;
        // The holder may be null when no controller is attached; the error then only clears the
        // flag.
        if (player.playerListenerHolder != null) {
            player.playerListenerHolder.onPlayError();
        }
    }
}
