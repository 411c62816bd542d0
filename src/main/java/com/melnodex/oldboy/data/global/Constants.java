package com.melnodex.oldboy.data.global;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 全局常量: the audio buffer thresholds (bytes, re-computed per stream by the audio player),
 * tip texts and the int-kind annotations used on method parameters.
 */
public class Constants {

    // 开始播放前、暂停缓冲时、恢复播放时的缓冲量
    public static long BUFFER_START_LEN = 81920;
    public static long BUFFER_PAUSE_LEN = 49152;
    public static long BUFFER_RESUME_LEN = 81920;

    // 播放器重新初始化后置为 false
    public static boolean RESTART_APP = true;

    // 人脸识别 SDK 的授权
    public static final String licenseID = "YOUR_FACE_LICENSE_ID";
    public static final String licenseFileName = "idl-license.face-android";

    /**
     * The kind of a resource (video, post, comment ...) in praise, share and log requests.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Flag {
    }

    /**
     * The list (tab) a post list shows.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Source {
    }

    public static class Tips {
        public static final String TIP_SEARCH_NONETWORK = "网络连接不可用，请检查网络后再搜索";
        public static final String TIP_SEARCH_TIP = "请输入要搜索的内容";
        public static final String TIP_CANCEL_SLEEP_BEFORE = "将在";
        public static final String TIP_CANCEL_SLEEP_END = "分钟后暂停播放";
        public static final String TIP_CHECK_NETWORK = "网络不给力，请检查网络设置";
        public static final String TIP_NO_SDCARD_PLAY = "没有检测到存储卡，无法播放";
        public static final String TIP_NO_SPACE = "存储空间不足";
        public static final String TIP_PLAYING_NONE = "当前没有正在播放的内容";
    }
}
