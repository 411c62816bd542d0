package com.melnodex.common.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks on the main thread every period until stopped, or until a given number of ticks when
 * started with a count. The tick count starts at 0 on each start and counts the ticks made.
 */
public class CountDownTimer2 {

    public interface TimerCallback {
        void onTick(CountDownTimer2 timer);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TimerCallback callback;
    private long period;
    private int maxCount;
    private int tickCount;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            tickCount++;
            handler.postDelayed(this, period);
            callback.onTick(CountDownTimer2.this);
            if (maxCount > 0 && tickCount >= maxCount) {
                stop();
            }
        }
    };

    public CountDownTimer2(TimerCallback callback) {
        this.callback = callback;
    }

    /** Ticks every periodMs until stop; the first tick comes one period after this call. */
    public void start(long periodMs) {
        startWithCount(periodMs, 0);
    }

    /** Ticks every periodMs and stops by itself after count ticks (0: no limit). */
    public void startWithCount(long periodMs, int count) {
        stop();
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
