/*
 * Continues the save once the studio has finished writing. The constructor fixes which of the two
 * pages is set, and onFinished dispatches to that page's next save step.
 */
package com.melnodex.oldboy.sing;

import android.os.Handler;
import android.os.Looper;

import com.garretra.songstudio.BaseSongStudio;

/**
 * The studio has written the recording: the post-production page goes on with saving it, on the
 * main thread (audio: after checking the converter is ready; video: the save task).
 */
class SaveFinishListener implements BaseSongStudio.OnFinishListener {

    private final RecordMakeFragment audioFragment;
    private final RecordVideoMakeFragment videoFragment;

    SaveFinishListener(RecordMakeFragment fragment) {
        this.audioFragment = fragment;
        this.videoFragment = null;
    }

    SaveFinishListener(RecordVideoMakeFragment fragment) {
        this.audioFragment = null;
        this.videoFragment = fragment;
    }

    @Override
    public void onFinished(BaseSongStudio songStudio) {
        // The studio's finish callback is not assumed to run on the main thread, so the page's
        // next step is posted to the main looper before it touches UI.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only one field is set, depending on the constructor used; the audio page is
                // checked first.
                if (audioFragment != null) {
                    audioFragment.ensureFfmpegReady();
                } else if (videoFragment != null) {
                    videoFragment.startSaving();
                }
            }
        });
    }
}
