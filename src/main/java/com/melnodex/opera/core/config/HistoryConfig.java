package com.melnodex.opera.core.config;

/**
 * How much watch history is kept.
 */
public class HistoryConfig {

    /** Entries kept; older ones are dropped. The history page loads this many at a time. */
    public static int saveCount = 100;
}
