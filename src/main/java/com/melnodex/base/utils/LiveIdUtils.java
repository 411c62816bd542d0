/*
 * The room id is the suid in plain decimal: 1024 gives "1024", -5 gives "-5".
 */
package com.melnodex.base.utils;

/** Ids of the live rooms. */
public final class LiveIdUtils {

    private LiveIdUtils() {
    }

    /** A streamer's room is named by the streamer's suid. */
    public static String getRoomId(int streamerSuid) {
        return String.valueOf(streamerSuid);
    }
}
