package com.melnodex.oldboy.sing;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Keep singing" in the end-recording dialog: the paused recording goes on.
 */
class ContinueSingListener implements AlertDialogBuilder.OnClickListener {

    private final RecordVideoFragment fragment;

    ContinueSingListener(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        fragment.resumeRecord();
    }
}
