/*
 * Adds nothing to ExitCancelListener. Both constructors pass the page on, so a cancel here acts
 * exactly as that listener does for the given page.
 */
package com.melnodex.oldboy.sing;

/**
 * "Cancel" in a sing-again dialog. On the recording page the paused recording goes on; on the
 * audio post-production page nothing changes.
 */
class RerecordCancelListener extends ExitCancelListener {

    RerecordCancelListener(RecordMakeFragment fragment) {
        super(fragment);
    }

    RerecordCancelListener(RecordVideoFragment fragment) {
        super(fragment);
    }
}
