/*
 * A process-wide singleton wrapping one SystemVideoPlayer. Its public methods forward straight to
 * that player, and the listener set in the constructor translates the player's callbacks into
 * calls on the registered PlayerListener. init hands the player its context, which the wrapper
 * gives it nowhere else. A start that is pending when preparation is reported is carried out
 * before the listener hears onPrepared.
 */
package com.melnodex.oldboy.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

/**
 * The one player of the MV views: a SystemVideoPlayer whose events are handed on as
 * MediaPlayerBase.PlayerListener calls (SystemVideoPlayer reports preparation through
 * onCompletion, any state change through onStarted and the end through onStopped).
 */
public class MvMediaPlayer extends MediaPlayerBase {

    /**
     * Created lazily under the class lock in getInstance and never cleared, so every view shares
     * the same player and the same listener slot.
     */
    private static MvMediaPlayer instance;

    /**
     * The field is final and the singleton is kept, so this same SystemVideoPlayer outlives every
     * release call.
     */
    private final SystemVideoPlayer player = SystemVideoPlayer.create();

    public static synchronized MvMediaPlayer getInstance() {
        if (instance == null) {
            instance = new MvMediaPlayer();
        }
        return instance;
    }

    private MvMediaPlayer() {
        player.setListener(new BaseVideoPlayer.VideoPlayerListener() {
            @Override
            public void onStarted(BaseVideoPlayer p) {
                // Only a change that lands in STATE_PLAYING is passed on, so pauses and other
                // state changes never reach the PlayerListener.
                if (p.getState() == BaseVideoPlayer.STATE_PLAYING && playerListener != null) {
                    playerListener.onStarted(MvMediaPlayer.this);
                }
            }

            @Override
            public void onVideoSizeChanged(BaseVideoPlayer p, int width, int height) {
            }

            @Override
            public void onPrepared(BaseVideoPlayer p) {
                // a seek finished: the seek listener set through setSeekCompleteListener hears it
            }

            @Override
            public void onCompletion(BaseVideoPlayer p) {
                // prepared: a start asked for before now is carried out
                if (player.getTargetState() == BaseVideoPlayer.STATE_PLAYING) {
                    // Starting here when the target state is STATE_PLAYING happens before
                    // onPrepared is passed on, so the listener already finds the player started.
                    player.start();
                }
                if (playerListener != null) {
                    playerListener.onPrepared(MvMediaPlayer.this);
                }
            }

            @Override
            public boolean onError(BaseVideoPlayer p, int what, int extra) {
                // Without a listener the error counts as unhandled, and false goes back to
                // SystemVideoPlayer.
                return playerListener != null && playerListener.onError(MvMediaPlayer.this, what, extra);
            }

            @Override
            public void onStopped(BaseVideoPlayer p) {
                if (playerListener != null) {
                    playerListener.onCompletion(MvMediaPlayer.this);
                }
            }
        });
    }

    public void init(Context context) {
        player.setContext(context);
    }

    public void setSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener);
    }

    public void setVideoUri(Uri uri) {
        player.setVideoUri(uri);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void start() {
        player.start();
    }

    public void resumePlay() {
        // This is the same call as start; both names exist for callers and do the same thing.
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void seekTo(int msec) {
        player.seekTo(msec);
    }

    /** Stops the current video and frees its MediaPlayer. */
    public void stopPlayback() {
        // stopPlayback and release behave identically here, since both end in player.release.
        player.release();
    }

    public void release() {
        player.release();
    }

    public int getBufferPercentage() {
        return player.getBufferPercentage();
    }

    @Override
    public int getState() {
        return player.getState();
    }

    @Override
    public int getDuration() {
        return player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }
}
