/*
 * All behaviour comes from ExitDirectlyListener, which finishes the fragment's activity when the
 * fragment is attached.
 */
package com.melnodex.oldboy.sing;

/**
 * "Confirm" in the sing-again dialog of the video post-production page: the recording is dropped
 * and the page closes.
 */
class ConfirmRerecordListener extends ExitDirectlyListener {

    ConfirmRerecordListener(RecordVideoMakeFragment fragment) {
        super(fragment);
    }
}
