/*
 * The channel between a player and the on-screen controls. The player pushes duration, play state,
 * progress, buffering, completion and errors, and the screen drives the controls through onResume,
 * onPause, reset and release.
 */
package com.melnodex.opera.ui.widget.video;

import android.view.View;

import com.melnodex.core.data.ProgressInfo;
import com.melnodex.oldboy.media.data.PlayState;

/**
 * The controls over the video (play/pause, progress, title, errors) for the player in use.
 */
public interface PlayerController {

    View getView();

    void setPlayer(IVideoPlayer player);

    IVideoPlayer getPlayer();

    void setPlayState(PlayState state);

    void setMelnodexMode(boolean melnodex);

    void setTitle(String title);

    /** In milliseconds. */
    void setDuration(int duration);

    /** Null clears the progress. */
    void setProgress(ProgressInfo progress);

    void updateProgress(int position, int duration);

    void updatePosition(int percent);

    void updateBuffering(int percent);

    void updateAdCount(int count);

    void onSeekComplete();

    /** The item ended; autoNext plays the next one. */
    void handleCompletion(boolean autoNext);

    void showError();

    /**
     * what and extra are passed on as the player reported them; DuoMvPlayer forwards the
     * MediaPlayer error codes unchanged.
     */
    void onError(int what, int extra);

    void onPaused();

    void onResume();

    void onPause();

    void reset();

    void release();
}
