/*
 * Repeats a callback on the main thread by posting one Runnable through a Handler, which posts
 * itself again on each tick. start resets the period, limit and count, then posts the first tick.
 * Each tick posts the next one before calling back, so onTick may call stop or start to change the
 * loop. The running flag makes a tick that is already running when stop is called do nothing.
 */
package com.melnodex.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main thread every period until stopped, or until a given number of ticks when
 * started with a count. The tick count starts at 0 on each start and counts the ticks made.
 */
public class LoopTimer {

    public interface Callback {
        void onTick(LoopTimer timer);
    }

    /**
     * Bound to the main looper, so onTick always runs on the main thread whichever thread calls
     * start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Callback callback;
    private long period;
    private int maxCount;
    private int tickCount;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stop sees running false and neither posts again nor calls
            // back.
            if (!running) {
                return;
            }
            tickCount++;
            // Posting before the callback keeps the spacing fixed and lets onTick call stop, which
            // removes this pending post.
            handler.postDelayed(this, period);
            callback.onTick(LoopTimer.this);
            // With count 3, ticks fire after 1, 2 and 3 periods; the third sees tickCount 3 and
            // stop removes the post made just above.
            if (maxCount > 0 && tickCount >= maxCount) {
                stop();
            }
        }
    };

    public LoopTimer(Callback callback) {
        this.callback = callback;
    }

    /** Ticks every periodMs until stop; the first tick comes one period after this call. */
    public void start(long periodMs) {
        start(periodMs, 0);
    }

    /** Ticks every periodMs and stops by itself after count ticks (0: no limit). */
    public void start(long periodMs, int count) {
        // Cancels any pending tick so a restart never leaves two posts of tick queued.
        stop();
        // A period below 1 ms, including 0 or a negative value, is raised to 1 ms.
        period = Math.max(1, periodMs);
        maxCount = count;
        tickCount = 0;
        running = true;
        handler.postDelayed(tick, period);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }

    public int getTickCount() {
        return tickCount;
    }
}
