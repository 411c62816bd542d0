/*
 * Turns a finished drag of the preview seek bar into one seek of both the studio and the video
 * player, at the bar's progress in ms. While the thumb moves, only the latest position the user
 * chose is noted on the fragment, and nothing seeks.
 */
package com.melnodex.oldboy.sing;

import android.widget.SeekBar;

/**
 * Seek bar of the video post-production preview (ms): on release the studio and the video both
 * go to the chosen time.
 */
class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    private final RecordVideoMakeFragment fragment;

    ProgressSeekListener(RecordVideoMakeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            fragment.lastSeekProgress = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        fragment.lastSeekProgress = progress;
        // The release is stamped with the wall-clock time beside the final position. A player that
        // is still null is skipped, so a seek before the studio or video exists moves only the
        // other one.
        fragment.lastSeekTime = System.currentTimeMillis();
        if (fragment.songStudio != null) {
            fragment.songStudio.seekToMillsec(progress);
        }
        if (fragment.videoPlayer != null) {
            fragment.videoPlayer.seekTo(progress);
        }
    }
}
