/*
 * String keys for the local-video-changed event and for the video data sent with it.
 */
package com.melnodex.local;

public class LocalVideoEvents {
    // 事件定义
    // 本地视频修改了
    public static final String VIDEO_EVENT_LOCAL_VIDEO_CHANGED = "video_event_local_video_changed";

    public static final String VIDEO_EVENT_LOCAL_VIDEO_CHANGED_PARAMS_VIDEO_DATA = "key_params_video_data";
}
