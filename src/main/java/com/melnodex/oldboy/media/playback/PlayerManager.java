package com.melnodex.oldboy.media.playback;

public class PlayerManager {
    public final static int MEDIA_AUDIO = 0;
    public final static int MEDIA_VIDEO = 1;
    /**
     * Stays -1 until a controller sets MEDIA_AUDIO or MEDIA_VIDEO on starting a list.
     */
    private static int mediaType = -1;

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
}
