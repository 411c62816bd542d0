/*
 * Only a player still in SEEK_TO moves to PLAY. A completion that arrives in any other state, such
 * as PAUSE, leaves the state unchanged but still reaches the listener.
 */
package com.youku.playerservice.player;

import android.media.MediaPlayer;

/**
 * seek完成：从SEEK_TO回到播放状态，再通知外部监听器.
 */
class SeekCompleteHandler implements MediaPlayer.OnSeekCompleteListener {
    final BaseMediaPlayer player;

    SeekCompleteHandler(BaseMediaPlayer player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (player.state == BaseMediaPlayer$STATE.SEEK_TO) {
            player.state = BaseMediaPlayer$STATE.PLAY;
        }
        if (player.onSeekCompleteListener != null) {
            player.onSeekCompleteListener.onSeekComplete(mp);
        }
    }
}
