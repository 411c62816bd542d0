/*
 * Contract shared by the circular play widget and its ring view: playback state, progress and
 * duration in one shared unit, and loading and error display.
 */
package com.melnodex.oldboy.ui.widget.audio;

public interface AudioPlayer2 {
    void showLoading();
    void play();
    void reset();
    void pause();
    void stop();
    /**
     * 设置进度
     */
    void setProgress(long progress);

    /**
     * 获取进度
     */
    long getProgress();

    /**
     * 设置总时长
     */
    void setDuration(long duration);

    /**
     * 错误时的处理
     */
    void showError();
}
