/*
 * Adapts LoopTimer's callback: the wrapped callback casts the timer it receives back to
 * CountDownTimer2.
 */
package com.melnodex.common.util;

/**
 * Ticks on the main thread every period until stopped, or until a given number of ticks when
 * started with a count: a LoopTimer whose callback is handed this timer under its own type.
 */
public class CountDownTimer2 extends LoopTimer {

    public interface TimerCallback {
        void onTick(CountDownTimer2 timer);
    }

    public CountDownTimer2(final TimerCallback callback) {
        super(new Callback() {
            @Override
            public void onTick(LoopTimer timer) {
                // The cast holds as long as LoopTimer hands its callback the timer itself.
                callback.onTick((CountDownTimer2) timer);
            }
        });
    }

    /** Ticks every periodMs and stops by itself after count ticks (0: no limit). */
    public void startWithCount(long periodMs, int count) {
        start(periodMs, count);
    }
}
