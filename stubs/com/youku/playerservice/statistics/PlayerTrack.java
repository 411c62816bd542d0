package com.youku.playerservice.statistics;

import android.content.Context;

import com.youku.playerservice.data.MediaDataSource;

/**
 * Stand-in for the Youku player service's play tracker. There is no Youku statistics service
 * here: trackers log their events and send nothing.
 */
public class PlayerTrack {
    final Context context;
    final PlayTrackStrategy$SessionInfo sessionInfo = new PlayTrackStrategy$SessionInfo();
    PlayTrackStrategy$PlayTracker tracker;
    String deviceId;

    public PlayerTrack(Context context) {
        this.context = context;
    }

    /** Binds the finished tracker to the source it played. */
    void bindTracker(PlayTrackStrategy$PlayTracker tracker, MediaDataSource videoInfo) {
        if (tracker != null) {
            tracker.flushVideo(videoInfo);
        }
    }

    /** No error needs special handling without the statistics service. */
    boolean handleSpecialError(int what, int extra) {
        return false;
    }
}
