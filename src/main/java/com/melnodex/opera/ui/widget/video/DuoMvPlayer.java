/*
 * Wraps a full-size system VideoView and drives it for the play screen. startVideo takes the
 * current item from PlayerManager and registers this view with the hosting context's controller
 * when that context is a VideoPlayListener. It then picks a source in this order: the local MP4
 * uri, the library path, the item's playUrl, its url. The VideoView listeners set up in the
 * constructor report back through that controller: duration and PLAYING once prepared, COMPLETED
 * plus a move to the next item at the end, and errors as what/extra codes. pausedPosition links
 * pauseVideo to resumeVideo and is cleared whenever a new video starts.
 */
package com.melnodex.opera.ui.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.opera.data.DownloadTask;
import com.melnodex.opera.data.PlayerType;
import com.melnodex.opera.media.MediaProvider;
import com.melnodex.opera.media.player.PlayerManager;

/**
 * The app's own video player (MV player): plays the playlist's current video with the system
 * VideoView, from the downloaded file when there is one, else from the library file or the url.
 * It reports to the screen's controller.
 */
public class DuoMvPlayer extends RelativeLayout implements IVideoPlayer {

    private final VideoView videoView;
    private PlayerController controller;
    /**
     * Position in milliseconds saved by pauseVideo; -1 means there is nothing to resume, so
     * resumeVideo does nothing.
     */
    private int pausedPosition = -1;

    public DuoMvPlayer(Context context) {
        this(context, null);
    }

    public DuoMvPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new VideoView(context);
        // Matches the parent and is centered, so the video area fills this layout.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(videoView, params);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // controller stays null until startVideo registers with a VideoPlayListener
                // context, so events before that, or in a host that is not one, are dropped.
                if (controller != null) {
                    controller.setDuration(videoView.getDuration());
                    controller.setPlayState(PlayState.PLAYING);
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (controller != null) {
                    controller.setPlayState(PlayState.COMPLETED);
                    // Passes true, so the end of each video leads on to the next item.
                    controller.handleCompletion(true);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (controller != null) {
                    controller.onError(what, extra);
                }
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls the completion listener.
                return true;
            }
        });
    }

    /** Plays the playlist's current video from the start. */
    public void startVideo() {
        DownloadTask task = PlayerManager.getInstance().getCurrentItem();
        // With no current item there is nothing to play, and the view stays as it was.
        if (task == null) {
            return;
        }
        if (getContext() instanceof VideoPlayListener) {
            // This runs again on every start, and the returned controller replaces any earlier
            // one.
            controller = ((VideoPlayListener) getContext()).registerPlayer(this, PlayerType.Melnodex);
            // An item with a null title shows its name instead.
            controller.setTitle(task.title != null ? task.title : task.name);
        }
        Uri uri = MediaProvider.getLocal().getUri(task, "MP4");
        if (uri == null) {
            String path = MediaProvider.getLibrary().getUrl(task, "MP4");
            // Example: with no library path and a null playUrl, task.url becomes the source.
            String url = path != null ? path : (task.playUrl != null ? task.playUrl : task.url);
            // The controller shows an error only when every source is null, and then nothing is
            // played.
            if (url == null) {
                if (controller != null) {
                    controller.showError();
                }
                return;
            }
            uri = Uri.parse(url);
        }
        // The saved position is cleared so that a later resumeVideo does not seek the new video to
        // the old one's position.
        pausedPosition = -1;
        videoView.setVideoURI(uri);
        // start right after setVideoURI is allowed; VideoView begins playback once preparation
        // ends, and onPrepared then reports PLAYING.
        videoView.start();
    }

    /** Pauses and remembers the position, for the screen going to the background. */
    public void pauseVideo() {
        // Only a playing video records a position, so a second pause keeps the first position, and
        // pausing a stopped video leaves resumeVideo idle.
        if (videoView.isPlaying()) {
            pausedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /** Goes on from where pauseVideo stopped; does nothing if it was not paused by it. */
    public void resumeVideo() {
        if (pausedPosition >= 0) {
            videoView.seekTo(pausedPosition);
            videoView.start();
            // Reset here so that a second resume without a new pause does nothing.
            pausedPosition = -1;
        }
    }

    /**
     * Unlike pauseVideo, this saves no position for resumeVideo.
     */
    public void pause() {
        videoView.pause();
    }

    public void stop() {
        videoView.stopPlayback();
    }

    @Override
    public View getVideoView() {
        // Returns this layout rather than the inner VideoView.
        return this;
    }

    @Override
    public boolean isFullScreenEnabled() {
        return true;
    }

    @Override
    public boolean isSmallWindowEnabled() {
        return false;
    }

    @Override
    public int getOriTopMargin() {
        return 0;
    }

    @Override
    public int getOriLeftMargin() {
        return 0;
    }

    @Override
    public void togglePlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public void stopPlayback() {
        videoView.stopPlayback();
    }

    @Override
    public void replay() {
        videoView.seekTo(0);
        videoView.start();
    }

    @Override
    public void replayVideo() {
        replay();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean seekTo(int msec) {
        videoView.seekTo(msec);
        // Always reports success; VideoView carries out the seek on its own.
        return true;
    }

    @Override
    public int getPlayProgress() {
        return videoView.getCurrentPosition();
    }
}
