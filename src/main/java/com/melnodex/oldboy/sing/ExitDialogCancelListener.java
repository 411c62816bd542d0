/*
 * Passes its recording fragment up, so cancelling resumes that recording.
 */
package com.melnodex.oldboy.sing;

/**
 * The exit dialog of the recording page was dismissed: the paused recording goes on.
 */
class ExitDialogCancelListener extends ExitCancelListener {

    ExitDialogCancelListener(RecordVideoFragment fragment) {
        super(fragment);
    }
}
