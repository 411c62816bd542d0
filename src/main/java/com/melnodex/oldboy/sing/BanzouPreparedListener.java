/*
 * Sets the recording fragment's shared sourceLoaded flag when its accompaniment player reports
 * prepared; the player itself is not touched.
 */
package com.melnodex.oldboy.sing;

import android.media.MediaPlayer;

/**
 * The accompaniment of the recording page is ready to play: the song source counts as loaded.
 */
class BanzouPreparedListener implements MediaPlayer.OnPreparedListener {

    private final RecordVideoFragment fragment;

    BanzouPreparedListener(RecordVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        fragment.sourceLoaded = true;
    }
}
