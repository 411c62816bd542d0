/*
 * Applies the rate captured at construction to whatever proxy the player holds when the task runs;
 * if that proxy is null, the speed change is dropped, not kept.
 */
package com.youku.playerservice.player;

import com.youku.uplayer.MediaPlayerProxy;

/**
 * 在播放线程设置播放速度.
 */
class BaseMediaPlayer$PlaybackSpeedChange implements Runnable {
    final BaseMediaPlayer player;
    final double rate;

    BaseMediaPlayer$PlaybackSpeedChange(BaseMediaPlayer player, double rate) {
        this.player = player;
        this.rate = rate;
    }

    @Override
    public void run() {
        MediaPlayerProxy proxy = player.mediaPlayerProxy;
        if (proxy != null) {
            proxy.setPlaybackSpeed(rate);
        }
    }
}
