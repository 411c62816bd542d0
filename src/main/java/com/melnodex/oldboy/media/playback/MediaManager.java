package com.melnodex.oldboy.media.playback;

import android.content.Context;
import android.media.AudioManager;

/**
 * Volume helper that must be set up with init(). Before that, every call does nothing or returns
 * 0.
 */
public class MediaManager {

    private int maxVolume;
    private int currentVolume;

    private static MediaManager instance = new MediaManager();
    private AudioManager audioManager;
    private int savedVolume;

    public static MediaManager getInstance() {
        return instance;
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

    public void init(Context context) {
        audioManager = (AudioManager) context.getSystemService(
                Context.AUDIO_SERVICE);
        // The stream maximum as reported, with no offset, so setVolume accepts 0 up to this value.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Seeds the cache from the stream, so a first setVolume with the current level is skipped.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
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
        if (muted == isMuted()) {
            return;
        }

        if (muted) {
            savedVolume = audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        } else {
            // savedVolume is 0 unless a mute through this object stored it first.
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    savedVolume, 0);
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

        // Only tracks values set here; changes made elsewhere are not seen.
        if (currentVolume == volume) {
            return;
        }

        if (audioManager == null) {
            return;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        currentVolume = volume;
    }


    /** Music is muted while the voice input records, and comes back after. */
    public void setVoiceRecording(boolean recording) {
        setMuted(recording);
    }
}
