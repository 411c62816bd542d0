/*
 * Passes the mode captured at creation to enableVoice on the player's current proxy when run; with
 * no proxy at that moment the mode is dropped and never retried.
 */
package com.youku.playerservice.player;

import com.youku.uplayer.MediaPlayerProxy;

/**
 * 在播放线程设置声音模式.
 */
class BaseMediaPlayer$VoiceModeChange implements Runnable {
    final BaseMediaPlayer player;
    final int mode;

    BaseMediaPlayer$VoiceModeChange(BaseMediaPlayer player, int mode) {
        this.player = player;
        this.mode = mode;
    }

    @Override
    public void run() {
        MediaPlayerProxy proxy = player.mediaPlayerProxy;
        if (proxy != null) {
            proxy.enableVoice(mode);
        }
    }
}
