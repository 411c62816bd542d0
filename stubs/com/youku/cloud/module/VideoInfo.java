// Stand-in for the Youku cloud player SDK (not in the repo, not served): what the player learnt
// about the video it loads.
package com.youku.cloud.module;

public class VideoInfo {
    public String vid;
    public String title;
    /** Seconds. */
    public float duration;

    public VideoInfo(String vid, String title, float duration) {
        this.vid = vid;
        this.title = title;
        this.duration = duration;
    }
}
