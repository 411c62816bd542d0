/*
 * Extends VideoPlayerController, so the same controls also take onPlayError from players that know
 * only that interface. getPlayer returns the player bound with setPlayer. DuoMvPlayer's listeners
 * report to it through setPlayState, setDuration and setProgress, and they skip these calls when
 * no controller is attached.
 */
package com.melnodex.oldboy.ui.widget.video;

import android.view.View;

import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.video.player.VideoPlayer;

/**
 * The controls over the play screen's video (title, play/pause, progress, loading and error
 * views, the ad before an item) for the player currently in use.
 */
public interface PlayerController extends VideoPlayerController {

    View getView();

    void setPlayer(VideoPlayer player);

    VideoPlayer getPlayer();

    void setPlayState(PlayState state);

    void setTitle(String title);

    /** In milliseconds. */
    void setDuration(int duration);

    /** The position, in milliseconds. */
    void setProgress(int progress);

    /**
     * Takes position and duration in one call, where setProgress and setDuration each take one
     * value.
     */
    void updateProgress(int position, int duration);

    /** True while the user drags the progress bar. */
    boolean isSeeking();

    void setVisible(boolean visible);

    void setPlaylist(CommonBeanList list);

    /** True while the ad before an item is shown; the item waits for it. */
    boolean isAdMode();

    void setAdMode(boolean adMode);

    /** Shows the ad for params' item (the current one when null); preload starts the video ad. */
    void loadAd(boolean preload, PlayerParams params);

    void pause();

    void onPlayerPaused();

    void onPlayerResumed();

    void onPlayerReset();

    void reset();

    void onDestroy();
}
