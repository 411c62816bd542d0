/*
 * Checks the touch zones of AdContainerView. A 200 by 200 container holds one child that counts
 * every touch, and single ACTION_DOWN events are sent at chosen points. With no zone every touch
 * reaches the child. Once a zone is added, a touch outside it is taken by the container and never
 * reaches the child.
 */
package com.melnodex.oldboy.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Screens4AdContainerTest {

    private AdContainerView container;
    /**
     * Counts the touches the child's listener saw; JUnit makes a new instance for each test, so it
     * starts at 0 each time.
     */
    private int childTouches;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new AdContainerView(activity);
        View child = new View(activity);
        child.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                childTouches++;
                return true;
            }
        });
        container.addView(child);
        // Measured and laid out exactly, so the child covers 0 to 200 on both axes and hit testing
        // has real bounds.
        container.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 200, 200);
    }

    private boolean touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single down event with meta state 0 is enough for dispatch to choose a target.
        MotionEvent ev = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        boolean handled = container.dispatchTouchEvent(ev);
        // Recycled after dispatch, since obtain takes events from a shared pool.
        ev.recycle();
        return handled;
    }

    @Test
    public void withoutZonesEveryTouchReachesTheAd() {
        touch(150, 150);
        assertEquals(1, childTouches);
    }

    @Test
    public void touchOutsideTheClickableAreaIsSwallowed() {
        container.addZone(0, 0, 100, 100);

        // Returns true because the container consumes the touch itself.
        assertTrue(touch(150, 150));
        assertEquals(0, childTouches);

        // The zone's corner at 100,100 counts as inside, so this touch reaches the child.
        touch(100, 100);
        assertEquals(1, childTouches);
    }
}
