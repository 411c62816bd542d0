/*
 * Lets player code drive a button's look through show calls and progress updates without knowing
 * the view class.
 */
package com.melnodex.opera.ui.widget.audio;

/**
 * A view that shows the state of a play button: loading, playing, paused, stopped or failed, and
 * the progress of the item.
 */
public interface PlayStateView {
    void showLoading();

    void showPlay();

    void showPause();

    void showStop();

    void showError();

    void setProgress(long progress);

    void setDuration(long duration);

    void reset();
}
