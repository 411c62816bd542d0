package com.melnodex.base.utils;

import android.os.Handler;
import android.os.Looper;

/** Calls its listener on the main thread after a delay, then again every period until stop. */
public class RepeatTimer {

    public interface TimerListener {
        void onTimer();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TimerListener listener;
    private long period;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            handler.postDelayed(this, period);
            listener.onTimer();
        }
    };

    public RepeatTimer(TimerListener listener) {
        this.listener = listener;
    }

    public void start(long delayMs, long periodMs) {
        stop();
        period = Math.max(1, periodMs);
        running = true;
        handler.postDelayed(tick, Math.max(0, delayMs));
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public boolean isRunning() {
        return running;
    }
}
