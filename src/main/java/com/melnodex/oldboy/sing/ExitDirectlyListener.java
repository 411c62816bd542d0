/*
 * Finishes the fragment's host activity when the button is pressed; nothing is saved or stopped
 * first.
 */
package com.melnodex.oldboy.sing;

import android.app.Activity;

import com.melnodex.oldboy.ui.base.BaseFragment;
import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Leave without saving" in the exit dialog of the audio post-production page: the page closes.
 * The video page's buttons that only close the page extend it.
 */
class ExitDirectlyListener implements AlertDialogBuilder.OnClickListener {

    private final BaseFragment fragment;

    ExitDirectlyListener(BaseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        Activity activity = fragment.getActivity();
        // If the fragment is already detached there is no activity, and the click does nothing.
        if (activity != null) {
            activity.finish();
        }
    }
}
