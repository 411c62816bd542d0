package com.youku.playerservice.statistics;

import android.os.SystemClock;

/** Stand-in for the Youku player service's play-time statistics: measures time from start(). */
public class PlayerStatistics {
    private long startTime;

    public void reset() {
        startTime = 0;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }
}
