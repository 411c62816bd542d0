/*
 * Sends each line of converter output to the debug log.
 */
package com.melnodex.oldboy.sing;

import android.util.Log;

import com.melnodex.ffmpeg.LogCallback;

/**
 * Writes the converter's output to the log while subtitles are burnt into an audio recording's
 * video.
 */
class FfmpegLogCallback implements LogCallback {

    private static final String TAG = "RecordMakeFragment";

    /**
     * The task is taken but not kept; only the log tag links the output to the page.
     */
    FfmpegLogCallback(RecordMakeFragment.MixSaveTask task) {
    }

    @Override
    public void apply(String message) {
        Log.d(TAG, message);
    }
}
