/*
 * Static switch between the audio and video controllers. The last media type set decides which
 * controller getInstance and its many alias getters return. Index and rid selection then act on
 * that controller's playlist.
 */
package com.melnodex.oldboy.media.playback;

import com.melnodex.oldboy.data.list.CurPlaylist;

public class PlayerManager {
    public final static int MEDIA_AUDIO = 0;
    public final static int MEDIA_VIDEO = 1;
    /**
     * The controllers' play methods write this: the audio playList sets MEDIA_AUDIO and the video
     * playVideoList sets MEDIA_VIDEO.
     */
    private static int mediaType = -1;

    /**
     * Each call asks AudioPlaybackController.getInstance again, so before the service is ready it
     * gets a new controller with no player.
     */
    public static VideoPlayer getAudioController() {
        return AudioPlaybackController.getInstance();
    }

    public static VideoPlayer getVideoController() {
        return PlaylistManager.getInstance();
    }

    public static int getMediaType() {
        return mediaType;
    }

    public static void setMediaType(int mediaType) {
        PlayerManager.mediaType = mediaType;
    }

    /** The controller of the current media type; the video one until audio has been played. */
    public static VideoPlayer getInstance() {
        return mediaType == MEDIA_AUDIO ? getAudioController() : getVideoController();
    }

    public static VideoPlayer getPlayer() {
        return getInstance();
    }

    public static VideoPlayer getController() {
        return getInstance();
    }

    public static int getPlayType() {
        return mediaType;
    }

    public static VideoPlayer getVideoPlayer() {
        return getVideoController();
    }

    public static VideoPlayer getVideo() {
        return getVideoController();
    }

    public static VideoPlayer video() {
        return getVideoController();
    }

    public static VideoPlayer getAudioPlayer() {
        return getAudioController();
    }

    public static VideoPlayer getAudio() {
        return getAudioController();
    }

    public static VideoPlayer audio() {
        return getAudioController();
    }

    /** Selects the current controller's list entry; a negative index selects nothing. */
    public static void setCurrentIndex(int index) {
        getInstance().setIndex(index);
    }

    public static void setSelectedIndex(int index) {
        setCurrentIndex(index);
    }

    /** Selects the current list's entry with that rid; an unknown or negative rid selects nothing. */
    public static void setCurrentRid(int rid) {
        // Searches only the playlist of the controller chosen by the current media type.
        CurPlaylist list = getInstance().getPlaylist();
        if (list == null || rid < 0) {
            return;
        }
        // This is a linear scan in which the first entry with that rid wins. For example, with
        // rids 5, 9, 9, rid 9 selects index 1.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).mRid == rid) {
                list.setCurIndex(i);
                return;
            }
        }
    }
}
