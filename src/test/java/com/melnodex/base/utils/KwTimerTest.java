/*
 * Checks that KwTimer calls its listener once per interval on the main looper and stops calling it
 * after stop.
 */
package com.melnodex.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KwTimerTest {

    private int ticks;

    @Test
    public void ticksEveryIntervalUntilStopped() {
        KwTimer timer = new KwTimer(new KwTimer.TickListener() {
            @Override
            public void onTick() {
                ticks++;
            }
        });
        timer.start(1000);
        // Robolectric's main looper runs the posted ticks as virtual time advances: 3000 ms at a
        // 1000 ms interval gives 3 ticks.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(3, ticks);
        timer.stop();
        assertFalse(timer.isRunning());
        // Another 3000 ms after stop must add no ticks.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(3, ticks);
    }
}
