/*
 * Adds only a constructor that takes a TickListener; interval, start and stop all come from
 * KwTimer.
 */
package com.melnodex.base.utils;

/**
 * A repeating timer on the main thread that calls its listener every interval until stop: a
 * KwTimer under the video player's name; its TickListener is KwTimer's (the player uses onTimer).
 */
public class TickTimer extends KwTimer {

    public TickTimer(TickListener listener) {
        super(listener);
    }
}
