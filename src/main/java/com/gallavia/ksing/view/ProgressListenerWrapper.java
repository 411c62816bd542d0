/*
 * Sits between the seek bar and the caller's listener. Every progress change first moves the bar's
 * float line and then reaches the caller's listener, if one was set; touch start and stop pass
 * through unchanged.
 */
package com.gallavia.ksing.view;

import android.widget.SeekBar;

/**
 * Keeps the centre line of a CenterSeekBar in step with its progress, then passes each event on
 * to the listener the caller set.
 */
class ProgressListenerWrapper implements SeekBar.OnSeekBarChangeListener {

    private final CenterSeekBar seekBar;
    private final SeekBar.OnSeekBarChangeListener listener;

    ProgressListenerWrapper(CenterSeekBar seekBar, SeekBar.OnSeekBarChangeListener listener) {
        this.seekBar = seekBar;
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Runs before the null check, so the line follows the progress even with no listener set.
        seekBar.updateFloatLine(progress);
        if (listener != null) {
            listener.onProgressChanged(bar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (listener != null) {
            listener.onStartTrackingTouch(bar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (listener != null) {
            listener.onStopTrackingTouch(bar);
        }
    }
}
