/*
 * Shows the Youku short-video channel fragment on the main screen through NavigationUtils and
 * checks two of its feed titles. It taps one video and builds the detail activity from the intent
 * the main screen started. The detail page must list one recommended video and leave out another
 * title.
 */
package com.melnodex.oldboy.ui.view.youku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.ui.utils.NavigationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Youku short videos page against the stand-in: its channels, a channel's feed, and a video's
 * page with the videos recommended beside it. Nothing in the app opens the page, so it is shown on
 * the main screen the way the app shows its pages.
 */
@RunWith(RobolectricTestRunner.class)
public class YkShortVideosTest {

    @Test
    public void theChannelsFeedListsItsVideosAndAVideoOpensWithItsRecommendations() {
        MainActivity main = StandInUser.openMine();
        // Put on the main screen, so its views are read through top(main).
        NavigationUtils.showMainFragment(new YkShortChannelFrg(), "YkShortChannelFrg");
        assertTrue(StandInUser.waitFor(() -> StandInUser.shows(StandInUser.top(main), "京剧脸谱 三分钟看懂")));
        assertTrue(StandInUser.shows(StandInUser.top(main), "名家访谈"));
        StandInUser.tapText(StandInUser.top(main), "一分钟学唱 天仙配");
        Intent next = shadowOf(main).getNextStartedActivity();
        // Checks that the started intent targets YkShortDetailActivity before building it.
        assertEquals(YkShortDetailActivity.class.getName(), next.getComponent().getClassName());
        YkShortDetailActivity detail = Robolectric.buildActivity(YkShortDetailActivity.class, next).setup().get();
        View page = detail.getWindow().getDecorView();
        assertTrue(StandInUser.waitFor(() -> StandInUser.shows(page, "越剧身段 水袖入门")));
        assertTrue(!StandInUser.shows(page, "名家谈戏 黄梅戏的唱腔"));
    }

    /**
     * Signs out through the same helper that the other page tests use.
     */
    @After
    public void leave() {
        StandInUser.signOut();
    }
}
