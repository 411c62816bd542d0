package com.melnodex.oldboy.advert;

/**
 * 广告类型总汇，所有类型都在这定义一下
 */

public class AdTypes {
    /**
     * 视频流广告
     */
    public static final String STREAM_VIDEO_AD = "stream_video";
    /**
     * 视频全屏广告
     */
    public static final String FULL_SCREEN_VIDEO_AD = "full_video";
    /**
     * 图文流广告
     */
    public static final String STREAM_PIC_AD = "stream_pic";
    /**
     * 循环图文流广告
     */
    public static final String LOOP_STREAM_PIC = "loop_stream_pic";
    /**
     * 视频抽屉广告
     */
    public static final String DRAWER_VIDEO_AD = "drawer_video";

    /**
     * 激励视频广告
     */
    public static final String REWARD_VIDEO_AD = "reward_video";

    /**
     * 视频贴片广告
     */
    public static final String TIEPIAN_VIDEO = "tiepian_video";
}
