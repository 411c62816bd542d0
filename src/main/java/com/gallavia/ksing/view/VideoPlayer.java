/*
 * A caller sets a listener, sets a file that prepares asynchronously, attaches a surface, then
 * starts, pauses, seeks or releases. Three flags track state: prepared guards every call that
 * needs a ready MediaPlayer, startWhenPrepared remembers a start that came too early, and playing
 * drives the progress tick. That tick reposts itself on the main thread every 50 ms only while
 * playing is true. isStopped is simply not playing, so a paused player counts as stopped too.
 */
package com.gallavia.ksing.view;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.gallavia.ksing.player.PlayerListener;

import java.io.IOException;

/**
 * Plays one recorded video file on a surface and reports its position every 50 ms while it
 * plays. Stopped means not started yet, ended or released.
 */
public class VideoPlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    private static final int PROGRESS_INTERVAL_MS = 50;

    private MediaPlayer player;
    private PlayerListener listener;
    private String dataSource;
    private boolean prepared = false;
    private boolean playing = false;
    private boolean startWhenPrepared = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Checks player and playing on every run, so after pause, completion or release the chain ends
     * by itself even if a post was already queued.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (player != null && playing) {
                if (listener != null) {
                    listener.onProgress(VideoPlayer.this, player.getCurrentPosition());
                }
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Starts preparing the file at once; start() before it is ready plays it when ready.
     */
    public void setDataSource(String path) {
        // Drops any previous player and its pending tick, so only one MediaPlayer exists at a
        // time.
        release();
        dataSource = path;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // After a failure player is null again, so later calls do nothing; dataSource still
            // holds the path, so getCurrentFrame still tries to read it.
            release();
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    public void start() {
        if (player == null) {
            return;
        }
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        player.start();
        playing = true;
        // Removing first keeps a single tick chain when start is called twice in a row.
        handler.removeCallbacks(progressTick);
        handler.post(progressTick);
    }

    public void pause() {
        // Cleared so that a pause during preparation cancels the deferred start.
        startWhenPrepared = false;
        if (player != null && prepared && playing) {
            player.pause();
        }
        playing = false;
        handler.removeCallbacks(progressTick);
    }

    public void seekTo(int positionMs) {
        if (player != null && prepared) {
            player.seekTo(positionMs);
        }
    }

    public boolean isStopped() {
        return !playing;
    }

    /**
     * Length in ms, 0 until the file is ready.
     */
    public int getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    /**
     * The frame at the current position, or null when it cannot be read.
     */
    public Bitmap getCurrentFrame() {
        if (dataSource == null) {
            return null;
        }
        // The retriever takes microseconds, and multiplying by 1000L keeps the maths in long: 2500
        // ms becomes 2500000. Before preparation the frame near the start is used.
        long positionUs = player != null && prepared ? player.getCurrentPosition() * 1000L : 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(dataSource);
            // OPTION_CLOSEST_SYNC returns the nearest key frame, which can differ from the exact
            // position.
            return retriever.getFrameAtTime(positionUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Runs after a returned frame and after a failure alike; a new retriever opens the
                // file on every call.
                retriever.release();
            } catch (Exception e) {
                // nothing more to free
            }
        }
    }

    public void release() {
        handler.removeCallbacks(progressTick);
        playing = false;
        prepared = false;
        startWhenPrepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Set before notifying, so the listener may already call getDuration, seekTo or start.
        prepared = true;
        if (listener != null) {
            listener.onPrepared(this);
        }
        // Replays a start that arrived during preparation. The flag is cleared first, and start
        // now finds prepared true, so it cannot defer again.
        if (startWhenPrepared) {
            startWhenPrepared = false;
            start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // prepared stays true, so seekTo and start still act on the finished file.
        playing = false;
        handler.removeCallbacks(progressTick);
        if (listener != null) {
            listener.onCompletion(this);
        }
    }
}
