/*
 * Gets a post-production fragment, so the inherited resume finds no recording and does nothing.
 */
package com.melnodex.oldboy.sing;

/**
 * The exit dialog of the video post-production page was dismissed: the page stays as it is.
 */
class DialogCancelListener extends ExitCancelListener {

    DialogCancelListener(RecordVideoMakeFragment fragment) {
        super(fragment);
    }
}
