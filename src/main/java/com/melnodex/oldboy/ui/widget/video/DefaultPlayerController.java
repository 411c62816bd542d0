/*
 * The video player's overlay, inflated into this FrameLayout, linked to a VideoPlayer through
 * setPlayer. It sends user actions to the player or to the callback. Play states from the player
 * drive the spinner, the error view and a ticker. On the main thread, the ticker reads position
 * and duration into the seek bar every 500 ms while playing. Ad mode puts the ad in its own area.
 * The ad either delays the start of a pending item, reloaded once the ad is gone, or pauses a
 * playing item and resumes it afterwards. onDestroy releases the ad and drops the player.
 */
package com.melnodex.oldboy.ui.widget.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.view.VideoAdView;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.list.CommonBeanList;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.ui.utils.DurationFormatter;
import com.melnodex.oldboy.video.player.VideoPlayer;

/**
 * The play screen's controls over the video: back, title, play/pause, next, progress bar with
 * times, a loading spinner, an error view with retry, and the ad shown before an item. While the
 * player plays, the position is read twice a second.
 */
public class DefaultPlayerController extends FrameLayout implements PlayerController, View.OnClickListener {

    /**
     * Two progress reads per second.
     */
    private static final long TICK_MS = 500;

    private final Activity activity;
    private final PlayerCallback callback;
    /**
     * Bound to the main looper, so the ticker can touch views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayer player;
    /**
     * True while the user drags the thumb, so progress updates from the player are ignored.
     */
    private boolean seeking = false;
    private boolean adMode = false;
    /** The item whose start waits for the ad; null when the ad plays over a started item. */
    private PlayerParams pendingParams;
    /** True when the ad paused a playing item, which goes on when the ad is gone. */
    private boolean heldPlayback = false;

    private final View bars;
    private final View loading;
    private final View error;
    private final ViewGroup adArea;
    private final TextView title;
    private final ImageView playButton;
    private final View nextButton;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView totalTime;
    private VideoAdView adView;

    /**
     * The layout is inflated into this view, then every child is looked up once. reset runs last
     * because it needs all those views.
     */
    public DefaultPlayerController(Activity activity, PlayerCallback callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        LayoutInflater.from(activity).inflate(R.layout.video_player_controller, this, true);
        bars = findViewById(R.id.player_ctrl_bars);
        loading = findViewById(R.id.player_ctrl_loading);
        error = findViewById(R.id.player_ctrl_error);
        adArea = (ViewGroup) findViewById(R.id.player_ctrl_ad);
        title = (TextView) findViewById(R.id.txt_player_title);
        playButton = (ImageView) findViewById(R.id.btn_player_play);
        nextButton = findViewById(R.id.player_ctrl_next);
        seekBar = (SeekBar) findViewById(R.id.sb_player_progress);
        currentTime = (TextView) findViewById(R.id.txt_player_ctime);
        totalTime = (TextView) findViewById(R.id.txt_player_ttime);
        findViewById(R.id.btn_player_back).setOnClickListener(this);
        findViewById(R.id.btn_player_replay).setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags update the time text here; calls from code set it in setProgress.
                if (fromUser) {
                    currentTime.setText(DurationFormatter.format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // Seeks once, on release, to the thumb position, which is in the units setDuration
                // gave the bar.
                seeking = false;
                if (player != null) {
                    player.seekTo(bar.getProgress());
                }
            }
        });
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    @Override
    public VideoPlayer getPlayer() {
        return player;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_player_back) {
            callback.exitActivity();
        } else if (id == R.id.player_ctrl_next) {
            callback.next();
        } else if (id == R.id.btn_player_replay) {
            // The error view is hidden first, so the reload starts with a clean screen.
            error.setVisibility(GONE);
            callback.reloadCurrent();
        } else if (id == R.id.btn_player_play) {
            if (player != null) {
                // The button toggles the player directly and updates the ticker and icon at once,
                // without waiting for a play state.
                if (player.isPlaying()) {
                    player.pause();
                    onPlayerPaused();
                } else {
                    player.start();
                    onPlayerResumed();
                }
            }
        }
    }

    @Override
    public void setPlayState(PlayState state) {
        switch (state) {
            case PREPAREING:
            case BUFFERING:
                loading.setVisibility(VISIBLE);
                error.setVisibility(GONE);
                break;
            case PLAYING:
            // PREPARED also starts the ticker. The ticker keeps running only while the player
            // reports it is playing.
            case PREPARED:
                loading.setVisibility(GONE);
                startTicking();
                break;
            case COMPLETED:
            case STOPPED:
            case PAUSED:
                loading.setVisibility(GONE);
                stopTicking();
                break;
            case ERROR:
                onPlayError();
                break;
            default:
                break;
        }
        // The icon is read from the player's isPlaying, not from the state passed in.
        updatePlayButton();
    }

    @Override
    public void onPlayError() {
        stopTicking();
        loading.setVisibility(GONE);
        error.setVisibility(VISIBLE);
        updatePlayButton();
    }

    @Override
    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public void setDuration(int duration) {
        // A negative duration is treated as 0.
        seekBar.setMax(Math.max(duration, 0));
        totalTime.setText(DurationFormatter.format(Math.max(duration, 0)));
    }

    @Override
    public void setProgress(int progress) {
        // Skipped during a drag, so a tick does not pull the thumb out of the user's finger.
        if (seeking) {
            return;
        }
        seekBar.setProgress(progress);
        currentTime.setText(DurationFormatter.format(Math.max(progress, 0)));
    }

    @Override
    public void updateProgress(int position, int duration) {
        // The duration goes first because the bar clamps progress to its max. After a reset the
        // max is 0, and position 5000 would otherwise be cut to 0.
        setDuration(duration);
        setProgress(position);
    }

    @Override
    public boolean isSeeking() {
        return seeking;
    }

    @Override
    public void setVisible(boolean visible) {
        bars.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setPlaylist(CommonBeanList list) {
        // The next button is shown only when the playlist has more than one item.
        nextButton.setVisibility(list != null && list.size() > 1 ? VISIBLE : GONE);
    }

    @Override
    public boolean isAdMode() {
        return adMode;
    }

    @Override
    public void setAdMode(boolean adMode) {
        // Leaving ad mode forgets any item that was waiting for the ad.
        this.adMode = adMode;
        if (!adMode) {
            pendingParams = null;
        }
    }

    @Override
    public void loadAd(boolean preload, PlayerParams params) {
        // Uses the item from params, or else the manager's current item. With neither, nothing
        // changes and ad mode stays as it was.
        CommonBean bean = params != null ? params.bean : PlayerManager.getInstance().getCurBean();
        if (bean == null) {
            return;
        }
        adMode = true;
        pendingParams = params;
        // The ad view is made once, fills the ad area, and is reused for later ads.
        if (adView == null) {
            adView = new VideoAdView(activity);
            adArea.addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        adArea.setVisibility(VISIBLE);
        adView.setVisibility(VISIBLE);
        adView.loadAndShow(activity, bean, AdUnitName.LONG_VIDEO_START_AD, adListener);
    }

    private final VideoAdView.PlaybackListener adListener = new VideoAdView.PlaybackListener() {
        @Override
        public void onStart() {
            // The ad is gone: an item that waited for it starts now.
            adArea.setVisibility(GONE);
            // Read before setAdMode(false), which clears pendingParams.
            boolean waiting = pendingParams != null;
            setAdMode(false);
            if (waiting) {
                // The item that waited for the ad is started by reloading it.
                callback.reloadCurrent();
            }
        }

        @Override
        public void onPlaybackChanged(boolean start) {
            // When the ad starts, a playing item is paused and remembered. When it ends, only an
            // item paused here is restarted, so one the user paused stays paused.
            if (!start) {
                if (player != null && player.isPlaying()) {
                    heldPlayback = true;
                    player.pause();
                }
            } else if (heldPlayback) {
                heldPlayback = false;
                if (player != null) {
                    player.start();
                }
            }
        }
    };

    @Override
    public void pause() {
        // Stops the ticker and pauses a showing ad; the player itself is not paused here.
        stopTicking();
        if (adView != null && adMode) {
            adView.pauseAd();
        }
    }

    @Override
    public void onPlayerPaused() {
        stopTicking();
        updatePlayButton();
    }

    @Override
    public void onPlayerResumed() {
        // A paused ad resumes along with the controller.
        if (adView != null && adMode) {
            adView.resumeAd();
        }
        startTicking();
        updatePlayButton();
    }

    @Override
    public void onPlayerReset() {
        stopTicking();
        // Bar max and position go to 0 and both times are reset.
        updateProgress(0, 0);
    }

    @Override
    public void reset() {
        // Puts every view back to idle, including an empty title and a cleared drag flag.
        stopTicking();
        seeking = false;
        error.setVisibility(GONE);
        loading.setVisibility(GONE);
        title.setText("");
        updateProgress(0, 0);
        updatePlayButton();
    }

    @Override
    public void onDestroy() {
        // The ticker is stopped and the player dropped, so any run still posted returns at once.
        stopTicking();
        if (adView != null) {
            adView.release();
        }
        player = null;
    }

    private void updatePlayButton() {
        boolean playing = player != null && player.isPlaying();
        playButton.setImageResource(playing ? R.drawable.icon_pause : R.drawable.icon_play);
    }

    private void startTicking() {
        // The queued ticker is removed before posting, so at most one chain runs however often
        // this is called.
        handler.removeCallbacks(ticker);
        // post runs the first tick as soon as the main thread is free, rather than after 500 ms.
        handler.post(ticker);
    }

    private void stopTicking() {
        handler.removeCallbacks(ticker);
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Once the player is gone, the chain stops here.
            if (player == null) {
                return;
            }
            updateProgress(player.getPlayProgress(), player.getDuration());
            updatePlayButton();
            // The next tick is posted only while playing, so a pause or completion ends the chain
            // even without stopTicking.
            if (player.isPlaying()) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };
}
