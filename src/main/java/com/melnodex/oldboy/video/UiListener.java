/*
 * Playback events a player view reports to its host screen; PlayerEventForwarder sends
 * onStartVideo on real start and onProgress on each position change.
 */
package com.melnodex.oldboy.video;

/**
 * What a player view (DuoVideoStd, SimpleYoukuPlayer) tells the screen that hosts it about
 * playback.
 */
public interface UiListener {
    void onStartVideo();

    void onStateChanged();

    void onStateUpdated();

    void onProgress(int progress);

    void onAutoComplete();

    void onPlayComplete();
}
