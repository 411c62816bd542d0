/*
 * Links the audio preview player to the page. When the player is prepared, the fragment's seek bar
 * is reset. Each reported position, in ms, moves the shared lyric controller to that time.
 */
package com.melnodex.oldboy.sing;

import android.media.MediaPlayer;

import com.gallavia.ksing.player.PlaybackCallback;
import com.melnodex.oldboy.sing.lyric.LyricController;

/**
 * Audio post-production preview: when it is ready the seek bar starts over; each progress moves
 * the lyrics to the playback time.
 */
class RecordPlaybackCallback implements PlaybackCallback {

    private final RecordMakeFragment fragment;

    RecordPlaybackCallback(RecordMakeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        fragment.resetSeekBar();
    }

    @Override
    public void onProgress(int positionMs) {
        // The lyric controller is a single shared instance, so this moves whichever lyrics it
        // currently holds.
        LyricController.getInstance().updateByTime(positionMs);
    }
}
