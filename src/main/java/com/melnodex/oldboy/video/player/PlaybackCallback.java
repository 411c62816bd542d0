/*
 * Declares the callbacks a playback owner receives: lock changes, start, pause, stop, resume,
 * completion and progress.
 */
package com.melnodex.oldboy.video.player;

/**
 * 播放回调。
 */
public interface PlaybackCallback {

    void onLockChanged(boolean isLocked);

    void onPlayStart();

    void onPlayPause();

    void onPlayStop();

    void onPlayResume();

    void onComplete();

    void onProgress(int progress);
}
