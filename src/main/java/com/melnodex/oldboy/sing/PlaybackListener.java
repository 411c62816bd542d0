/*
 * Connects player events to the fragment's views. Each view is checked for null, so a missing view
 * is skipped.
 */
package com.melnodex.oldboy.sing;

import com.gallavia.ksing.player.PlayerListener;
import com.gallavia.ksing.view.VideoPlayer;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.sing.lyric.LyricController;

/**
 * Video post-production preview: ready resets the seek bar, progress moves the seek bar and the
 * lyrics, the end shows the play button again.
 */
class PlaybackListener implements PlayerListener {

    private final RecordVideoMakeFragment fragment;

    PlaybackListener(RecordVideoMakeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(VideoPlayer player) {
        if (fragment.videoPlayer != null) {
            fragment.resetSeekBar();
        }
    }

    @Override
    public void onProgress(VideoPlayer player, int positionMs) {
        // The player position in ms is used directly as the seek bar's progress.
        if (fragment.progressSeekBar != null) {
            fragment.progressSeekBar.setProgress(positionMs);
        }
        // The lyrics follow the position even when the seek bar is missing.
        LyricController.getInstance().updateByTime(positionMs);
    }

    @Override
    public void onCompletion(VideoPlayer player) {
        if (fragment.playPauseButton != null) {
            fragment.playPauseButton.setImageResource(R.drawable.player_video_pause_v3);
        }
    }
}
