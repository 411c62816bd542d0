package com.youku.uplayer;

/** Stand-in for the Youku uplayer's log tags. */
public class LogTag {
    public static final String TAG_PLAYER = "YKPlayer";
    public static final String TAG_TIME = "YKPlayerTime";
}
