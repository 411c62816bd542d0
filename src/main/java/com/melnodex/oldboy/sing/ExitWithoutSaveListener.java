/*
 * Only narrows the fragment type; closing the activity comes from ExitDirectlyListener.
 */
package com.melnodex.oldboy.sing;

/**
 * "Leave without saving" in the exit dialog of the video post-production page: the page closes.
 */
class ExitWithoutSaveListener extends ExitDirectlyListener {

    ExitWithoutSaveListener(RecordVideoMakeFragment fragment) {
        super(fragment);
    }
}
