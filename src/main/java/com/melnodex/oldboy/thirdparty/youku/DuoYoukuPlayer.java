/*
 * Wraps a YoukuPlayer inside this RelativeLayout and exposes it through the app's IVideoPlayer
 * interface. Until init runs, youkuPlayer is null and the guarded methods do nothing or return
 * defaults. init gets a controller from the host activity, creates the player with this view as
 * its display, and adds the listener built in the constructor, which is handed this instance. Most
 * player calls catch every exception and only print it. No method in this class sets playing to
 * true or writes duration; the play methods only reset playing to false.
 */
package com.melnodex.oldboy.thirdparty.youku;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.type.SourceType;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.video.player.IVideoPlayer;
import com.melnodex.oldboy.ui.widget.video.VideoControllerHost;
import com.melnodex.oldboy.ui.widget.video.VideoPlayerController;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.YoukuPlayer;

public class DuoYoukuPlayer extends RelativeLayout implements IVideoPlayer {
    static final String logTag = "DuoYoukuPlayer";
    /**
     * Controller made by the host in init; told of failed play calls through onPlayError.
     */
    VideoPlayerController playerListenerHolder;
    YoukuPlayer youkuPlayer;
    /**
     * Last id or path passed to a play method; starts empty.
     */
    String currentUrl = "";
    /**
     * Read only by getDuration, which casts it to int.
     */
    long duration = 0L;
    /**
     * togglePlayPause uses this cached flag to choose between pause and start.
     */
    boolean playing = false;

    /**
     * Built once per instance so the same object can be added in init and later removed.
     */
    private PlayerListener playerListener;

    /**
     * Each constructor only builds the listener; the player itself is not created until init.
     */
    public DuoYoukuPlayer(Context context) {
        super(context);
        playerListener = new YoukuPlayerListener(this);
    }

    public DuoYoukuPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerListener = new YoukuPlayerListener(this);
    }

    public DuoYoukuPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        playerListener = new YoukuPlayerListener(this);
    }

    /**
     * Removes the listener added by registerPlayerListener; does nothing before init.
     */
    private void unregisterPlayerListener() {
        if (youkuPlayer != null) {
            try {
                youkuPlayer.removePlayerListener(playerListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void registerPlayerListener() {
        if (youkuPlayer != null) {
            try {
                youkuPlayer.addPlayerListener(playerListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 播放器接口实现
     */
    /*----------------------------------------------------*/

    public void onPlayerReady() {
    }

    public void onPlayerDetached() {
    }

    /**
     * Controls are always visible by default and the view is never locked.
     */
    public boolean isControlVisibleByDefault() {
        return true;
    }

    public boolean isLocked() {
        return false;
    }

    /**
     * Fullscreen changes go to the player; errors are printed and swallowed.
     */
    public void enterFullScreen() {
        if (youkuPlayer != null) {
            try {
                youkuPlayer.setFullScreen(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void exitFullScreen() {
        if (youkuPlayer != null) {
            try {
                youkuPlayer.setFullScreen(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void replayVideo() {
        if (youkuPlayer != null) {
            try {
                // release and replay share one try block, so if release throws, replay is skipped.
                youkuPlayer.release();
                youkuPlayer.replay();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View getVideoView() {
        // The playback view is this layout itself, since init makes it the player's display
        // container.
        return this;
    }

    public boolean isFullScreen() {
        return youkuPlayer != null && youkuPlayer.isFullScreen();
    }

    @Override
    public void togglePlayPause() {
        if (youkuPlayer != null) {
            try {
                // Decides by the cached flag, not the player's own state: with playing false it
                // calls start, otherwise pause.
                if (playing) {
                    youkuPlayer.pause();
                } else {
                    youkuPlayer.start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getDuration() {
        return (int) duration;
    }

    @Override
    public int getPlayProgress() {
        // Read live from the player, unlike getDuration, which returns the cached field; 0 before
        // init.
        return (youkuPlayer == null) ? 0 : youkuPlayer.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        // True only after init and while the cached flag is set.
        return youkuPlayer != null && playing;
    }

    /**
     * Origin margins are fixed at zero.
     */
    @Override
    public int getOriLeftMargin() {
        return 0;
    }

    @Override
    public int getOriTopMargin() {
        return 0;
    }

    /*----------------------------------------------------*/

    public void init(Activity host) {
        // The host must implement VideoControllerHost or the cast throws ClassCastException; since
        // this runs first, a failed cast leaves youkuPlayer null.
        this.playerListenerHolder = ((VideoControllerHost) host).createPlayerController(this, SourceType.Youku);
        this.youkuPlayer = new YoukuPlayer(host);
        youkuPlayer.setDisplayContainer(this); // DuoYoukuPlayer继承自RelativeLayout
        // Unlike the other player calls, these in init are not wrapped in try/catch, so their
        // exceptions reach the caller.
        youkuPlayer.onCreate();
        registerPlayerListener();
    }

    /**
     * Each lifecycle method forwards to the matching player call; none clears youkuPlayer, so the
     * null checks still pass after destroyPlayer.
     */
    public void destroyPlayer() {
        if (youkuPlayer != null) {
            try {
                youkuPlayer.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pausePlayer() {
        if (youkuPlayer != null) {
            try {
                youkuPlayer.onPause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resumePlayer() {
        if (youkuPlayer != null) {
            try {
                youkuPlayer.onResume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startPlayer() {
        if (youkuPlayer != null) {
            try {
                youkuPlayer.onStart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Calls the same release that replayVideo makes before replay.
     */
    public void releasePlayer() {
        if (youkuPlayer != null) {
            try {
                youkuPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void playNetworkVideo(String vid) {
        // The source is logged as net even when youkuPlayer is null and nothing plays.
        PlayVideoLog.getInstance().setSource("net");
        if (youkuPlayer != null) {
            currentUrl = vid;
            try {
                // Cleared before the request, so togglePlayPause calls start until the flag is set
                // again.
                playing = false;
                // The vid is passed as the video id with an empty second argument.
                youkuPlayer.playVideo(vid,"");
                // The analytics event is sent only if playVideo returns without throwing.
                AnalyticsManager.Ins_Analytics.sendEvent("event_youku_play");
            } catch (Exception e) {
                e.printStackTrace();
                // On failure, error code 3 is reported and onPlayError runs if a controller
                // exists.
                PlayVideoLog.getInstance().reportError(3);
                if (playerListenerHolder != null) {
                    playerListenerHolder.onPlayError();
                }
            }
        }
    }

    /**
     * Same flow as playNetworkVideo, but logs the source as local and plays a file path.
     */
    public void playLocalVideo(String path) {
        PlayVideoLog.getInstance().setSource("local");
        if (youkuPlayer != null) {
            currentUrl = path;
            try {
                playing = false;
                youkuPlayer.playLocalVideo(path,"");
                AnalyticsManager.Ins_Analytics.sendEvent("event_youku_play");
            } catch (Exception e) {
                e.printStackTrace();
                PlayVideoLog.getInstance().reportError(3);
                if (playerListenerHolder != null) {
                    playerListenerHolder.onPlayError();
                }
            }
        }
    }

    /*----------------------------------------------------*/

    @Override
    public boolean seekTo(int miliseconds) {
        // False only before init; once the player exists, true is returned even if seekTo throws.
        if (youkuPlayer == null) {
            return false;
        }

        try {
            youkuPlayer.seekTo(miliseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Shows or hides the player's own controls.
     */
    public void setControlVisible(boolean visible) {
        if (youkuPlayer != null) {
            try {
                youkuPlayer.setControlVisible(visible);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the player is stopped; currentUrl and playing keep their values.
     */
    public void stop() {
        if (youkuPlayer != null) {
            try {
                youkuPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
