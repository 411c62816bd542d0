package com.melnodex.oldboy.live.graphics;

/**
 * Constants of the live rooms.
 */
public class LiveConstants {
    /** Watch time (ms) in one day that earns a lottery chance: 10 minutes, 120 ticks of 5 s. */
    public static final long MIN_WATCH_LBC_TIME = 10 * 60 * 1000;
}
