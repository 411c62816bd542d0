package com.melnodex.oldboy.sing;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Cancel" in a sing-again dialog. On the recording page the paused recording goes on; on the
 * audio post-production page nothing changes.
 */
class RerecordCancelListener implements AlertDialogBuilder.OnClickListener {

    private final RecordVideoFragment recordFragment;

    RerecordCancelListener(RecordMakeFragment fragment) {
        this.recordFragment = null;
    }

    RerecordCancelListener(RecordVideoFragment fragment) {
        this.recordFragment = fragment;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        if (recordFragment != null) {
            recordFragment.resumeRecord();
        }
    }
}
