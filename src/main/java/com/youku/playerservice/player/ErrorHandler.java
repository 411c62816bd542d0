/*
 * Returns onPlayerError's boolean unchanged, so the player alone decides whether the error counts
 * as handled.
 */
package com.youku.playerservice.player;

import android.media.MediaPlayer;

/**
 * 播放内核出错：交给播放器计数并在主线程回调.
 */
class ErrorHandler implements MediaPlayer.OnErrorListener {
    final BaseMediaPlayer player;

    ErrorHandler(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return player.onPlayerError(mp, what, extra);
    }
}
