package com.melnodex.oldboy.sing;

import android.app.Activity;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Leave without saving" in the exit dialog of the audio post-production page.
 */
class ExitDirectlyListener implements AlertDialogBuilder.OnClickListener {

    private final RecordMakeFragment fragment;

    ExitDirectlyListener(RecordMakeFragment fragment) {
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
