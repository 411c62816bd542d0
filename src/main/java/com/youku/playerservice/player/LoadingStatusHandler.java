/*
 * Forwards buffering start and end to loadingStatusListener on the calling thread, reading the
 * field on each call so a listener set or cleared later takes effect at once.
 */
package com.youku.playerservice.player;

import com.youku.uplayer.OnLoadingStatusListener;

/**
 * 播放内核的缓冲开始/结束，转给外部监听器.
 */
class LoadingStatusHandler implements OnLoadingStatusListener {
    final BaseMediaPlayer player;

    LoadingStatusHandler(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onStartLoading() {
        if (player.loadingStatusListener != null) {
            player.loadingStatusListener.onStartLoading();
        }
    }

    @Override
    public void onEndLoading() {
        if (player.loadingStatusListener != null) {
            player.loadingStatusListener.onEndLoading();
        }
    }
}
