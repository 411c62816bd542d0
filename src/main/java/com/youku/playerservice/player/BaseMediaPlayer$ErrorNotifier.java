/*
 * Captures the MediaPlayer and the what and extra codes when it is created, and passes them
 * unchanged to the player's error listener when run.
 */
package com.youku.playerservice.player;

import android.media.MediaPlayer;

/**
 * 在主线程回调错误.
 */
class BaseMediaPlayer$ErrorNotifier implements Runnable {
    final BaseMediaPlayer player;
    final MediaPlayer mediaPlayer;
    final int what;
    final int extra;

    BaseMediaPlayer$ErrorNotifier(BaseMediaPlayer player, MediaPlayer mediaPlayer, int what, int extra) {
        this.player = player;
        this.mediaPlayer = mediaPlayer;
        this.what = what;
        this.extra = extra;
    }

    @Override
    public void run() {
        // Reads the listener when it runs, not when it was posted, so the current listener
        // receives the error.
        MediaPlayer.OnErrorListener errorListener = player.errorListener;
        if (errorListener != null) {
            errorListener.onError(mediaPlayer, what, extra);
        }
    }
}
