package com.melnodex.oldboy.sing;

import android.content.DialogInterface;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * Leaving was called off in an exit dialog. On the recording page the paused recording goes on;
 * on the audio post-production page nothing changes.
 */
class ExitCancelListener implements AlertDialogBuilder.OnClickListener, DialogInterface.OnCancelListener {

    private final RecordVideoFragment recordFragment;

    ExitCancelListener(RecordMakeFragment fragment) {
        this.recordFragment = null;
    }

    ExitCancelListener(RecordVideoFragment fragment) {
        this.recordFragment = fragment;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        resume();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        resume();
    }

    private void resume() {
        if (recordFragment != null) {
            recordFragment.resumeRecord();
        }
    }
}
