/*
 * Turns the converter's elapsed-time reports into a 0..100 percent on the save dialog.
 */
package com.melnodex.oldboy.sing;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.ffmpeg.StatisticsCallback;

/**
 * How far the lyric burning has got into the video recording, shown on the save dialog's round
 * progress bar as a share of the recording's length.
 */
class ConfigCallback implements StatisticsCallback {

    private final RecordVideoMakeFragment fragment;

    ConfigCallback(RecordVideoMakeFragment.SaveVideoTask task) {
        this.fragment = task.getFragment();
    }

    @Override
    public void apply(long timeMs) {
        long duration = fragment.recordDuration;
        // A zero or negative duration would divide by zero, so such reports are dropped.
        if (duration <= 0 || fragment.saveProgressBar == null) {
            return;
        }
        // Example: 50000 ms into a 200000 ms recording gives 25. Times past the end are capped at
        // 100.
        final int progress = (int) Math.min(100, timeMs * 100 / duration);
        // Posted to the main looper so the view is updated on the UI thread, whichever thread
        // sends the report.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.saveProgressBar.setProgress(progress);
            }
        });
    }
}
