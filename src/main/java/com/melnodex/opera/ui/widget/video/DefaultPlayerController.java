/*
 * Inflates the control layout into itself and forwards user actions to a VideoPlayListener, while
 * the player, given later through setPlayer, feeds it state and progress. A ticker on the
 * main-thread handler reads the player's position, updates the seek bar and times, and reports the
 * position to the listener. It reposts itself every TICK_MS only while the player is playing, so
 * it ends on its own when playback stops. Dragging the seek bar freezes progress updates until
 * release, when the player seeks to the point where the thumb was dropped.
 */
package com.melnodex.opera.ui.widget.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.core.data.ProgressInfo;
import com.melnodex.oldboy.media.data.PlayState;
import com.melnodex.opera.R;

import java.util.Locale;

/**
 * The play screen's controls over the video: back, title, menu, play/pause, next, progress bar
 * with times, a loading spinner and an error view with retry. The bar and buttons show in MV
 * (Melnodex) mode; the Youku player draws its own. While the player plays, the position is read
 * twice a second.
 */
public class DefaultPlayerController extends FrameLayout implements PlayerController, View.OnClickListener {

    private static final long TICK_MS = 500;

    private final VideoPlayListener listener;
    /**
     * Bound to the main looper, so the ticker touches views on the UI thread whatever thread
     * starts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IVideoPlayer player;
    private boolean melnodexMode = false;
    /**
     * True while the user drags the seek bar; updateProgress ignores the player meanwhile.
     */
    private boolean tracking = false;

    private final View controls;
    private final View loading;
    private final View error;
    private final TextView title;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView currentTime;
    private final TextView totalTime;

    public DefaultPlayerController(Activity activity, VideoPlayListener listener) {
        super(activity);
        this.listener = listener;
        LayoutInflater.from(activity).inflate(R.layout.opera_video_controller, this, true);
        controls = findViewById(R.id.opera_video_controls);
        loading = findViewById(R.id.opera_video_loading);
        error = findViewById(R.id.opera_video_error);
        title = (TextView) findViewById(R.id.txt_player_title);
        playButton = (ImageView) findViewById(R.id.btn_player_play);
        seekBar = (SeekBar) findViewById(R.id.sb_player_progress);
        currentTime = (TextView) findViewById(R.id.txt_player_ctime);
        totalTime = (TextView) findViewById(R.id.txt_player_ttime);
        findViewById(R.id.btn_player_back).setOnClickListener(this);
        findViewById(R.id.opera_video_next).setOnClickListener(this);
        findViewById(R.id.opera_video_menu).setOnClickListener(this);
        findViewById(R.id.btn_player_replay).setOnClickListener(this);
        playButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only the time text follows the drag; the player seeks once, on release.
                    currentTime.setText(format(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                tracking = false;
                if (player != null) {
                    // The bar uses the same unit as the duration given to setDuration, so the drop
                    // point is passed straight on.
                    player.seekTo(bar.getProgress());
                }
            }
        });
        // Starts with the controls, error and loading views hidden and both times at zero until a
        // mode and a state arrive.
        reset();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPlayer(IVideoPlayer player) {
        this.player = player;
    }

    @Override
    public IVideoPlayer getPlayer() {
        return player;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_player_back) {
            listener.onExit();
        } else if (id == R.id.opera_video_next) {
            listener.playNext();
        } else if (id == R.id.opera_video_menu) {
            listener.showMenu();
        } else if (id == R.id.btn_player_replay) {
            error.setVisibility(GONE);
            listener.retryCurrent();
        } else if (id == R.id.btn_player_play) {
            if (player != null) {
                // The icon is read back from the player after the toggle. Ticking restarts when
                // the player now plays, and after a pause the ticker ends at its next run.
                player.togglePlayPause();
                updatePlayButton();
                if (player.isPlaying()) {
                    startTicking();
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
            // Hides the spinner but leaves an error view as it is; only the preparing and
            // buffering states clear the error view.
            case PLAYING:
            case PREPARED:
                loading.setVisibility(GONE);
                startTicking();
                break;
            case ADSHOW:
                loading.setVisibility(GONE);
                // The ad covers the controls, which stay hidden until setMelnodexMode shows them
                // again.
                controls.setVisibility(GONE);
                break;
            case COMPLETED:
            case STOPPED:
                loading.setVisibility(GONE);
                stopTicking();
                break;
            case ERROR:
                showError();
                break;
            // Any state not listed keeps the views as they are, but the play icon is still
            // refreshed below.
            default:
                break;
        }
        updatePlayButton();
    }

    @Override
    public void setMelnodexMode(boolean melnodex) {
        melnodexMode = melnodex;
        controls.setVisibility(melnodex ? VISIBLE : GONE);
    }

    @Override
    public void setTitle(String text) {
        title.setText(text);
    }

    @Override
    public void setDuration(int duration) {
        // A negative duration gives a zero max, and the text shows 00:00 because format clamps
        // too.
        seekBar.setMax(Math.max(duration, 0));
        totalTime.setText(format(duration));
    }

    @Override
    public void setProgress(ProgressInfo progress) {
        if (progress == null) {
            // A null progress resets the bar and both times to zero.
            updateProgress(0, 0);
        } else {
            updateProgress((int) progress.position, (int) progress.duration);
        }
    }

    @Override
    public void updateProgress(int position, int duration) {
        if (tracking) {
            return;
        }
        // The max is set before the position so the bar does not clamp a position that lies beyond
        // the old max.
        setDuration(duration);
        seekBar.setProgress(position);
        currentTime.setText(format(position));
    }

    /** percent of the duration. */
    @Override
    public void updatePosition(int percent) {
        // For example, with a max of 200000 and 25 percent, the position becomes 50000 and the max
        // is set to itself again.
        updateProgress(seekBar.getMax() * percent / 100, seekBar.getMax());
    }

    @Override
    public void updateBuffering(int percent) {
        // The buffered part uses the same scale: at a max of 200000, 40 percent marks 80000.
        seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
    }

    @Override
    public void updateAdCount(int count) {
        // The ad shows its own count down; the controls stay hidden meanwhile.
        controls.setVisibility(GONE);
    }

    @Override
    public void onSeekComplete() {
        loading.setVisibility(GONE);
    }

    @Override
    public void handleCompletion(boolean autoNext) {
        stopTicking();
        // Ticking stops either way, and with autoNext the listener starts the next item.
        if (autoNext) {
            listener.playNext();
        }
    }

    @Override
    public void showError() {
        // Stopping the ticker keeps the last position shown under the error view.
        stopTicking();
        loading.setVisibility(GONE);
        error.setVisibility(VISIBLE);
    }

    @Override
    public void onError(int what, int extra) {
        showError();
    }

    @Override
    public void onPaused() {
        stopTicking();
        updatePlayButton();
    }

    @Override
    public void onResume() {
        if (player != null && player.isPlaying()) {
            startTicking();
        }
    }

    @Override
    public void onPause() {
        stopTicking();
    }

    @Override
    public void reset() {
        stopTicking();
        // Clears the title, the progress and every overlay but keeps the player; release is what
        // drops the player.
        melnodexMode = false;
        controls.setVisibility(GONE);
        error.setVisibility(GONE);
        loading.setVisibility(GONE);
        title.setText("");
        updateProgress(0, 0);
    }

    @Override
    public void release() {
        stopTicking();
        player = null;
    }

    private void updatePlayButton() {
        boolean playing = player != null && player.isPlaying();
        playButton.setImageResource(playing ? R.drawable.icon_pause : R.drawable.icon_play);
    }

    private void startTicking() {
        // Removing first keeps a single chain of ticks when start is called repeatedly, as on
        // PLAYING after PREPARED.
        handler.removeCallbacks(ticker);
        // The first tick runs on the next pass of the loop, not after a delay.
        handler.post(ticker);
    }

    private void stopTicking() {
        handler.removeCallbacks(ticker);
    }

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            updateProgress(player.getPlayProgress(), player.getDuration());
            listener.onPositionChanged(player.getPlayProgress());
            if (player.isPlaying()) {
                // The chain ends here once the player stops playing, so the ticker stops even
                // without a stopTicking call.
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    /** For example 75000 ms gives "01:15". */
    static String format(int ms) {
        // Negative times clamp to zero, and minutes are not wrapped into hours, so 6000000 ms
        // gives 100:00.
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
