/*
 * Implemented by the play screen and called by its players and controller. registerPlayer is where
 * a player gets the controller it reports to. The other methods move through the playlist, reload
 * the current item, reset, clean up or leave the screen.
 */
package com.melnodex.oldboy.ui.widget.video;

import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.video.player.VideoPlayer;

/**
 * The play screen as its players and controller reach it: moving through the playlist, reloading,
 * leaving, and the controller a player reports to.
 */
public interface PlayerCallback {

    /** Remembers the player for its source and returns the screen's controller. */
    PlayerController registerPlayer(VideoPlayer player, SourceType sourceType);

    void reloadCurrent();

    void playIndex(int index);

    void next();

    void playPrevious();

    /** Next item, from the first again after the last. */
    void playNextCircular();

    @Deprecated
    void onDeprecatedIndex(int index);

    void onPlayerReset();

    /** True when the current item has a melnodex address (mDUrl). */
    boolean hasNoLocalFile();

    void exitActivity();

    void onCleanup();

    boolean isPlaying();

    void loadAD();
}
