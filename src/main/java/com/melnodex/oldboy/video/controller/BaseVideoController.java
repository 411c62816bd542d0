/*
 * Builds a reusable frame-layout controller that binds a thumbnail, a start button, a 0–1000 seek
 * bar and two time labels to a VideoCacheCallback player. While the controller is shown,
 * progressRunnable reads position and duration from the player, updates the bar and labels, and
 * reposts itself about once per second. That loop stops while the user drags the bar. Each user
 * move seeks the player and updates the current-time label, and releasing the bar restarts the
 * loop. Click and seek handlers call the player directly, so setVideoPlayer has to be called
 * before the user interacts.
 */
package com.melnodex.oldboy.video.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.video.player.VideoCacheCallback;
import com.melnodex.oldboy.video.player.VideoPluginMarker;

import java.util.Formatter;
import java.util.Locale;

/**
 * 比较通用的控制视图，可以嵌入任何播放器界面
 */

public abstract class BaseVideoController extends FrameLayout implements
        VideoPluginMarker {

    /**
     * Milliseconds the start-button click passes to show() before hideRunnable runs.
     */
    private static final int DEFAULT_TIMEOUT = 3000;
    /**
     * Posted by show(timeout) so that hide() runs once the timeout has passed.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int progress = updateProgress();

            // Reposts only while the user is not dragging, the controls are showing and the player
            // plays. The delay lands the next tick near a whole second: at progress 12345 ms the
            // next run comes 655 ms later, near 13000.
            if (!userSeeking && controlsShowing && videoPlayer.isPlaying()) {

                // Start timer for next position update
                postDelayed(progressRunnable, 1000 - (progress % 1000));

            }

        }
    };
    private View rootView;
    private VideoCacheCallback videoPlayer;
    private boolean controlsShowing;
    private ImageView thumbView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ProgressBar bottomSeekProgress;
    private ImageButton startButton;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch. While it is true, updateProgress
     * returns 0 without touching the views, and progressRunnable does not repost.
     */
    private boolean userSeeking = false;
    private Context context;
    /**
     * Toggles playback, then shows the controls with the default 3000 ms auto-hide.
     */
    private final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePlayback();
            show(DEFAULT_TIMEOUT);
        }
    };

    public BaseVideoController(Context context) {
        this(context, null);
    }

    public BaseVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * rootView starts as this view, so onFinishInflate can bind child views declared in XML.
     * inflateView later replaces it with the inflated tree.
     */
    public BaseVideoController(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.rootView = this;
    }

    /**
     * Control the action when the Play button gets clicked
     */
    private void togglePlayback() {

        // The player flips between pause and resume, and the button is refreshed from the player's
        // new state.
        videoPlayer.togglePlay();
        updatePlayButton();

    }

    /**
     * Each control is looked up by id and null-checked before use, so a layout may omit the start
     * button, seek bar or labels.
     */
    private void initViews(View rootView) {

        context.getResources();

        thumbView = (ImageView) rootView.findViewById(R.id.thumb);

        startButton = rootView.findViewById(R.id.start);
        if (startButton != null) {

            startButton.requestFocus();
            startButton.setOnClickListener(clickListener);
        }

        bottomSeekProgress = (ProgressBar) rootView.findViewById(R.id.bottom_seek_progress);

        if (bottomSeekProgress != null) {
            // Only a SeekBar gets the drag listener; a plain ProgressBar only displays progress.
            if (bottomSeekProgress instanceof SeekBar) {
                SeekBar seeker = (SeekBar) bottomSeekProgress;
                seeker.setOnSeekBarChangeListener(seekListener);
            }
            // A max of 1000 makes bar progress a per-mille share of the duration, which is how
            // updateProgress and onProgressChanged convert it.
            bottomSeekProgress.setMax(1000);
        }

        currentTimeView = (TextView) rootView.findViewById(R.id.current);

        totalTimeView = (TextView) rootView.findViewById(R.id.total);

        // The Formatter appends into formatBuilder, which formatTime clears before each use.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStartTrackingTouch(SeekBar bar) {

            userSeeking = true;
            removeCallbacks(progressRunnable);
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress,
                                      boolean fromuser) {

            if (!fromuser) {
                // We're not interested in programmatically generated changes to
                // the progress bar's position.
                return;
            }

            long duration = videoPlayer.getDuration();

            // Converts per-mille back to milliseconds: a duration of 200000 ms and progress 250
            // gives 50000 ms.
            long newposition = (duration * progress) / 1000L;
            videoPlayer.seekTo((int) newposition);

            if (currentTimeView != null)
                currentTimeView.setText(formatTime((int) newposition));
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {

            userSeeking = false;

            updateProgress();

            // Restarts the progress loop that onStartTrackingTouch removed.
            post(progressRunnable);

        }

    };

    /**
     *
     * Called by the progressRunnable or when the user start/stop scrubbing the
     *
     * media.
     */

    private int updateProgress() {

        // Returns 0 without a player or during a drag. The 0 then makes progressRunnable's next
        // delay a full 1000 ms.
        if (videoPlayer == null || userSeeking)
            return 0;

        int position = videoPlayer.getPlayProgress();

        int duration = videoPlayer.getDuration();

        if (bottomSeekProgress != null) {
            // Skipping a zero duration avoids a division by zero. In that case the bar keeps its
            // last value.
            if (duration > 0) {
                // use long to avoid overflow

                long pos = 1000L * position / duration;

                // Example: position 50000 ms of 200000 ms gives 1000 * 50000 / 200000 = 250.
                bottomSeekProgress.setProgress((int) pos);
            }
        }

        if (totalTimeView != null)
            totalTimeView.setText(formatTime(duration));

        if (currentTimeView != null)
            currentTimeView.setText(formatTime(position));

        // progressRunnable uses the returned position to align its next tick.
        return position;

    }

    /**
     *
     * Called to update the duration / current time display in the controls.
     *
     * @param dur time in milliseconds
     *
     * @return the formatted time
     *
     */

    private String formatTime(int dur) {

        // Example: 3725000 ms gives 3725 s, which is 5 seconds, 62 % 60 = 2 minutes and 1 hour,
        // formatted "1:02:05". 65000 ms gives "01:05".
        int totalSeconds = dur / 1000;

        int seconds = totalSeconds % 60;

        int minutes = (totalSeconds / 60) % 60;

        int hours = totalSeconds / 3600;

        // Without the reset, each call would append to the previous text in the shared builder.
        formatBuilder.setLength(0);

        // Hours appear only when non-zero; shorter times use the two-field minutes:seconds form.
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    /**
     * Called by togglePlayback() to display the correct image to the playback
     * button depending on the playback state.
     */
    private void updatePlayButton() {
        if (rootView == null || startButton == null)
            return;

        // The button is hidden while the player plays and shown when it doesn't; both branches set
        // the same image.
        if (videoPlayer.isPlaying()) {
            startButton.setImageResource(R.drawable.icon_mv_post_data_start);
            startButton.setVisibility(View.GONE);
        } else {
            startButton.setImageResource(R.drawable.icon_mv_post_data_start);
            startButton.setVisibility(View.VISIBLE);
        }

    }

    /**
     *
     * Inflate the view you want to use as controller and initialize its
     *
     * controls. Subclasses provide the layout through getLayoutId().
     *
     * @return The view that holds some controls for the media controller.
     */
    protected View inflateView() {
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates with no parent, so the caller has to attach the returned view. initViews then
        // binds the controls inside this new tree.
        rootView = inflate.inflate(getLayoutId(), null);
        initViews(rootView);
        return rootView;
    }

    /**
     *
     * Hide current controller.
     */

    public void hide() {
        // hide() only stops the progress loop and clears the flag; it changes no view visibility.
        if (controlsShowing) {
            removeCallbacks(progressRunnable);
            controlsShowing = false;
        }
    }

    public boolean isShowing() {
        return controlsShowing;
    }

    public abstract int getLayoutId();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // rootView is this view from the constructor, so children inflated from XML are bound
        // here.
        if (rootView != null) {
            initViews(rootView);
        }
    }

    /**
     *
     * Show the controller on screen. It will go away
     *
     * automatically after specified 'timeout' miliseconds of inactivity.
     *
     * @param timeout
     */

    public void show(int timeout) {

        // The first show refreshes the time and progress; the timed loop then keeps them current.
        if (!controlsShowing) {
            updateProgress();
            controlsShowing = true;
        }
        // Removing first keeps repeated show() calls from running two progress loops at once.
        removeCallbacks(progressRunnable);
        post(progressRunnable);

        // A timeout of 0 shows the controls with no automatic hide.
        if (timeout != 0)
            postDelayed(hideRunnable, timeout);
    }

    public void setVideoPlayer(VideoCacheCallback videoPlayer) {
        this.videoPlayer = videoPlayer;

    }
}
