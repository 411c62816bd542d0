/*
 * Contract through which a VideoPlayer reports its readiness, playback position and end.
 */
package com.gallavia.ksing.player;

import com.gallavia.ksing.view.VideoPlayer;

/**
 * Events of a VideoPlayer. The player may be null when a caller drives the listener by hand.
 */
public interface PlayerListener {

    void onPrepared(VideoPlayer player);

    void onProgress(VideoPlayer player, int positionMs);

    void onCompletion(VideoPlayer player);
}
