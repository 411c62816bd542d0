package com.melnodex.oldboy.sing;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Cancel" in the sing-again dialog of the video post-production page: nothing changes.
 */
class CancelRerecordListener implements AlertDialogBuilder.OnClickListener {

    private final RecordVideoMakeFragment fragment;

    CancelRerecordListener(RecordVideoMakeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
    }
}
