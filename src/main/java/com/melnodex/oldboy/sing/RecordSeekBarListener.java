/*
 * Coordinates a drag of the audio preview bar with the fragment's refresh loop. Starting a drag
 * sets mPaused, so the page stops moving the thumb. Releasing seeks the studio to the final
 * progress and clears mPaused.
 */
package com.melnodex.oldboy.sing;

import android.widget.SeekBar;

/**
 * Seek bar of the audio post-production preview. Progress refresh pauses while the thumb is
 * dragged; on release the studio seeks to the chosen position of the voice recording.
 */
class RecordSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    private final RecordMakeFragment fragment;

    RecordSeekBarListener(RecordMakeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Progress changes during the drag are ignored; only the value at release is used.
        fragment.mPaused = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (fragment.mSongStudio != null) {
            fragment.mSongStudio.seekToPosition(seekBar.getProgress());
        }
        // mPaused is cleared even when there is no studio, so the refresh never stays stopped
        // after a drag.
        fragment.mPaused = false;
    }
}
