package com.melnodex.oldboy.ui.view.community;

import static org.junit.Assert.assertTrue;

import com.melnodex.oldboy.Drive;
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
        Drive.signIn(1002, true);
        Drive d = new Drive().start().tap("我的").tap("ry_author_content").tap("直播");
        d.on(UserDetailActivity.class);
        assertTrue(d.waitFor("张姐唱越剧 回放 红楼梦"));
        assertTrue(d.texts().contains("张姐唱越剧 回放 十八相送"));
        assertTrue(d.texts().contains("直播中"));
        // the highlights tab shows each highlight's view count
        d.tap("精彩片段");
        assertTrue(d.waitFor("1500"));
    }
}
