/*
 * Owns one MediaSessionCompat, made active in the constructor, whose play and pause buttons go to
 * whichever player PlayerManager says is in use. Nothing here refreshes the session on its own.
 * updateMetadata and updatePlaybackState read the player at the moment they are called, and
 * getSessionToken hands out the session's token.
 */
package com.melnodex.oldboy.utils;

import android.content.Context;
import android.os.Handler;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.media.playback.VideoPlayer;

/**
 * The media session behind the playback notification: it carries the current item's title and
 * the playing or paused state of the player in use (PlayerManager's play type).
 */
public class MediaSessionHelper {

    private final MediaSessionCompat session;

    public MediaSessionHelper(Context context, Handler handler) {
        session = new MediaSessionCompat(context, "MediaSessionHelper");
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The callbacks run on the given handler's thread. player() is looked up on each press, so
        // a switch between video and audio play type is followed.
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlay() {
                player().resume();
            }

            @Override
            public void onPause() {
                player().pause();
            }
        }, handler);
        session.setActive(true);
    }

    private VideoPlayer player() {
        // Any play type other than MEDIA_VIDEO counts as audio.
        return PlayerManager.getPlayType() == PlayerManager.MEDIA_VIDEO
                ? PlayerManager.getVideoPlayer() : PlayerManager.getAudioPlayer();
    }

    public MediaSessionCompat.Token getSessionToken() {
        return session.getSessionToken();
    }

    public void updateMetadata() {
        // With no current item the title is empty text rather than null.
        CommonBean bean = player().getCurrentBean();
        session.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, bean == null ? "" : bean.mName)
                .build());
    }

    public void updatePlaybackState() {
        int state = player().isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        // The position stays unknown and the speed 1, so the session carries only playing or
        // paused. The actions offer play, pause and the toggle.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY
                        | PlaybackStateCompat.ACTION_PAUSE)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1f)
                .build());
    }
}
