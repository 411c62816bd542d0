/*
 * Listener interface that PlayController notifies with the DownloadTask items of its list: start
 * with the previous and new index, end, error, duration, a position and progress tick every half
 * second, pause, resume and buffering percent.
 */
package com.melnodex.opera.player;

import com.melnodex.opera.data.DownloadTask;

/**
 * Playback events of the audio player for screens that list downloaded items.
 */
public interface PlaybackCallback {

    /**
     * From PlayController the leading boolean is true, except in onPaused and onResumed, which get
     * false.
     */
    interface Listener {
        void onPlayStart(boolean playOrPause, int curIndex, int newIndex, int modeId);

        void onPlayEnd(boolean playOrPause, DownloadTask item);

        void onPlayError(boolean playOrPause, DownloadTask item);

        void onPositionChanged(boolean playOrPause, long progress);

        void onDurationReady(boolean playOrPause, long time);

        void onProgressUpdate(DownloadTask item, long duration, long currentPosition,
                              long bufferedDuration, long bufferedPosition, boolean slidePlay, boolean playing);

        void onPaused(boolean playForSlide);

        void onResumed(boolean playForSlide);

        void onConnected();

        void onDisconnected();

        void onSeekTo(boolean playOrPause, long time);

        void onBufferingUpdate(boolean playOrPause, long time);
    }
}
