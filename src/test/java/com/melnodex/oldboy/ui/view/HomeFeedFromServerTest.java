/*
 * Runs the real start sequence by hand: the splash is built, its privacy dialog is answered, and
 * the next activity is built from the intent the splash recorded. The feed loads in the
 * background, so the test alternates short real sleeps with advancing the main looper until the
 * expected title is shown or the tries run out. hasText walks the view tree looking for a shown
 * TextView with exactly that text.
 */
package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.oldboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start against the server stand-in: consent, then the main screen, whose home feed lists the store's videos. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedFromServerTest {

    @Test
    public void startReachesTheMainScreenWithTheHomeFeedFromTheStore() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Two seconds of looper time let the splash show its privacy dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // tv_yes agrees to the privacy terms.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_yes).performClick();
        // Five more seconds cover the splash's wait before it starts the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        boolean found = false;
        // Up to 300 tries, each a 20 ms sleep plus 100 ms of looper time, give background loading
        // about 6 s of real time to finish.
        for (int i = 0; i < 300 && !found; i++) {
            // A real sleep lets background threads progress, which idling the main looper does
            // not.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            found = hasText(main.getWindow().getDecorView(), "黄梅戏 天仙配 夫妻双双把家还");
        }
        assertTrue(found);
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares the CharSequence without converting it, and isShown leaves out
        // hidden views and views under hidden parents.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof RecyclerView) {
            // A RecyclerView is measured at 1080 px wide and up to 1920 px tall so that its rows
            // are laid out as children before the walk.
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
