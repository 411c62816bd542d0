/*
 * Contract through which a recording preview reports readiness and its periodic position.
 */
package com.gallavia.ksing.player;

import android.media.MediaPlayer;

/**
 * Playback events of a recording preview: ready, and the position every refresh (ms).
 */
public interface PlaybackCallback {

    /**
     * @param player the player, or null when the preview is not played by a MediaPlayer
     */
    void onPrepared(MediaPlayer player);

    /**
     * Position in milliseconds, reported on every refresh.
     */
    void onProgress(int positionMs);
}
