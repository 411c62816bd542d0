/*
 * Forwards the exit dialog's save choice straight to the page's saveSong. The dialog argument is
 * not used.
 */
package com.melnodex.oldboy.sing;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Save video" in the exit dialog of the video post-production page.
 */
class SaveVideoClickListener implements AlertDialogBuilder.OnClickListener {

    private final RecordVideoMakeFragment fragment;

    SaveVideoClickListener(RecordVideoMakeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        // The dialog passed in is not dismissed here.
        fragment.saveSong();
    }
}
