/*
 * Passes media duration and frame lookups straight to VideoUtil and adds no checks of its own, so
 * results and failures are whatever VideoUtil gives for the path.
 */
package com.melnodex.common.util;

import android.graphics.Bitmap;

/**
 * 媒体文件的时长与画面，做法同VideoUtil
 */
public class MediaUtil {

    public static long getDuration(String path) {
        return VideoUtil.getVideoDuration(path);
    }

    /**
     * 视频的一帧画面，长边不超过maxSize
     */
    public static Bitmap getFrame(String path, int maxSize) {
        return VideoUtil.getVideoThumbnail(path, maxSize);
    }
}
