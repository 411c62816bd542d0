/*
 * Holds the state and listeners that all players share. Subclasses implement the abstract playback
 * calls, record progress with setState and setIdle, and fire the protected listeners themselves,
 * while callers only read state and register listeners. state and idle are volatile, so a write on
 * one thread is seen by reads on another.
 */
package com.melnodex.media.player;

/**
 * An audio player: subclasses do the playing (play, pause, resume, seekTo ...) and report their
 * state with setState; callers read it through isPlaying, isPaused and isPrepared, and hear of
 * completion, errors, seeks and preparation through the listeners.
 * States: 1 idle, 2 preparing, 3 prepared, 4 paused (or prepared and waiting to start),
 * 5 playing, 6 completed.
 */
public abstract class Player {

    /**
     * The order matters: isPrepared treats every value from STATE_PREPARED up as prepared.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_PREPARING = 2;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYING = 5;
    public static final int STATE_COMPLETED = 6;

    /** The value of android.media.MediaPlayer.MEDIA_ERROR_IO. */
    public static final int MEDIA_ERROR_IO = -1004;

    public interface CompletionListener {
        void onCompletion(Player player);
    }

    public interface ErrorListener {
        boolean onError(Player player, int what, int extra);
    }

    public interface PreparedListener {
        void onPrepared(Player player);
    }

    public interface ReadyListener {
        void onReady(Player player);
    }

    public interface SeekListener {
        void onSeek(Player player, int percent, int currentPosition);
    }

    public interface BufferingUpdateListener {
        void onBufferingUpdate(Player player, int percent);
    }

    /**
     * Replaced by each setter call, with null meaning nobody is told; this class never calls them,
     * and subclasses do.
     */
    protected CompletionListener completionListener;
    protected ErrorListener errorListener;
    protected PreparedListener preparedListener;
    protected ReadyListener readyListener;
    protected SeekListener seekListener;
    protected BufferingUpdateListener bufferingUpdateListener;
    /** Whether playback starts as soon as the source is prepared. */
    protected boolean autoStart = true;

    private volatile int state = STATE_IDLE;
    /**
     * Separate from state: setState(STATE_IDLE) leaves it unchanged, so only setIdle(true) marks
     * the player idle again.
     */
    private volatile boolean idle = true;

    public abstract boolean play(String path);

    public abstract void pause();

    public abstract void resume();

    public abstract void stop();

    public abstract void seekTo(int msec);

    public abstract void release();

    public abstract void reset();

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void setLooping(boolean looping);

    public abstract void setMuted(boolean flag);

    public abstract int getBufferedPercent();

    /** The position the subclass's player is at, in milliseconds. */
    public abstract int readPosition();

    /** The duration of the source, in milliseconds. */
    public abstract int readDuration();

    /**
     * Asks the subclass's player directly, while isPlaying reads the state last recorded through
     * setState.
     */
    public abstract boolean isPlayingNow();

    /** Starts a prepared source that is waiting. */
    public void start() {
        // Delegates to resume, so subclasses need only one path for starting a waiting source.
        resume();
    }

    public int getCurrentPosition() {
        return readPosition();
    }

    public int getDuration() {
        return readDuration();
    }

    protected void setState(int state) {
        this.state = state;
        // Any non-idle state clears idle; setState(STATE_PREPARING) after setIdle(true) makes
        // isIdle false.
        if (state != STATE_IDLE) {
            idle = false;
        }
    }

    public int getState() {
        return state;
    }

    protected void setIdle(boolean idle) {
        this.idle = idle;
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPaused() {
        return state == STATE_PAUSED;
    }

    /** Whether the last source played through to its end. */
    public boolean isCompletedNormally() {
        return state == STATE_COMPLETED;
    }

    public boolean isPrepared() {
        // True for prepared, paused, playing and completed, so state 4 (paused) counts while idle
        // and preparing do not.
        return state >= STATE_PREPARED;
    }

    /**
     * Only stored here; subclasses decide when to read it.
     */
    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setCompletionListener(CompletionListener listener) {
        completionListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setPreparedListener(PreparedListener listener) {
        preparedListener = listener;
    }

    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    public void setSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    public void setBufferingUpdateListener(BufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }
}
