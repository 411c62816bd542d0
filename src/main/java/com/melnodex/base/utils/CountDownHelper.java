/*
 * Redeclaring onTick without a body makes it abstract here, so CountDownCallback has one method to
 * implement and can be a lambda; onTimer stays an empty default.
 */
package com.melnodex.base.utils;

/**
 * Ticks a countdown on the main thread: the callback is called every interval until stop; the
 * caller keeps the count itself. A KwTimer whose callback uses onTick.
 */
public class CountDownHelper extends KwTimer {

    public interface CountDownCallback extends TickListener {
        @Override
        void onTick();
    }

    public CountDownHelper(CountDownCallback callback) {
        super(callback);
    }
}
