/*
 * Plain holder for one video's name, artist, duration text and URL.
 */
package com.melnodex.oldboy.live.roomutil.commondef;

public class VideoInfo {

    public String name;
    public String artist;
    public String duration; // 时长
    public String url;
}
