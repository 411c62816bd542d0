/*
 * Binds the current-time label, total-time label and seek bar found through a ViewHolder.
 * setDuration sets the bar's max to the duration in ms, so progress is a position in ms. While the
 * user drags, setProgress from the player is ignored. The listener gets onSeekStart when the drag
 * begins and seekTo with the final position on release.
 */
package com.melnodex.oldboy.video.controller;

import android.app.Activity;
import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.ui.utils.ViewHolder;

public class SeekBarController implements SeekBar.OnSeekBarChangeListener {

    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    /**
     * True during a drag, so player updates don't move the thumb under the finger.
     */
    private boolean isSeeking = false;
    private int bufferProgress;
    private boolean showBuffer = true;

    private SeekListener listener = null;
    private Context context;

    public interface SeekListener {
        void seekTo(int msec);
        void onSeekStart();
    }

    public SeekBarController(Activity context, ViewHolder viewHolder) {
        this.context = context;
        bindViews(viewHolder);
    }

    private void bindViews(ViewHolder viewHolder) {
        currentTimeView = (TextView) viewHolder.getView(R.id.current);
        totalTimeView = (TextView) viewHolder.getView(R.id.total);
        seekBar = (SeekBar) viewHolder.getView(R.id.bottom_seek_progress);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void resetProgress() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        totalTimeView.setText(R.string.ayp_null_time);
    }

    public int getBufferProgress() {
        return seekBar.getSecondaryProgress();
    }

    public int getProgress() {
        return seekBar.getProgress();
    }

    public boolean isBufferComplete() {
        // Treats 0, no buffer reported, the same as 100, so neither case counts as an unfinished
        // buffer.
        return bufferProgress == 100 || bufferProgress == 0;
    }

    public void setProgress(int progress) {
        if (!isSeeking) {
            seekBar.setProgress(progress);
        }
    }

    public void setDuration(int duration) {
        totalTimeView.setText(DurationFormatter.formatClock(duration));
        seekBar.setMax(duration);
    }

    public void setBufferProgress(int bufferProgress) {
        this.bufferProgress = bufferProgress;
        if (showBuffer) {
            // Maps a buffer percentage onto the bar's range: 40 with a max of 200000 gives 80000.
            seekBar.setSecondaryProgress(bufferProgress * seekBar.getMax() / 100);
        } else {
            seekBar.setSecondaryProgress(0);
        }
    }

    public void setListener(SeekListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Runs for both user and programmatic changes, so the current-time label follows every
        // progress update.
        currentTimeView.setText(DurationFormatter.formatClock(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
        if (listener != null) listener.onSeekStart();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // seekTo is sent before isSeeking is cleared, so no player update moves the thumb in
        // between.
        if (listener != null) listener.seekTo(seekBar.getProgress());
        isSeeking = false;
    }
}
