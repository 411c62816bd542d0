/*
 * Turns the kind names the server sends into MediaType values, ignoring case.
 */
package com.melnodex.opera.data;

/**
 * Kind of a {@link DownloadTask}: a single audio or video, an album (Col) or a list of albums
 * (Collist). The server sends the kind as its name in the "type" field.
 */
public enum MediaType {
    Audio, Video, Col, Collist;

    /**
     * Unknown or missing names read as Video, the kind most lists hold.
     */
    public static MediaType parse(String name) {
        for (MediaType type : values()) {
            // equalsIgnoreCase is false for null, so a missing name falls through to Video, while
            // "col" matches Col.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return Video;
    }
}
