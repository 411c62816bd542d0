/*
 * Defines a video player base that keeps one playback state under a lock and leaves the media work
 * to subclasses. Subclasses implement the abstract source, prepare, playback and surface methods
 * and report progress by calling setState. Each real change of state is forwarded to the
 * registered VideoPlayerListener through DuoThreadPool. The is* queries all derive from getState,
 * so they depend on the numeric order of the STATE_ constants.
 */
package com.melnodex.oldboy.media;

import android.net.Uri;
import android.view.Surface;

import com.melnodex.core.thread.DuoThreadPool;

public abstract class BaseVideoPlayer {
    /**
     * The numeric order matters: isPrepared treats every value from STATE_PREPARED upward as
     * prepared.
     */
    public static final int STATE_STOPPED = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PAUSED = 3;
    public static final int STATE_PLAYING = 4;
    public static final int STATE_COMPLETED = 5;
    private final Object stateLock = new Object();
    private int state = STATE_STOPPED;
    protected boolean autoPlay = true;
    protected VideoPlayerListener listener = null;


    public int getState() {
        synchronized (stateLock) {
            return state;
        }
    }


    public abstract void pause();

    public abstract int getVideoWidth();

    public abstract int getVideoHeight();

    public abstract void release();

    public abstract void seekTo(int i);

    public abstract void setSurface(Surface surface);

    public abstract void prepare();

    public abstract boolean setDataSource(Uri uri);

    public void setState(int newState) {
        boolean shouldNotify = false;
        int prevState;
        synchronized (stateLock) {
            // The previous value is read and replaced under the lock, so two concurrent callers
            // cannot both see the same previous value; setting the current state again notifies
            // nothing.
            prevState = this.state;
            this.state = newState;
            if (this.state != prevState) {
                shouldNotify = true;
            }
        }
        // Notify the listener of the state change
        final VideoPlayerListener currentListener = this.listener;
        // The listener is read once into a local, so a setListener call between this check and the
        // posted Runnable cannot swap it or make it null.
        if (shouldNotify && currentListener != null) {
            DuoThreadPool.post(new Runnable() {
                public void run() {
                    currentListener.onStarted(BaseVideoPlayer.this);
                }
            });
        }
    }


    public abstract void start3();

    public abstract void stop();

    public abstract int getDuration();

    public abstract int getCurrentPosition();

    public boolean isStopped() {
        return getState() == STATE_STOPPED || getState() == STATE_COMPLETED;
    }

    public boolean isPrepared() {
        // For example STATE_PAUSED (3) and STATE_COMPLETED (5) both count as prepared, while
        // STATE_PREPARING (1) does not.
        return getState() >= STATE_PREPARED;
    }

    public boolean isPaused() {
        return getState() == STATE_PAUSED;
    }

    public boolean isCompleted() {
        return getState() == STATE_COMPLETED;
    }

    public boolean isPreparing() {
        return getState() == STATE_PREPARING;

    }

    public boolean isPlaying() {
        return getState() == STATE_PLAYING;
    }

    public void setAutoPlay(boolean auto) {
        this.autoPlay = auto;
    }

    public void setListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void resume() {
        // Resuming is the same as starting, and is delegated to the subclass's start3.
        start3();
    }

    public interface VideoPlayerListener {
        void onStarted(BaseVideoPlayer baseVideoPlayer);

        void onVideoSizeChanged(BaseVideoPlayer baseVideoPlayer, int width, int height);

        void onPrepared(BaseVideoPlayer baseVideoPlayer);

        void onCompletion(BaseVideoPlayer baseVideoPlayer);

        boolean onError(BaseVideoPlayer baseVideoPlayer, int what, int extra);

        void onStopped(BaseVideoPlayer baseVideoPlayer);
    }
}
