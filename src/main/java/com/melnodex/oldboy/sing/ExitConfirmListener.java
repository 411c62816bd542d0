/*
 * Stops the recording and then closes the host activity.
 */
package com.melnodex.oldboy.sing;

import android.app.Activity;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Leave" in the exit dialog of the recording page: stops recording and closes the page.
 */
class ExitConfirmListener implements AlertDialogBuilder.OnClickListener {

    private final RecordVideoFragment fragment;

    ExitConfirmListener(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        // Stopping comes before finish, while the fragment can still reach its activity.
        fragment.stopRecording();
        Activity activity = fragment.getActivity();
        // A detached fragment has no activity; in that case only the recording stops.
        if (activity != null) {
            activity.finish();
        }
    }
}
