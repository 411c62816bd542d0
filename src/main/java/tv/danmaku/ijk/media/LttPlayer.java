/*
 * Wraps an IjkVideoView in an inflated layout and mirrors its state into a seek bar, two time
 * labels, a loading spinner, a status text and a play button. init loads the native player
 * libraries once and wires the player callbacks, which go through setPlayState to set the status
 * field and control visibility. Progress ticks, seeks, the first progress frame and the delayed
 * hiding of the bottom bar all run as messages on one main-looper Handler, so UI updates stay on
 * the main thread. When bottomControlAllShow is set, the hide timer is skipped and a tap toggles
 * playback instead of the bar.
 */
package tv.danmaku.ijk.media;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallavia.ksing.R;
import com.gallavia.ksing.bean.WeiBo;
import com.gallavia.ksing.view.PlayImageView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LttPlayer extends FrameLayout {
    /**
     * Scale type names accepted by setScaleType, which maps each one to an aspect-ratio index from
     * 0 to 5 on the video view.
     */
    public static final String SCALETYPE_FITPARENT = "fitParent";
    public static final String SCALETYPE_FILLPARENT = "fillParent";
    public static final String SCALETYPE_WRAPCONTENT = "wrapContent";
    public static final String SCALETYPE_16_9 = "16:9";
    public static final String SCALETYPE_4_3 = "4:3";
    public static final String SCALETYPE_FITXY = "fitXY";

    IjkVideoView videoView;
    private PlayImageView playerImagePlay;
    ImageView playButton;
    RelativeLayout videoBox;
    TextView statusText;
    TextView currentTimeText;
    private TextView endTimeText;
    private LinearLayout videoViewContainer;
    private RelativeLayout bottomBox;
    private SeekBar seekBar;
    private ProgressBar loadingBar;


    /**
     * Playback states stored in status by setPlayState; of these, only STATE_ERROR changes what
     * togglePlayback does, by blocking start and pause.
     */
    int STATE_ERROR = -1;
    private int STATE_IDLE = 0;
    int STATE_PREPARING = 1;
    int STATE_PLAYING = 2;
    int STATE_PAUSED = 3;
    /**
     * Starts idle and is changed only by setPlayState, which is driven from the player's error and
     * status callbacks.
     */
    private int status = STATE_IDLE;

    private boolean controlsShown;
    /**
     * Milliseconds the bottom bar stays up after showControls is given this value, before
     * MSG_HIDE_CONTROLS hides it.
     */
    private int controlsHideDelay = 3000;

    /**
     * Message codes for the handler below; MSG_LOADING is accepted but does nothing.
     */
    private static final int MSG_PREPARE = 1;
    private static final int MSG_HIDE_CONTROLS = 2;
    private static final int MSG_SEEK = 3;
    private static final int MSG_PROGRESS = 4;
    private static final int MSG_LOADING = 5;

    /**
     * 是否完全显示，包括底部一栏的控制也显示
     */
    private boolean bottomControlAllShow;

    private String url;

    private String logTag = "LttPlayer";
    private Context context;
    private boolean librariesLoaded;
    private PlayerStateListener playerStateListener;
    private int currentPosition = 0;

    /**
     * Reads the live position from the video view on every call and caches it in currentPosition
     * as a side effect.
     */
    public int getCurrentPosition() {
        currentPosition = videoView.getCurrentPosition();
        return currentPosition;
    }

    public int getDuration() {
        return videoView.getDuration();
    }

    public PlayImageView getPlayer_image_play() {
        return playerImagePlay;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    public void setBottomControlAllShow(boolean bottomControlAllShow) {
        this.bottomControlAllShow = bottomControlAllShow;
    }

    public void setImageView(String url) {
        videoView.setImageView(url);
    }

    public void setMediaType(WeiBo.MediaType mediaType) {
        // When no video view is set, the media type is silently dropped.
        if (videoView != null) {
            videoView.setmMediaType(mediaType);
        }
    }

    public void setOnServiceConnectedListener(IjkVideoView.OnServiceConnectedListener listener) {
        videoView.setOnServiceConnectedListener(listener);
    }

    public void setPlayerStateListener(PlayerStateListener playerStateListener) {
        this.playerStateListener = playerStateListener;
    }

    /**
     * An unknown name leaves the current ratio unchanged, and so does null, because the constants
     * sit on the left of equals.
     */
    public void setScaleType(String scaleType) {
        if (SCALETYPE_FITPARENT.equals(scaleType)) {
            videoView.setAspectRatio(0);
        } else if (SCALETYPE_FILLPARENT.equals(scaleType)) {
            videoView.setAspectRatio(1);
        } else if (SCALETYPE_WRAPCONTENT.equals(scaleType)) {
            videoView.setAspectRatio(2);
        } else if (SCALETYPE_FITXY.equals(scaleType)) {
            videoView.setAspectRatio(3);
        } else if (SCALETYPE_16_9.equals(scaleType)) {
            videoView.setAspectRatio(4);
        } else if (SCALETYPE_4_3.equals(scaleType)) {
            videoView.setAspectRatio(5);
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private final OnClickListener playClickListener = new OnClickListener() {
        public void onClick(View v) {
            togglePlayback();
        }
    };
    /**
     * The bar runs from 0 to 1000 (set in init), so a drag maps linearly onto the duration cached
     * by the last updateProgress.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // With a duration of 240000 ms and progress 250, the target is 240000 * 250 / 1000
                // = 60000 ms, shown as 01:00. The seek itself waits until the thumb is released.
                long newPosition = (duration * progress) / 1000L;
                seekTarget = newPosition;
                if (currentTimeText != null) {
                    currentTimeText.setText(formatTime(newPosition));
                }
            }
        }

        // While dragging, the bar is held up for an hour (3600000 ms), and progress ticks are
        // stopped so they cannot overwrite the thumb or the time label.
        public void onStartTrackingTouch(SeekBar bar) {
            isDragging = true;
            showControls(3600000);
            handler.removeMessages(MSG_PROGRESS);
        }

        // On release, a pending target (anything but -1) is sent as a single MSG_SEEK that
        // replaces any queued one. The progress chain is then restarted at once.
        public void onStopTrackingTouch(SeekBar bar) {
            isDragging = false;
            if (seekTarget >= 0) {
                handler.removeMessages(MSG_SEEK);
                handler.sendEmptyMessage(MSG_SEEK);
            }
            handler.removeMessages(MSG_PROGRESS);
            handler.sendEmptyMessage(MSG_PROGRESS);
        }
    };
    /**
     * When true, updateProgress skips all reads and returns 0, so the next MSG_PROGRESS tick is
     * scheduled a full 1000 ms later.
     */
    boolean isSeeking = false;
    /**
     * 最近一次从播放器读到的总时长（毫秒）
     */
    long duration;

    /**
     * Pauses when the video is playing and starts it otherwise, except in STATE_ERROR. In every
     * case the bottom bar is shown and its hide timer restarted, unless controls stay fully shown.
     */
    final void togglePlayback() {
        if (status != STATE_ERROR) {
            if (videoView.isPlaying()) {
                videoView.pause();
            } else {
                videoView.start();
            }
        }
        if (!bottomControlAllShow) {
            showControls(controlsHideDelay);
        }
    }

    /**
     * Bound to the main looper, so every message runs on the UI thread whichever thread posts it;
     * release removes all its pending messages.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Draws one progress frame at once, then starts the self-rescheduling tick chain.
                case MSG_PREPARE:
                    updateProgress();
                    startProgressUpdates();
                    break;
                case MSG_HIDE_CONTROLS:
                    hideControls(false);
                    break;
                // Consumes the pending target and resets it to -1, so a later MSG_SEEK cannot
                // repeat the same seek.
                case MSG_SEEK:
                    if (seekTarget >= 0) {
                        seekTo((int) seekTarget, false);
                        seekTarget = -1;
                    }
                    break;
                case MSG_PROGRESS:
                    long pos = updateProgress();
                    if (!isDragging) {
                        msg = obtainMessage(MSG_PROGRESS);
                        // Reschedules so the next tick lands just after the next whole second of
                        // playback; at position 12340 the delay is 660 ms, so the shown second
                        // changes on time. While dragging, the chain stops and onStopTrackingTouch
                        // restarts it.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case MSG_LOADING:
                    break;
            }
        }
    };

    /**
     * Flushes a pending seek first, then replaces any queued progress tick with one due in 500 ms,
     * so repeated calls still leave a single chain.
     */
    final void startProgressUpdates() {
        if (seekTarget >= 0) {
            handler.removeMessages(MSG_SEEK);
            handler.sendEmptyMessage(MSG_SEEK);
        }
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessageDelayed(MSG_PROGRESS, 500);
    }

    /**
     * Reads the position and duration, passes the position to the listener, and updates the bar,
     * the buffer bar and both time labels. The position it returns sets the timing of the next
     * tick.
     */
    final long updateProgress() {
        if (isSeeking) {
            return 0;
        }
        long position = videoView.getCurrentPosition();
        long duration = videoView.getDuration();
        if (playerStateListener != null) {
            playerStateListener.onProgress(position);
        }
        if (seekBar != null) {
            // A duration of zero or less leaves the primary progress as it was and avoids dividing
            // by zero. For example, position 30000 of 120000 gives 250 of 1000.
            if (duration > 0)
                seekBar.setProgress((int) (1000 * position / duration));
            int percent = videoView.getBufferPercentage();
            // The buffer percentage (0 to 100) is scaled by 10 to match the bar's 0 to 1000 range,
            // so 45% becomes 450.
            seekBar.setSecondaryProgress(percent * 10);
        }
        // Cached for the seek bar listener, which converts a dragged progress value into
        // milliseconds.
        this.duration = duration;
        currentTimeText.setText(formatTime(position));
        endTimeText.setText(formatTime(this.duration));
        return position;
    }

    /**
     * Picks the icon from the video view's live playing state, not from status.
     */
    private void updatePlayButton() {
        if (videoView.isPlaying()) {
            playButton.setImageResource(R.drawable.player_video_playing_v3);
        } else {
            playButton.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        }
    }

    /**
     * Pending seek position in ms, where -1 means none. It is set while dragging and consumed by
     * MSG_SEEK.
     */
    long seekTarget = -1;

    /**
     * Pending messages are removed first, so no tick touches the video view after it is destroyed.
     * Playback is stopped only if not already stopped, and the view's listeners are cleared before
     * destroy. Afterwards getPlayer_image_play returns null.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        playerImagePlay = null;
        if (!videoView.isStopped()) {
            videoView.stopPlayback();
        }
        videoView.setOnPreparedListener(null);
        videoView.setOnErrorListener(null);
        videoView.setOnInfoListener(null);
        videoView.setmOnIjkVideoViewStatusListener(null);
        videoView.destroy();
    }

    /**
     * Does nothing for a null or empty URL, or when the native libraries failed to load. Otherwise
     * it broadcasts the "floatijkplayer_set_song_message" action, shows the spinner, hands the URL
     * to the video view and queues MSG_PREPARE to begin progress ticks.
     */
    public void startPlayback() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (librariesLoaded) {
            context.sendBroadcast(new Intent("floatijkplayer_set_song_message"));
            loadingBar.setVisibility(View.VISIBLE);
            videoView.setVideoPath(url);
            videoView.preparePlayback();
            handler.sendEmptyMessage(MSG_PREPARE);
        }
    }

    public void stopPlayback() {
        videoView.stopPlayback();
    }

    /**
     * Only changes the bottom bar and notifies the listener. It does not touch controlsShown, so
     * showControls and hideControls are what keep that flag in step.
     */
    public void setControlsVisible(boolean visible) {
        bottomBox.setVisibility(visible ? VISIBLE : GONE);
        if (playerStateListener != null) {
            playerStateListener.onControlsVisibilityChanged(visible);
        }
    }

    /**
     * Shows the bar if it is hidden, then replaces any pending hide with a new one after timeout
     * ms. A timeout of 0 keeps the bar up until it is hidden explicitly.
     */
    public void showControls(int timeout) {
        if (!controlsShown) {
            setControlsVisible(true);
            controlsShown = true;
        }
        handler.removeMessages(MSG_HIDE_CONTROLS);
        if (timeout != 0) {
            handler.sendMessageDelayed(handler.obtainMessage(MSG_HIDE_CONTROLS), timeout);
        }
    }

    /**
     * force hides the bar even when controlsShown says it is already hidden.
     */
    public void hideControls(boolean force) {
        if (force || controlsShown) {
            setControlsVisible(false);
            controlsShown = false;
        }
    }

    /**
     * Acts only when the target is GONE, so a second call while it is visible is ignored. The home
     * container is emptied, and the video view becomes the only child of the target, which is made
     * visible.
     */
    public void moveVideoTo(ViewGroup container) {
        if (container.getVisibility() == GONE) {
            videoViewContainer.removeAllViews();
            container.removeAllViews();
            container.setVisibility(VISIBLE);
            container.addView(videoView);
        }
    }

    /**
     * Reverse of moveVideoTo, and it runs only when the container is VISIBLE: the container is
     * emptied and hidden, and the video view goes back to its home container.
     */
    public void moveVideoBack(ViewGroup currentContainer) {
        if (currentContainer.getVisibility() == VISIBLE) {
            videoViewContainer.removeAllViews();
            currentContainer.removeAllViews();
            currentContainer.setVisibility(GONE);
            videoViewContainer.addView(videoView);
            if (!bottomControlAllShow) {
                showControls(controlsHideDelay);
            }
        }
    }

    public boolean isPlaying() {
        return videoView != null ? videoView.isPlaying() : false;
    }

    /**
     * Returns this for chaining. Only a user seek restarts the hide timer; seeks from MSG_SEEK
     * pass false.
     */
    public LttPlayer seekTo(int positionMillis, boolean userAction) {
        videoView.seekTo(positionMillis);
        if (userAction && !bottomControlAllShow) {
            showControls(controlsHideDelay);
        }
        return this;
    }

    /**
     * Records the state and updates the UI. Error hides the bottom bar unless controls stay fully
     * shown, and preparing shows the spinner. Playing hides the status text and spinner, refreshes
     * the icon and restarts the hide timer. Paused is only recorded here.
     */
    private void setPlayState(int state) {
        status = state;
        if (state == STATE_ERROR) {
            if (!bottomControlAllShow) {
                setControlsVisible(false);
            }
        } else if (state == STATE_PREPARING) {
            loadingBar.setVisibility(View.VISIBLE);
        } else if (state == STATE_PLAYING) {
            statusText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            updatePlayButton();
            if (!bottomControlAllShow) {
                showControls(controlsHideDelay);
            }
        }
    }

    /**
     * Each constructor runs init, which inflates the layout and wires all listeners.
     */
    public LttPlayer(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while it is set, MSG_PROGRESS
     * stops rescheduling itself.
     */
    boolean isDragging;

    /**
     * Any Throwable from loading the libraries is caught and leaves librariesLoaded false. The
     * layout is still built, but the not-supported text is shown, and startPlayback and onReady
     * then do nothing.
     */
    public void init(Context c) {
        try {
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
            librariesLoaded = true;
        } catch (Throwable e) {
            Log.e(logTag, "loadLibraries error", e);
        }
        this.context = c;
        LayoutInflater inflater = LayoutInflater.from(c);
        // Inflating with this as the root attaches the layout directly to this FrameLayout.
        View view = inflater.inflate(R.layout.ijkplayer_layout, this);

        videoView = (IjkVideoView) view.findViewById(R.id.video_view);
        playButton = (ImageView) view.findViewById(R.id.app_video_play);
        videoViewContainer = (LinearLayout) view.findViewById(R.id.video_view_container);
        seekBar = (SeekBar) view.findViewById(R.id.app_video_seekBar);
        videoBox = (RelativeLayout) view.findViewById(R.id.app_video_box);
        loadingBar = (ProgressBar) view.findViewById(R.id.app_video_loading);
        bottomBox = (RelativeLayout) view.findViewById(R.id.app_video_bottom_box);
        statusText = (TextView) view.findViewById(R.id.app_video_status_text);
        currentTimeText = (TextView) view.findViewById(R.id.app_video_currentTime);
        endTimeText = (TextView) view.findViewById(R.id.app_video_endTime);
        playerImagePlay = (PlayImageView) findViewById(R.id.player_image_play);

        // The seek and progress arithmetic elsewhere assumes this 0 to 1000 range.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        playButton.setOnClickListener(playClickListener);

        // Captured by the touch listener below, which feeds it every touch on the video box.
        final GestureDetector gestureDetector = new GestureDetector(c, new GestureListener());

        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer iMediaPlayer) {
                onReady();
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // The numeric what code is shown as the status text, and returning true tells the
                // player the error is handled.
                setPlayState(STATE_ERROR);
                showError(String.valueOf(what));
                return true;
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Buffering start shows the spinner and hides the status text, and buffering end
                // hides the spinner. Other info codes return false, meaning unhandled.
                if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    loadingBar.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    return true;
                } else if (what == IjkMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    loadingBar.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        // Start maps to STATE_PLAYING and pause to STATE_PAUSED, and completion is passed on to
        // the listener; the other callbacks are empty.
        videoView.setmOnIjkVideoViewStatusListener(new IjkVideoView.OnIjkVideoViewStatusListener() {

            @Override
            public void onReady() {

            }

            @Override
            public void onStart() {
                setPlayState(STATE_PLAYING);
            }

            @Override
            public void onPause() {
                setPlayState(STATE_PAUSED);
                // Needed here because setPlayState does not refresh the icon for STATE_PAUSED.
                updatePlayButton();
            }

            @Override
            public void onResume() {

            }

            @Override
            public void onStop() {

            }

            @Override
            public void onCompletion() {
                if (playerStateListener != null) {
                    playerStateListener.onCompletion();
                }
            }
        });

        videoBox.setClickable(true);
        // Returning true consumes every touch, so the detector sees the full gesture sequence;
        // taps are handled in GestureListener.
        videoBox.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        if (!librariesLoaded) {
            showError(c.getResources().getString(R.string.not_support));
        }
    }

    /**
     * Runs from the prepared callback and does nothing if the libraries did not load. Otherwise it
     * shows the controls, refreshes the icon, queues MSG_PREPARE for progress ticks and paints the
     * video box black.
     */
    public void onReady() {
        if (librariesLoaded) {
            if (!bottomControlAllShow) {
                showControls(controlsHideDelay);
            }
            updatePlayButton();
            handler.sendEmptyMessage(MSG_PREPARE);
            videoBox.setBackgroundColor(getResources().getColor(R.color.black));
        }
    }

    private void showError(String error) {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(error);
        loadingBar.setVisibility(View.GONE);
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, and shows hours only when non-zero.
     * 3725000 ms gives 3725 s, shown as 01:02:05, and 125000 ms gives 02:05.
     */
    private String formatTime(long milliSecond) {
        int second = (int) (milliSecond / 1000) % 60;
        int minute = (int) (milliSecond / 1000) / 60 % 60;
        int hour = (int) (milliSecond / 1000) / 3600;

        String text;
        if (hour > 0) {
            text = String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            text = String.format("%02d:%02d", minute, second);
        }

        return text;
    }

    public LttPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Only a single tap does anything. With controls fully shown it clicks the play button;
     * otherwise it hides or shows the bottom bar. Double taps are consumed with no action.
     */
    public class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (bottomControlAllShow) {
                playButton.performClick();
                return true;
            } else if (controlsShown) {
                hideControls(false);
            } else {
                showControls(controlsHideDelay);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

    }

    public LttPlayer(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Set through setPlayerStateListener. onProgress receives the position in ms from every
     * updateProgress, onControlsVisibilityChanged comes from setControlsVisible, and onCompletion
     * comes from the player's completion callback.
     */
    public interface PlayerStateListener {
        void onControlsVisibilityChanged(boolean show);

        void onProgress(long position);

        void onCompletion();
    }
}
