package com.melnodex.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Ticks a countdown on the main thread: the callback is called every interval until stop; the
 * caller keeps the count itself.
 */
public class CountDownHelper {

    public interface CountDownCallback {
        void onTick();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CountDownCallback callback;
    private long interval;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            handler.postDelayed(this, interval);
            callback.onTick();
        }
    };

    public CountDownHelper(CountDownCallback callback) {
        this.callback = callback;
    }

    public void start(long intervalMs) {
        stop();
        interval = Math.max(1, intervalMs);
        running = true;
        handler.postDelayed(tick, interval);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
