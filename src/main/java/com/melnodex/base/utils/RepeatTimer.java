/*
 * Adds only a constructor that takes a TimerListener; the delay and period both come from
 * KwTimer.start(delayMs, intervalMs).
 */
package com.melnodex.base.utils;

/**
 * Calls its listener on the main thread after a delay, then again every period until stop: a
 * KwTimer under the banner's name; its TimerListener is KwTimer's (the banner uses onTimer).
 */
public class RepeatTimer extends KwTimer {

    public RepeatTimer(TimerListener listener) {
        super(listener);
    }
}
