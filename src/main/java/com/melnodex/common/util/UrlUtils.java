/*
 * Sorts videos by whether they have a download url and routes playback through MediaCacheManager's
 * proxy url. isVideoUrl and isNotCopyable always give the same answer: true when
 * StringUtils.isEmpty finds the download url empty.
 */
package com.melnodex.common.util;

/**
 * 下载地址与播放地址
 */
public class UrlUtils {

    /**
     * 没有下载地址的视频只能在线播放，不能拷贝
     */
    public static boolean isNotCopyable(String downloadUrl) {
        return StringUtils.isEmpty(downloadUrl);
    }

    /**
     * 同isNotCopyable：没有下载地址的是只能在线播放的视频
     */
    public static boolean isVideoUrl(String downloadUrl) {
        return isNotCopyable(downloadUrl);
    }

    /**
     * 网络视频经缓存代理播放，边播边缓存
     */
    public static String getPlayUrl(String videoUrl) {
        return MediaCacheManager.getProxyUrl(videoUrl);
    }
}
