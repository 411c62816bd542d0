/*
 * One Runnable posted on a main-looper Handler drives the timer. Each run reposts itself for the
 * next interval and then calls the listener, until running is false. start always stops first, so
 * there is never more than one chain of ticks, and listeners run on the main thread whatever
 * thread started the timer.
 */
package com.melnodex.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer on the main thread: after start, the listener is called every interval
 * milliseconds until stop (or cancel). Starting again restarts it with the new interval.
 */
public class KwTimer {

    /** Called on each tick; a listener overrides the one of the two it uses. */
    public interface TickListener {
        default void onTick() {
        }

        default void onTimer() {
        }
    }

    public interface TimerListener extends TickListener {
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TickListener listener;
    private long interval;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // The next tick is posted before the listener runs, so a listener that calls stop
            // still removes it.
            handler.postDelayed(this, interval);
            if (listener != null) {
                listener.onTick();
                // Both callbacks run on every tick, so a listener that overrides both gets two
                // calls per tick.
                listener.onTimer();
            }
        }
    };

    public KwTimer(TickListener listener) {
        this.listener = listener;
    }

    public void start(long intervalMs) {
        start(intervalMs, intervalMs);
    }

    /** The first tick comes after delayMs, the next ones every intervalMs. */
    public void start(long delayMs, long intervalMs) {
        stop();
        // Intervals are at least 1 ms and delays at least 0, so start(-5, 0) fires at once and
        // then every 1 ms. start(1000) fires at about 1000, 2000 and 3000 ms.
        interval = Math.max(1, intervalMs);
        running = true;
        handler.postDelayed(tick, Math.max(0, delayMs));
    }

    /** Goes on ticking every intervalMs, if the timer is not running already. */
    public void resume(long intervalMs) {
        // A running timer keeps its old interval and ignores the new one.
        if (!running) {
            start(intervalMs);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void cancel() {
        stop();
    }

    public boolean isRunning() {
        return running;
    }
}
