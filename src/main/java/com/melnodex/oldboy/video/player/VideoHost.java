package com.melnodex.oldboy.video.player;

import com.melnodex.oldboy.data.type.SourceType;

public interface VideoHost {
    void resume();

    void pause();

    void stop2();

    void seekToPosition(int position);

    boolean isPlaying();

    boolean hasNext();

    /**
     * Returns a VideoPlayerView for the given SourceType, with a callback of the type
     * VideoPlayerView.setVideoPlayerHost accepts.
     */
    VideoPlayerView createController(VideoCacheCallback callback, SourceType type);

    void loadAD();

    void setVolume(int volume);

    void reset();

    void next();

    void release();


    /** Pauses while playing, otherwise resumes. */
    default void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    default void togglePlayPause() {
        togglePlay();
    }
}
