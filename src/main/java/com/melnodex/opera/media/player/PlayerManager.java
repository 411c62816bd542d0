/*
 * Keeps the video playlist in one shared manager: play stores a new Playlist and starts the video
 * screen, which then reads the list and its current item back through getPlaylist and
 * getCurrentItem. Audio calls pass through to PlayController, which keeps its own list and index
 * apart from this one.
 */
package com.melnodex.opera.media.player;

import android.content.Context;
import android.content.Intent;

import com.melnodex.oldboy.App;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.Playlist;
import com.melnodex.opera.player.control.PlayController;
import com.melnodex.opera.ui.view.VideoPlayV2Activity;

import java.util.List;

/**
 * Opera's video playlist: play opens the video screen on an item of a list, which then moves
 * through the list. The audio player is reached here too.
 */
public class PlayerManager {

    private static final PlayerManager INSTANCE = new PlayerManager();

    /**
     * Replaced on every play and never cleared, so it is null only until the first play.
     */
    private Playlist playlist;

    public static PlayerManager getInstance() {
        return INSTANCE;
    }

    /** The video player (this manager). */
    public static PlayerManager getVideoPlayer() {
        return INSTANCE;
    }

    public static PlayController getAudioPlayer() {
        return PlayController.getInstance();
    }

    /** Marks which item of the audio list plays; -1 for none. */
    public static void setPlayingIndex(int index) {
        // Only moves the audio player's index; nothing starts or stops playing.
        PlayController.getInstance().setCurrentIndex(index);
    }

    /** Plays video index of the list from folder on the video screen. */
    public void play(DownloadTask folder, List<? extends DownloadTask> list, int index) {
        playlist = new Playlist(folder, list, index);
        Context context = App.getInstance();
        Intent intent = new Intent(context, VideoPlayV2Activity.class);
        // The context is App's instance, not an activity, and Android requires this flag to start
        // an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Null before anything was played. */
    public Playlist getPlaylist() {
        return playlist;
    }

    /** The video playing, null without a list. */
    public DownloadTask getCurrentItem() {
        return playlist == null ? null : playlist.getCurrent();
    }

    public void setCurrentIndex(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
    }
}
