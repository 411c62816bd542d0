package com.melnodex.oldboy.media;

import android.content.Context;
import android.media.AudioManager;

import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.App;

/**
 * Process-wide holder for music-stream volume. It is built eagerly when the class loads, so
 * App.getContext() must already be ready then.
 */
public class VolumeController {
    private int maxVolume;
    private int currentVolume;

    private static VolumeController instance = new VolumeController();
    private AudioManager audioManager;
    private int savedVolume;

    public static VolumeController getInstance() {
        return instance;
    }

    private VolumeController() {
        audioManager = (AudioManager) App.getContext().getSystemService(
                Context.AUDIO_SERVICE);
        // The stream maximum. A stream maximum of 15 gives 15, and setVolume accepts
        // values up to that number.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }


    /**
     * Gets the maximum possible volume.
     *
     * @return maximum volume
     */
    public int getMaxVolume() {
        return maxVolume;
    }

    /**
     * Gets the current volume.
     *
     * @return current volume
     */
    public int getVolume() {
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return 0;
    }

    /**
     * Determines whether this feature is currently muted or not.
     *
     * @return <code>true</code> if this feature is muted.
     */
    public boolean isMuted() {
        return audioManager != null
                && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * Controls the mute state on this feature.
     *
     * @param muted <code>true</code> if the feature should be muted.
     */
    public void setMuted(boolean muted) {
        if (audioManager == null) {
            return;
        }
        // Returns early when already in the requested state, which also stops a second mute from
        // overwriting savedVolume.
        if (muted == isMuted()) {
            return;
        }

        if (muted) {
            savedVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            // savedVolume is 0 unless a mute through this object stored it first; the stream then
            // comes back at its lowest audible step, 1.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    savedVolume > 0 ? savedVolume : 1, 0);
        }
    }

    /**
     * Sets the volume of the audio player. This should be an integer between 0
     * and getMaxVolume.
     *
     * @param volume the volume to use.
     */
    public void setVolume(int volume) {
        if (volume < 0) {
            return;
        }

        if (volume > maxVolume) {
            return;
        }

        // currentVolume only tracks values set here, so a request equal to the last one is skipped
        // even if the stream changed elsewhere.
        if (currentVolume == volume) {
            return;
        }

        if (audioManager == null) {
            return;
        }

        AppLog.log("volume", "player service:" + volume);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        currentVolume = volume;
    }

}
