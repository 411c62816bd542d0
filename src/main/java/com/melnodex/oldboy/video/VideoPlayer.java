/*
 * Operations a screen calls on a player view; onPlayComplete is also what PlayerEventForwarder
 * calls on SimpleYoukuPlayer when playback finishes.
 */
package com.melnodex.oldboy.video;

import android.view.View;

/**
 * A player view that a screen drives (SimpleYoukuPlayer): playback, full screen and its view.
 */
public interface VideoPlayer {
    View getVideoView();

    int getDuration();

    int getPlayProgress();

    boolean isPlaying();

    boolean isFullScreen();

    void enterFullScreen();

    void exitFullScreen();

    boolean seekTo(int position);

    void togglePlayPause();

    void replay();

    void stop();

    void onPlayComplete();
}
