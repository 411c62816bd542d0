/*
 * Receives the converter's return code and posts the result to the main thread. There it swaps the
 * files and finishes the save through CompressReadyCallback.finishSave.
 */
package com.melnodex.oldboy.sing;

import android.os.Handler;
import android.os.Looper;

import com.melnodex.ffmpeg.ExecuteCallback;
import com.melnodex.ffmpeg.FfmpegManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

import java.io.File;

/**
 * The lyrics have been burnt into a video recording (or that failed or was cancelled). On
 * success the video with lyrics takes the recording's place; either way saving ends on the main
 * thread.
 */
class FfmpegProgressCallback implements ExecuteCallback {

    private final RecordVideoMakeFragment fragment;
    private final String outputPath;

    FfmpegProgressCallback(RecordVideoMakeFragment.SaveVideoTask task, String outputPath) {
        this.fragment = task.getFragment();
        this.outputPath = outputPath;
    }

    @Override
    public void apply(final int returnCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File out = new File(outputPath);
                // Success needs both a success code and an existing output file, so a run that
                // wrote nothing does not wipe the recording.
                if (returnCode == FfmpegManager.RETURN_CODE_SUCCESS && out.isFile()) {
                    File record = new File(fragment.mixSong.recordPath);
                    // The old recording is deleted first so the output can be renamed onto its
                    // path.
                    record.delete();
                    out.renameTo(record);
                    AnalyticsManager.Ins_Analytics.sendEvent("event_write_subtitle_success", "video");
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_write_subtitle_failed", "video");
                }
                // Runs on every outcome, so the save dialog always closes.
                CompressReadyCallback.finishSave(fragment);
            }
        });
    }
}
