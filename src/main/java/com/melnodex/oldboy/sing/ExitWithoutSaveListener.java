package com.melnodex.oldboy.sing;

import android.app.Activity;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Leave without saving" in the exit dialog of the video post-production page.
 */
class ExitWithoutSaveListener implements AlertDialogBuilder.OnClickListener {

    private final RecordVideoMakeFragment fragment;

    ExitWithoutSaveListener(RecordVideoMakeFragment fragment) {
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
