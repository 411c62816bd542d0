package com.youku.playerservice;

/** Stand-in for the Youku player service's play request (the video id asked for). */
public class PlayVideoInfo {
    private final String vid;

    public PlayVideoInfo(String vid) {
        this.vid = vid;
    }

    public String getVid() {
        return vid;
    }
}
