/*
 * Hosts a Youku cloud player inside this RelativeLayout, adds the control view from
 * YoukuControlHelper, and exposes both through the VideoPlayer interface. init(Activity) must be
 * called first: until it runs, player is null and most methods do nothing or return 0 or false.
 * Player events go to a PlayerEventForwarder built with this instance, which init registers on the
 * player. The owner must pass in the lifecycle calls onStart, onResume, onPause, onStop and
 * onDestroy. Most player calls catch any exception, print it and return normally instead of
 * throwing to the caller.
 */
package com.melnodex.oldboy.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.youku.cloud.player.PlayerListener;
import com.youku.cloud.player.YoukuPlayer;

public class SimpleYoukuPlayer extends RelativeLayout implements VideoPlayer {
    static final String TAG = "SimpleYoukuPlayer";
    YoukuPlayer player;
    long duration = 0;
    /**
     * Created along with the view, so attachPlayerListener and detachPlayerListener both use this
     * same listener instance.
     */
    private PlayerListener playerListener = new PlayerEventForwarder(this);
    YoukuControlHelper controlHelper;
    UiListener uiListener;
    /**
     * Reset to false each time play or playLocal starts a video. togglePlayPause reads it to
     * choose between pause and start, and isPlaying reports it.
     */
    boolean playing = false;

    public SimpleYoukuPlayer(Context context) {
        this(context, null);
    }

    public SimpleYoukuPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleYoukuPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init(Activity activity) {
        // The helper is created first because addControlView returns early while it is null. After
        // that, the player is given this layout as its display, the controls are added as a child,
        // and the forwarder is registered last.
        controlHelper = new YoukuControlHelper(activity, this);
        player = new YoukuPlayer(activity);
        player.setDisplayContainer(this);
        addControlView(this);
        attachPlayerListener();
    }

    private void addControlView(ViewGroup displayContainer) {
        if (controlHelper == null || null == displayContainer)
            return;
        // MATCH_PARENT on both axes makes the control view fill the whole layout.
        addView(controlHelper.getView(), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void play(String url) {
        if (player != null) {
            try {
                playing = false;
                player.playVideo(url, "");
                AnalyticsManager.Ins_Analytics.sendEvent("event_youku_play");
                // Only network playback sets the helper to PREPAREING; playLocal leaves the
                // control state unchanged.
                if (controlHelper != null)
                    controlHelper.setPlayState(PlayState.PREPAREING);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    public void playLocal(String url) {
        if (player != null) {
            try {
                playing = false;
                player.playLocalVideo(url, "");
                AnalyticsManager.Ins_Analytics.sendEvent("event_youku_play");
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    private void detachPlayerListener() {
        if (player != null) {
            try {
                player.removePlayerListener(playerListener);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void enterFullScreen() {
        if (player != null) {
            try {
                player.setFullScreen(true);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void exitFullScreen() {
        if (player != null) {
            try {
                player.setFullScreen(false);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public int getDuration() {
        // The stored long is cast to int, so values outside int range wrap.
        return (int) duration;
    }


    @Override
    public int getPlayProgress() {
        // Asks the player for the current position on each call, whereas duration comes from a
        // cached field.
        return player == null ? 0 : player.getCurrentPosition();
    }

    @Override
    public View getVideoView() {
        return this;
    }

    public void onDestroy() {
        if (player != null) {
            try {
                player.onDestroy();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    public void onPause() {
        if (player != null) {
            try {
                player.onPause();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    public void onResume() {
        if (player != null) {
            try {
                player.onResume();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    public void onStart() {
        if (player != null) {
            try {
                player.onStart();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    public void onStop() {
        if (player != null) {
            try {
                player.onStop();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    public void release() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    private void attachPlayerListener() {
        if (player != null) {
            try {
                player.addPlayerListener(playerListener);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (player != null) {
            try {
                player.onConfigurationChanged(newConfig);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        if (player != null) {
            try {
                player.onWindowFocusChanged(isFocus);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void onPlayComplete() {
        if (uiListener != null)
            uiListener.onPlayComplete();
    }

    @Override
    public boolean isFullScreen() {
        // Returns false until init has created the player.
        return player != null && player.isFullScreen();
    }

    @Override
    public boolean isPlaying() {
        // Reports the local flag rather than querying the player, so the result is only as current
        // as the last write to playing.
        return player != null && playing;
    }

    @Override
    public boolean seekTo(int position) {
        if (player != null) {
            try {
                player.seekTo(position);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Returns true whenever a player exists, even if its seekTo threw. Returns false only
            // before init.
            return true;
        }
        return false;
    }

    public void setControlVisible(boolean visible) {
        if (player != null) {
            try {
                player.setControlVisible(visible);
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void replay() {
        if (player != null) {
            try {
                player.release();
                player.replay();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    @Override
    public void togglePlayPause() {
        if (player != null) {
            try {
                // The choice depends on the playing flag, not on the player itself. Right after
                // play or playLocal, playing is false, so a toggle calls start.
                if (playing) {
                    player.pause();
                } else {
                    player.start();
                }
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
    }

    /**
     * Within this class, only onPlayComplete calls the listener; setting it to null silences that
     * call.
     */
    public void setUiListener(UiListener uiListener) {
        this.uiListener = uiListener;
    }
}
