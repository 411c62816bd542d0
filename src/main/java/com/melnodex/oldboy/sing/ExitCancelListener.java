/*
 * One resume step serves both a button click and a dialog cancel. The constructor used decides
 * everything. One built from a RecordVideoFragment resumes that recording. One built from any
 * other BaseFragment keeps a null reference and does nothing.
 */
package com.melnodex.oldboy.sing;

import android.content.DialogInterface;

import com.melnodex.oldboy.ui.base.BaseFragment;
import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * Leaving was called off in an exit dialog. On the recording page the paused recording goes on;
 * on the post-production pages nothing changes. The other "cancel" buttons and dismissals of the
 * sing pages, which do the same, extend it.
 */
class ExitCancelListener implements AlertDialogBuilder.OnClickListener, DialogInterface.OnCancelListener {

    private final RecordVideoFragment recordFragment;

    ExitCancelListener(BaseFragment fragment) {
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
