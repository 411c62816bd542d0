/*
 * Listener interface that PlayController notifies about the player's lifecycle: loading and start,
 * ready with duration, half-second position and status ticks, buffering, play state changes, stop,
 * release and errors.
 */
package com.melnodex.opera.player;

import com.melnodex.opera.data.MediaItem;

/**
 * Playback events of the audio player for the dance tune list. The item is the playing one when
 * it is a dance item (MediaItem), else null.
 */
public interface PlayerEngine {

    interface PlayStateListener {
        /**
         * Ticks pass buffered as 0 and total equal to duration.
         */
        void onStatus(MediaItem item, long position, long duration, long buffered, long total, boolean playing, boolean loading);

        void onError(boolean isError, int errorType, int what, int extra);

        void onReady();

        void onRelease();

        /**
         * From PlayController, bufferedTime carries the buffering percent and fullyBuffered is set
         * at 100.
         */
        void onBuffering(boolean fullyBuffered, long bufferedTime);

        void onLoading(boolean loading, long bufferedTime);

        void onDuration(boolean loading, long duration);

        void onPosition(boolean loading, long position);

        void onPlayStart(boolean fromStart, MediaItem item);

        void onPlayStop(boolean fromStart, MediaItem item);

        void onStopped(boolean forceStop);

        void onPlayStateChanged(boolean playing);
    }
}
