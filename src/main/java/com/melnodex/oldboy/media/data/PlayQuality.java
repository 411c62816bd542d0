/*
 * Nested enums of playback quality levels; only the video one has values.
 */
package com.melnodex.oldboy.media.data;

/**
 * 各种媒体类型的播放质量的定义
 */
public class PlayQuality {
    public enum AudioQuality {

    }

    public enum VideoQuality {
        STANDARD, HEIGHT, SUPER, P1080
    }

    public enum TextQuality {

    }
}
