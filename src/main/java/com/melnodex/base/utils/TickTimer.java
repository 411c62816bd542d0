package com.melnodex.base.utils;

import android.os.Handler;
import android.os.Looper;

/** A repeating timer on the main thread that calls its listener every interval until stop. */
public class TickTimer {

    public interface TickListener {
        void onTimer();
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
            handler.postDelayed(this, interval);
            listener.onTimer();
        }
    };

    public TickTimer(TickListener listener) {
        this.listener = listener;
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

    public boolean isRunning() {
        return running;
    }
}
