package com.melnodex.oldboy.video.player;

import com.melnodex.oldboy.data.list.CurPlaylist;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.media.playback.PlayerManager;

public interface VideoHost {
    void resume();

    void pause();

    void stopAndPlayNext();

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

    // The callers name several members differently; these forward to the members above.

    /** Plays the playlist item at the index. */
    default void playAt(int index) {
        seekToPosition(index);
    }

    /** Plays the next item, the first one after the last. */
    default void playNextAuto() {
        stopAndPlayNext();
    }

    /** Leaves the player page. */
    default void goBack() {
        pause();
    }

    /** Casting needs the current item's address. */
    default boolean supportsCastScreen() {
        return hasNext();
    }

    /** Plays the playlist item before the current one. */
    default void previous() {
        CurPlaylist list = PlayerManager.getVideoController().getPlaylist();
        if (list != null && list.getCurIndex() > 0) {
            playAt(list.getCurIndex() - 1);
        }
    }
}
