/*
 * Robolectric tests of a streamer's recorded broadcasts, built from Drive chains that sign in with
 * a phone number and open either the user's own page or the 关注 tab under 戏曲. One case also deletes
 * a record from its player. It then calls Drive.leave() partway and starts a new Drive, so the
 * record list is loaded again from the server. Drive.leave() runs after every case.
 */
package com.melnodex.oldboy.ui.view.community;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.live.audience.StreamerVideoPlayActivity;
import com.melnodex.oldboy.ui.view.user.UserDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A streamer's own page from the "mine" tab: the recorded broadcasts under its room on air, and the highlights. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackFromServerTest {

    @After
    public void leave() {
        Drive.leave();
    }

    @Test
    public void streamerPageListsTheRecordsAndTheHighlights() {
        // ry_author_content opens the signed-in user's own page and 直播 selects its broadcast tab.
        // on(...) asserts that UserDetailActivity is the current screen.
        Drive d = new Drive().start().tap("我的").signIn("13800000002").tap("ry_author_content").tap("直播");
        d.on(UserDetailActivity.class);
        assertTrue(d.waitFor("张姐唱越剧 回放 红楼梦"));
        assertTrue(d.texts().contains("张姐唱越剧 回放 十八相送"));
        assertTrue(d.texts().contains("直播中"));
        // the highlights tab shows each highlight's view count
        d.tap("精彩片段");
        // 1500 is a highlight's view count from the server's data, seen only once the 精彩片段 tab has
        // loaded.
        assertTrue(d.waitFor("1500"));
    }

    // job 15: the 关注 tab's strip lists the followed streamers' rooms on air and their records; a record opens its player
    @Test
    public void followTabListsTheFollowedStreamersRoomsAndRecords() {
        Drive d = new Drive().start().tap("我的").signIn("13800000001").tap("戏曲").tap("关注");
        assertTrue(d.waitFor("最新回放"));
        // containsAll requires both streamers' names and the on-air label among the screen's
        // texts, in any order.
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("张姐唱越剧", "老李说京剧", "直播中")));
        d.tap("张姐唱越剧 回放 十八相送").on(StreamerVideoPlayActivity.class);
    }

    // job 15: a streamer deletes a record from its player's more menu; its record list then lacks it
    @Test
    public void recordDeletedFromItsPlayerLeavesTheStreamersList() {
        Drive d = new Drive().start().tap("我的").signIn("13800000003").tap("ry_author_content").tap("直播");
        d.tap("老李说京剧 回放 空城计").on(StreamerVideoPlayActivity.class);
        d.tap("more_iv");
        // the more menu is a popup window over the player
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(com.melnodex.oldboy.R.id.delete_tv).performClick();
        // Deleting closes the player, so its activity must be finishing.
        assertTrue(d.screen.isFinishing());
        Drive.leave();
        d = new Drive().start().tap("我的").signIn("13800000003").tap("ry_author_content").tap("直播");
        // Waiting for the other record, 定军山, proves the new list has loaded. Without it the
        // absence check could pass on a page that had not loaded.
        assertTrue(d.waitFor("老李说京剧 回放 定军山"));
        assertFalse(d.texts().contains("老李说京剧 回放 空城计"));
    }
}
