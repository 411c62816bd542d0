/*
 * Handles the confirm button of the sing-again dialog for whichever page made it. The constructor
 * chosen fixes which of the two fragments is set; the other is null, and onClick branches on that.
 */
package com.melnodex.oldboy.sing;

import android.app.Activity;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Sing again" in a sing-again dialog. On the recording page the recording stops and starts over;
 * on the audio post-production page the recording is dropped and the page closes.
 */
class RerecordConfirmListener implements AlertDialogBuilder.OnClickListener {

    private final RecordVideoFragment recordFragment;
    private final RecordMakeFragment makeFragment;

    RerecordConfirmListener(RecordMakeFragment fragment) {
        // Exactly one of the two fields is non-null. onClick tests recordFragment first and
        // otherwise uses makeFragment.
        this.recordFragment = null;
        this.makeFragment = fragment;
    }

    RerecordConfirmListener(RecordVideoFragment fragment) {
        this.recordFragment = fragment;
        this.makeFragment = null;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        if (recordFragment != null) {
            // The recording is stopped before the flow starts again, so the new take does not
            // begin while the old one is still running.
            recordFragment.stopRecording();
            recordFragment.startRecordFlow();
        } else {
            Activity activity = makeFragment.getActivity();
            // A fragment no longer attached has no activity, and then nothing is closed.
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
