/*
 * Passes a recording fragment up, so ExitCancelListener resumes that recording.
 */
package com.melnodex.oldboy.sing;

/**
 * "Keep singing" in the end-recording dialog: the paused recording goes on.
 */
class ContinueSingListener extends ExitCancelListener {

    ContinueSingListener(RecordVideoFragment fragment) {
        super(fragment);
    }
}
