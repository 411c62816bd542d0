/*
 * Reports an error with no MediaPlayer: the listener gets null for the player and
 * MEDIA_ERROR_UNKNOWN for both what and extra, so it must accept a null player.
 */
package com.youku.playerservice.player;

import android.media.MediaPlayer;

/**
 * 在主线程回调未知错误.
 */
class BaseMediaPlayer$UnknownErrorNotifier implements Runnable {
    final BaseMediaPlayer player;

    BaseMediaPlayer$UnknownErrorNotifier(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void run() {
        MediaPlayer.OnErrorListener errorListener = player.errorListener;
        if (errorListener != null) {
            errorListener.onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNKNOWN);
        }
    }
}
