/*
 * Ends the video save in one of two ways. If lyrics are burnt in, completion passes to the
 * converter's callback; every other path calls finishSave here. FfmpegProgressCallback shares
 * finishSave, so both paths end the same way.
 */
package com.melnodex.oldboy.sing;

import android.view.View;

import com.melnodex.oldboy.base.db.SongDbManager;
import com.melnodex.oldboy.download.downso.FfmpegUtils;
import com.melnodex.oldboy.sing.lyric.LyricManager;

/**
 * The converter library check after a video recording was saved: when it is ready the lyrics are
 * burnt into the video; otherwise the video is kept as it is and saving ends.
 */
class CompressReadyCallback extends FfmpegUtils.FfmpegReadyCallback {

    private final RecordVideoMakeFragment.SaveVideoTask task;

    CompressReadyCallback(RecordVideoMakeFragment.SaveVideoTask task) {
        this.task = task;
    }

    @Override
    protected void onResult(boolean isReady) {
        // Without lyrics there is nothing to burn in.
        if (isReady && LyricManager.getInstance().getCurrentLyric() != null) {
            try {
                task.initFfmpeg();
                task.burnSubtitles();
                // The converter's completion callback finishes saving, so finishSave must not also
                // run here.
                return;
            } catch (Exception e) {
                // saved without lyrics below
            }
        }
        finishSave(task.getFragment());
    }

    @Override
    protected void onCancel() {
        // When the download is called off, the recording is still saved, without lyrics.
        finishSave(task.getFragment());
    }

    /**
     * The recording goes into the database and the save-success view shows.
     */
    static void finishSave(RecordVideoMakeFragment fragment) {
        // Order: close the dialog, store the song, then show the success views. Because views are
        // touched, this must run on the main thread.
        fragment.saveDialog.dismiss();
        SongDbManager.getInstance().save(fragment.mixSong);
        // With no success view, the song is still saved; only the views stay as they are.
        if (fragment.saveSuccessView != null) {
            fragment.saveSuccessView.setVisibility(View.VISIBLE);
            fragment.headerLayout.setVisibility(View.VISIBLE);
        }
    }
}
