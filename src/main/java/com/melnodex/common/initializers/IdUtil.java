/*
 * Maps a path to its String.hashCode, so equal paths always get equal ids, and null gives 0.
 */
package com.melnodex.common.initializers;

/** Ids of local files, taken from their paths so that one file has one id whatever lists it. */
public final class IdUtil {

    private IdUtil() {
    }

    public static int fromPath(String path) {
        return path == null ? 0 : path.hashCode();
    }
}
