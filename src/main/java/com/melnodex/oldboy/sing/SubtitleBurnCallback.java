/*
 * Runs when the lyric-burning command ends, with its return code, and does all its work in a
 * runnable posted to the main looper. The fragment comes from the save task, and outPath is the
 * file the command was to write.
 */
package com.melnodex.oldboy.sing;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.melnodex.ffmpeg.ExecuteCallback;
import com.melnodex.ffmpeg.FfmpegManager;
import com.melnodex.oldboy.base.db.RecordDbHelper;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

import java.io.File;

/**
 * The lyrics have been burnt into an audio recording's video (or that failed or was cancelled).
 * On success the video with lyrics takes the recording's place; either way the recording is added
 * to the database and the save-success view shows, on the main thread.
 */
class SubtitleBurnCallback implements ExecuteCallback {

    private final RecordMakeFragment fragment;
    private final String outPath;

    SubtitleBurnCallback(RecordMakeFragment.MixSaveTask task, String outPath) {
        this.fragment = task.getFragment();
        this.outPath = outPath;
    }

    @Override
    public void apply(final int returnCode) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File out = new File(outPath);
                // Success needs both the success code and an actual file at outPath; a success
                // code with no output counts as a failure, and the recording is kept as it was.
                if (returnCode == FfmpegManager.RETURN_CODE_SUCCESS && out.isFile()) {
                    File record = new File(fragment.mRecordSong.recordPath);
                    // The old recording is deleted first so the output can be renamed to its path;
                    // the return values of delete and rename are not checked.
                    record.delete();
                    out.renameTo(record);
                    AnalyticsManager.Ins_Analytics.sendEvent("event_write_subtitle_success", "audio");
                } else {
                    AnalyticsManager.Ins_Analytics.sendEvent("event_write_subtitle_failed", "audio");
                }
                // The progress dialog is dismissed and the record is added on both branches, so a
                // failed burn still saves the recording without lyrics.
                fragment.mProgressDialog.dismiss();
                RecordDbHelper.getInstance().addRecord(fragment.mRecordSong);
                // Only the success layout is null-checked; the header layout is shown whenever the
                // success layout exists.
                if (fragment.mSaveSuccessLayout != null) {
                    fragment.mSaveSuccessLayout.setVisibility(View.VISIBLE);
                    fragment.mHeaderLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
