package com.melnodex.oldboy.ui.widget.video;

/**
 * What a third-party player (DuoYoukuPlayer) reports to the controls its host gave it.
 */
public interface VideoPlayerController {

    /** The player could not play the requested video. */
    void onPlayError();
}
