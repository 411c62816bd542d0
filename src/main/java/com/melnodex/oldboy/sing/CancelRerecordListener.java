/*
 * Inherits all of its behaviour; with a post-production fragment, the inherited resume step does
 * nothing.
 */
package com.melnodex.oldboy.sing;

/**
 * "Cancel" in the sing-again dialog of the video post-production page: nothing changes.
 */
class CancelRerecordListener extends ExitCancelListener {

    CancelRerecordListener(RecordVideoMakeFragment fragment) {
        super(fragment);
    }
}
