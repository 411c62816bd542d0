package com.melnodex.oldboy.sing;

import android.content.DialogInterface;

/**
 * The exit dialog of the video post-production page was dismissed: the page stays as it is.
 */
class DialogCancelListener implements DialogInterface.OnCancelListener {

    private final RecordVideoMakeFragment fragment;

    DialogCancelListener(RecordVideoMakeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
