/*
 * From the main screen, tapping the bottom 动态 tab must load the newest posts from the test server.
 * The case waits for a known post and then checks the 最新 tab title.
 */
package com.melnodex.oldboy.ui.view.community;

import static com.melnodex.oldboy.StandInUser.openMine;
import static com.melnodex.oldboy.StandInUser.shows;
import static com.melnodex.oldboy.StandInUser.tapText;
import static com.melnodex.oldboy.StandInUser.waitFor;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bottom 动态 tab (PostAllFragment) shows its tab titles and the newest posts from the store. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTabTest {

    @Test
    public void theCommunityTabShowsTheNewestPosts() {
        MainActivity main = openMine();
        View screen = main.getWindow().getDecorView();
        tapText(screen, "动态");
        // Posts arrive asynchronously, so the case waits for them; the tab title is only checked
        // afterwards.
        assertTrue(waitFor(() -> shows(screen, "第一次上台，有点紧张")));
        assertTrue(shows(screen, "最新"));
    }
}
