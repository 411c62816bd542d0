package com.melnodex.oldboy.sing;

import android.content.DialogInterface;

/**
 * The exit dialog of the recording page was dismissed: the paused recording goes on.
 */
class ExitDialogCancelListener implements DialogInterface.OnCancelListener {

    private final RecordVideoFragment fragment;

    ExitDialogCancelListener(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.resumeRecord();
    }
}
