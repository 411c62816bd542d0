/*
 * Pins the splash's timing with no ad: it has not moved on at 1.9 s, and by 2.1 s it has started
 * opera's MainActivity and is finishing. The back key is consumed without closing it.
 */
package com.melnodex.opera.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.melnodex.oldboy.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Opera's start: with no splash ad provider (no fill) the splash waits 2 s, then starts opera's
 * MainActivity and finishes; back is swallowed meanwhile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OperaSplashTest {

    @Test
    public void withoutAdGoesOnToMainAfterTwoSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(splash.isFinishing());

        // 1900 ms is still short of the 2 s wait, so nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());

        // 200 ms more makes 2100 ms in total, past the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backKeyIsSwallowed() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // onKeyDown returns true for back, meaning the key is consumed, and the splash does not
        // finish.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(splash.isFinishing());
    }
}
