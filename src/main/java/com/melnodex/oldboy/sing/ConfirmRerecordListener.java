package com.melnodex.oldboy.sing;

import android.app.Activity;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Confirm" in the sing-again dialog of the video post-production page: the recording is dropped
 * and the page closes.
 */
class ConfirmRerecordListener implements AlertDialogBuilder.OnClickListener {

    private final RecordVideoMakeFragment fragment;

    ConfirmRerecordListener(RecordVideoMakeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
}
