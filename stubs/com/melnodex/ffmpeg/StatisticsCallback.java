/*
 * Stand-in for the statistics callback of com.melnodex.ffmpeg (FFmpeg for Android, not in the
 * project). Written from this project's callers.
 */
package com.melnodex.ffmpeg;

public interface StatisticsCallback {

    /**
     * @param timeMs how far into the input the running command has got
     */
    void apply(long timeMs);
}
