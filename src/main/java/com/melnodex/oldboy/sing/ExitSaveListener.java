/*
 * Passes the save button to the fragment's saveRecord; this listener itself closes neither the
 * dialog nor the page.
 */
package com.melnodex.oldboy.sing;

import com.melnodex.oldboy.ui.dialog.AlertDialogBuilder;

/**
 * "Save" in the exit dialog of the audio post-production page: saves the recording.
 */
class ExitSaveListener implements AlertDialogBuilder.OnClickListener {

    private final RecordMakeFragment fragment;

    ExitSaveListener(RecordMakeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(AlertDialogBuilder dialog) {
        fragment.saveRecord();
    }
}
