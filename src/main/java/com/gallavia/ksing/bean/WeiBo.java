/*
 * Serializable bean for one posted song, with plain public fields, a display helper and a string
 * form for logs.
 */
package com.gallavia.ksing.bean;

import java.io.Serializable;

/**
 * A posted work (a sung song) as it sits in the playlist. A repost points at its original through
 * replyTo.
 */
public class WeiBo implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum MediaType {
        Audio, Video, Both, VideoHeMissVideo
    }

    public String tid = "";
    public String song_name = "";
    public String song_singer = "";
    /**
     * A repost keeps its original here, and serialization writes that whole chain along with it.
     */
    public WeiBo replyTo = null;

    /**
     * The singer line shown under the song name.
     */
    public String getFullName() {
        // Returns the singer alone; the song name is not included.
        return song_singer;
    }

    @Override
    public String toString() {
        return "WeiBo{tid=" + tid + ", song_name=" + song_name + ", song_singer=" + song_singer + "}";
    }
}
