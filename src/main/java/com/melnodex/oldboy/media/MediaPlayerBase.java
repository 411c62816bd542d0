/*
 * Abstract base that holds the one listener a subclass reports to, and declares the state queries
 * the views poll.
 */
package com.melnodex.oldboy.media;

/**
 * A media player as the MV views drive it: its state follows BaseVideoPlayer's STATE_ values and
 * its events go to one PlayerListener.
 */
public abstract class MediaPlayerBase {

    /**
     * A second setPlayerListener replaces the first, so there is never more than one.
     * MvMediaPlayer checks it for null before every call.
     */
    protected PlayerListener playerListener;

    public void setPlayerListener(PlayerListener listener) {
        this.playerListener = listener;
    }

    public abstract int getState();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public abstract boolean isPlaying();

    public interface PlayerListener {
        void onPrepared(MediaPlayerBase mp);

        void onStarted(MediaPlayerBase mp);

        void onCompletion(MediaPlayerBase mp);

        /**
         * In MvMediaPlayer this result is handed back as the return value of SystemVideoPlayer's
         * onError.
         */
        boolean onError(MediaPlayerBase mp, int what, int extra);
    }
}
