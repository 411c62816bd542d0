/*
 * Status listener used during recording. On the stopped status it clears the page's isRecording
 * flag and returns 0 for every status, unlike StopStatusListener, which returns -1 once stopped.
 */
package com.melnodex.oldboy.sing;

import cn.gallavia.songstudio.SongStudio;

/**
 * Watches the studio while the recording page records: when the studio stops by itself (the song
 * or the time limit has ended), the page no longer counts as recording. The polling goes on.
 */
class RecordStatusListener implements SongStudio.SongStudioStatusChangeListener {

    private final RecordVideoFragment fragment;

    RecordStatusListener(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int onStatusChanged(int status) {
        // Any other status leaves the flag as it is.
        if (status == SongStudio.SongStudioStatus_Stopped) {
            fragment.isRecording = false;
        }
        return 0;
    }
}
