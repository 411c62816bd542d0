/*
 * Interface a VideoPlayerView controller calls on its player. The three defaults are built only
 * from isPlaying, togglePlay, onCastStart and onCastStop, so implementers supply just the abstract
 * methods.
 */
package com.melnodex.oldboy.video.player;

import android.view.View;

/**
 * The player side that a VideoPlayerView controller drives (DuoMvPlayer): playback, the video
 * view it lays out, its cache observer and casting.
 */
public interface VideoCacheCallback {
    View getVideoView();

    int getOriLeftMargin();

    int getOriTopMargin();

    int getDuration();

    int getPlayProgress();

    boolean canSeek();

    boolean isPlaying();

    boolean isThirdParty();

    boolean isAnimationSupported();

    void loadMvUrl(boolean forceLoad);

    void togglePlay();

    void pause();

    void replay();

    boolean seekTo(int msec);

    void stop();

    void release();

    void onPlayNext();

    void onFragmentPause();

    void onFragmentResume();

    void switchSurface(boolean left);

    void setVideoVisible(boolean visible);

    void attachCacheObserver();

    void detachCacheObserver();

    void onCastStart();

    void onCastStop();

    /** Plays again if paused. */
    default void resume() {
        // Toggles only when isPlaying is false, so calling resume during playback leaves it
        // playing.
        if (!isPlaying()) {
            togglePlay();
        }
    }

    /** Same as onCastStart: the local player pauses while casting. */
    default void pauseForCast() {
        onCastStart();
    }

    /** Same as onCastStop. */
    default void resumeFromCast() {
        onCastStop();
    }
}
