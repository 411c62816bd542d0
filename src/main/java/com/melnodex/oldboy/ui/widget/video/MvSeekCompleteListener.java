/*
 * Once a seek ends, pushes currentProgress and the play or pause state back to the controls,
 * unless the player is destroyed or has no controls.
 */
package com.melnodex.oldboy.ui.widget.video;

import android.media.MediaPlayer;

import com.melnodex.oldboy.media.data.PlayState;

/**
 * When a seek ends, the controls leave the buffering state and show the new position.
 */
class MvSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    private final DuoMvPlayer player;

    MvSeekCompleteListener(DuoMvPlayer player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (player.destroyed || player.listener == null) {
            return;
        }
        player.listener.setProgress(player.currentProgress);
        // The state is read from isPlaying at this moment, so a seek made while paused stays
        // PAUSED.
        player.listener.setPlayState(player.isPlaying() ? PlayState.PLAYING : PlayState.PAUSED);
    }
}
