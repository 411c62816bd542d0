/*
 * Blocks the back key on the save dialog. The constructors take a page but keep nothing, so one
 * behaviour serves both post-production pages.
 */
package com.melnodex.oldboy.sing;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * The save progress dialog cannot be left with the back key while a recording is saved.
 */
class SaveDialogKeyListener implements DialogInterface.OnKeyListener {

    SaveDialogKeyListener(RecordMakeFragment fragment) {
    }

    SaveDialogKeyListener(RecordVideoMakeFragment fragment) {
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the key, both press and release, so back never reaches the
        // dialog. Every other key returns false and is handled as usual.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
