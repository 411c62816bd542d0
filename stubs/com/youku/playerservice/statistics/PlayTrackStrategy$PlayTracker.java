package com.youku.playerservice.statistics;

import android.content.Context;
import android.util.Log;

import com.youku.playerservice.PlayVideoInfo;
import com.youku.playerservice.data.MediaDataSource;

/** Stand-in for the Youku play tracker of one play: no statistics service, events are logged. */
class PlayTrackStrategy$PlayTracker {
    private static final String TAG = "PlayTracker";
    final PlayVideoInfo playVideoInfo;

    PlayTrackStrategy$PlayTracker(Context context, PlayVideoInfo playVideoInfo,
            PlayTrackStrategy$SessionInfo sessionInfo, PlayerTrack playerTrack) {
        this.playVideoInfo = playVideoInfo;
    }

    void start() {
        Log.d(TAG, "start " + (playVideoInfo == null ? "" : playVideoInfo.getVid()));
    }

    void reportError(int what, int extra, PlayVideoInfo playVideoInfo, MediaDataSource videoInfo) {
        Log.d(TAG, "error what=" + what + " extra=" + extra);
    }

    void flushVideo(MediaDataSource videoInfo) {
        Log.d(TAG, "flush " + (videoInfo == null ? "" : videoInfo.getLogInfo()));
    }
}
