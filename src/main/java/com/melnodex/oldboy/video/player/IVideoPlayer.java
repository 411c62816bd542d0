/*
 * Interface the play activities call on a Youku player; togglePlay exists so that callers using
 * that name reach togglePlayPause.
 */
package com.melnodex.oldboy.video.player;

import android.view.View;

/**
 * A third-party video player (the Youku players) as the play activities drive it: playback state
 * and position, and the view the controller lays out.
 */
public interface IVideoPlayer {
    View getVideoView();

    int getOriLeftMargin();

    int getOriTopMargin();

    int getDuration();

    int getPlayProgress();

    boolean isPlaying();

    boolean seekTo(int msec);

    void replayVideo();

    void togglePlayPause();

    /**
     * Implementations need to supply only togglePlayPause.
     */
    default void togglePlay() {
        togglePlayPause();
    }
}
