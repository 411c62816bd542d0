/*
 * Starts the app on its home feed with Drive, finds feed rows by title with StandInUser.rowOf, and
 * taps the rows' listen icons in turn. Each icon's drawable is read back by the resource id it was
 * created from. This lets the test check which row shows the listening state after each tap.
 */
package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home feed's listen icon follows the playing video: listening to a second feed video moves the listening icon from the first row to its own. */
@RunWith(RobolectricTestRunner.class)
public class FeedListenIconFollowsPlayingTest {
    private static final String FIRST = "黄梅戏 天仙配 夫妻双双把家还", SECOND = "越剧 红楼梦 天上掉下个林妹妹";

    @Test
    public void theRowOfTheVideoNowPlayingShowsTheListeningIcon() {
        Drive app = new Drive().start();
        // Both titles must be in the feed before their rows can be looked up.
        assertTrue(app.waitFor(FIRST) && app.waitFor(SECOND));
        View feed = app.screen.getWindow().getDecorView();

        listen(feed, FIRST);
        assertEquals(R.drawable.icon_listening_list, icon(feed, FIRST));
        listen(feed, SECOND);
        // Listening to the second video returns the first row to the plain listen icon.
        assertEquals(R.drawable.icon_listen_list, icon(feed, FIRST));
        assertEquals(R.drawable.icon_listening_list, icon(feed, SECOND));
    }

    @After
    public void leave() {
        Drive.leave();
    }

    /** Taps the row's listen icon: the app plays that video in listening mode. */
    private static void listen(View feed, String title) {
        StandInUser.rowOf(feed, title).findViewById(R.id.iv_list_listen).performClick();
        // Drive.idle(1) lets the click's playback and row update run before the icon is read.
        Drive.idle(1);
    }

    private static int icon(View feed, String title) {
        // getCreatedFromResId gives the drawable resource the ImageView was set from, which the
        // asserts compare with R.drawable ids.
        return shadowOf(((ImageView) StandInUser.rowOf(feed, title).findViewById(R.id.iv_list_listen)).getDrawable()).getCreatedFromResId();
    }
}
