/*
 * The contract the play screen's controller uses to drive a player view: layout hints for full
 * screen and small window, play state, replay, seeking and progress, with every time in
 * milliseconds.
 */
package com.melnodex.opera.ui.widget.video;

import android.view.View;

/**
 * A video player view of the play screen (the app's own MV player or the Youku player) as the
 * controller drives it.
 */
public interface IVideoPlayer {
    View getVideoView();

    boolean isFullScreenEnabled();

    boolean isSmallWindowEnabled();

    int getOriTopMargin();

    int getOriLeftMargin();

    void togglePlayPause();

    boolean isPlaying();

    void stopPlayback();

    void replay();

    void replayVideo();

    /** In milliseconds. */
    int getDuration();

    boolean seekTo(int msec);

    /** The position, in milliseconds. */
    int getPlayProgress();
}
