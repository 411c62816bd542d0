/*
 * Receives low-level events from a BaseVideoPlayer: prepare, start, pause, release, size and
 * full-screen changes, and time updates. onPlayerError gets the what and extra codes and returns a
 * boolean.
 */
package com.melnodex.oldboy.video.player;

import com.melnodex.oldboy.media.BaseVideoPlayer;

/**
 * 接收视频播放器底层事件的接口。
 */
public interface PlayerEventListener {
    void onPlayerPrepared(BaseVideoPlayer player);

    boolean onPlayerError(BaseVideoPlayer player, int what, int extra);

    void onFullScreenChanged(boolean fullScreen);

    void onPlayerStart(BaseVideoPlayer player);

    void onPlayerSizeChanged(BaseVideoPlayer player, int width, int height);

    void onPlayerPause(BaseVideoPlayer player);

    void onPlayerRelease(BaseVideoPlayer player);

    void onPlayerTimeUpdate(long current, long duration);
}
