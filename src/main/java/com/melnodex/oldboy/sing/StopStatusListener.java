/*
 * Status listener used while the page stops the studio. It is the counterpart of
 * RecordStatusListener, but its return value ends the polling once the studio has stopped.
 */
package com.melnodex.oldboy.sing;

import cn.gallavia.songstudio.SongStudio;

/**
 * Watches the studio while the recording page stops it: once it has stopped, the page no longer
 * counts as recording and the status polling ends.
 */
class StopStatusListener implements SongStudio.SongStudioStatusChangeListener {

    private final RecordVideoFragment fragment;

    StopStatusListener(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int onStatusChanged(int status) {
        if (status == SongStudio.SongStudioStatus_Stopped) {
            fragment.isRecording = false;
            // Returning -1 on the stopped status is what ends the polling; 0 for any other status
            // keeps it going.
            return -1;
        }
        return 0;
    }
}
