/*
 * Implemented by the play screen's context. A player finds it by checking its own Context, as
 * DuoMvPlayer does, and registers to get the controller it reports to.
 */
package com.melnodex.opera.ui.widget.video;

import com.melnodex.opera.data.PlayerType;

/**
 * The play screen as its players and controller reach it: moving through the list, pausing,
 * leaving, and the controller a player reports to.
 */
public interface VideoPlayListener {

    /** Remembers the player for its type and returns the screen's controller. */
    PlayerController registerPlayer(IVideoPlayer player, PlayerType type);

    void onExit();

    void playNext();

    /** Next item, from the first again after the last. */
    void playNextLooped();

    void playPrevious();

    void playIndex(int index);

    boolean isPlaying();

    void pausePlayback();

    void retryCurrent();

    void onPositionChanged(int position);

    void showMenu();

    void resetControllerView();
}
