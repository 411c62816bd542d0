/*
 * Sends the end button to the fragment's stopRecording; unlike ExitConfirmListener, it does not
 * finish the activity.
 */
package com.melnodex.oldboy.sing;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "End" in the end-recording dialog: the recording stops.
 */
class ConfirmEndListener implements AlertDialogBuilder.OnClickListener {

    private final RecordVideoFragment fragment;

    ConfirmEndListener(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        fragment.stopRecording();
    }
}
