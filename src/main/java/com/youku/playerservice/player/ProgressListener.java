/*
 * Two progress callbacks; which one fires is decided by the caller.
 */
package com.youku.playerservice.player;

/**
 * 播放进度定时回调.
 */
public interface ProgressListener {
    void onProgress();

    void onProgressHls();
}
