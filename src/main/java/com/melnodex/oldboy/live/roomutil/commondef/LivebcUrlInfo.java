package com.melnodex.oldboy.live.roomutil.commondef;

/**
 * {
 * streamer_suid：主播ID
 * livebc_id：直播间ID
 * play_url：拉流地址
 * video_play: 1 开始播放, -1 结束回放
 * video_progress: 播放进度, 单位毫秒
 * }
 {
 streamer_suid: ,
 livebc_id: ,
 play_url:
 video_resource {
 uid:
 filename:
 duration:
 snapshot:
    }
 }

 */
public class LivebcUrlInfo {
    /**
     * video_play is 1 to start playing and -1 to end the replay; video_progress is in
     * milliseconds.
     */
    public int streamer_suid;
    public int livebc_id;
    public String play_url;
    public int video_progress;
    public int video_play;
    public VideoInfo video_resource;
}
