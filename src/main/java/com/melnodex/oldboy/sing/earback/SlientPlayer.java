/*
 * Builds one static AudioTrack of zero bytes on the first play and loops it without end. Later
 * play calls restart that same track. release stops and frees it, so the next play builds a new
 * one.
 */
package com.melnodex.oldboy.sing.earback;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays silence in a loop so the output path stays open while the device plays the voice back.
 */
public class SlientPlayer {

    private static final int SAMPLE_RATE = 44100;

    private AudioTrack track;

    public boolean isPlaying() {
        return track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
    }

    public void play() {
        if (track == null) {
            // Size in bytes. When getMinBufferSize reports an error (zero or negative), it falls
            // back to one second of 16-bit mono: 44100 * 2 = 88200 bytes.
            int size = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (size <= 0) {
                size = SAMPLE_RATE * 2;
            }
            track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STATIC);
            track.write(new byte[size], 0, size);
            // Loop points count frames, and a 16-bit mono frame is two bytes, so size / 2 frames
            // covers the whole buffer. A loop count of -1 loops forever.
            track.setLoopPoints(0, size / 2, -1);
        }
        track.play();
    }

    public void release() {
        if (track != null) {
            try {
                // An IllegalStateException from stop is swallowed so that release still runs and
                // the field is still cleared.
                track.stop();
            } catch (IllegalStateException e) {
                // not playing
            }
            track.release();
            track = null;
        }
    }
}
