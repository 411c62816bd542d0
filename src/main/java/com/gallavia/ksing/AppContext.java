/*
 * Holds module-wide static state: two timing values in milliseconds, the application context taken
 * from BaseApplicatoin, and one shared Playlist.
 */
package com.gallavia.ksing;

import android.content.Context;

import com.gallavia.ksing.player.Playlist;
import com.melnodex.common.BaseApplicatoin;

/**
 * Application-wide state of the karaoke module: the lead-in before a sung slice (OFFSET_TIME) and
 * how far before it the lyrics start (LYRIC_SEEK_TIME), both in ms, and the song playlist.
 */
public class AppContext {

    public static long OFFSET_TIME = 6000;
    public static long LYRIC_SEEK_TIME = 3000;

    private static Playlist sPlaylist;

    public static Context getContext() {
        return BaseApplicatoin.getContext();
    }

    /**
     * Creates the playlist on the first call. Because the method is synchronized, callers on
     * different threads all get the same instance.
     */
    public static synchronized Playlist getPlaylist() {
        if (sPlaylist == null) {
            sPlaylist = new Playlist();
        }
        return sPlaylist;
    }
}
