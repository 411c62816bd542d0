package com.melnodex.oldboy.data.bean;

/**
 * A song file on the device, played as the accompaniment track of the singing page.
 */
public class LocalSong {
    public String path;
}
