package com.youku.playerservice.statistics;

/** Stand-in for the Youku play tracker's session: holds its play-time tracker. */
class PlayTrackStrategy$SessionInfo {
    private final PlayTimeTracker playTimeTracker = new PlayTimeTracker();

    PlayTimeTracker getPlayTimeTracker() {
        return playTimeTracker;
    }

    /** No statistics service: a report is logged and dropped. */
    static class PlayTimeTracker {
        void report() {
            android.util.Log.d("PlayTracker", "play time report");
        }
    }
}
