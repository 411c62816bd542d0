/*
 * Signs in, opens the home page's live tab and checks the rooms listed from the server: one title
 * and a 1280 figure must show, and a third title must not. Tapping a room must open
 * AudienceActivity on that room's streamer, and the room must greet the signed-in viewer by name
 * once the viewer has joined.
 */
package com.melnodex.oldboy.live.roomutil.frg;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.live.audience.AudienceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The home page's live tab lists the rooms on air from the store; a room opens the audience screen and the viewer enters it. */
@RunWith(RobolectricTestRunner.class)
public class LiveListFromServerTest {

    @After
    public void leave() {
        Drive.leave();
    }

    @Test
    public void liveTabListsTheRoomsOnAirAndOpensOne() {
        Drive d = new Drive().start().tap("我的").signIn("13800000001").tap("直播");
        assertTrue(d.waitFor("老李说京剧"));
        assertTrue(d.texts().contains("1280"));
        assertFalse(d.texts().contains("小王的戏迷茶馆"));
        d.tap("张姐唱越剧");
        d.on(AudienceActivity.class);
        // The streamer's name on the audience screen shows that the tap opened the room that was
        // tapped.
        assertTrue(d.texts().contains("越剧张姐"));
        // IM sign-in with the stand-in's signature, the room's group joined: the room greets the viewer
        assertTrue(d.waitFor("戏迷小王 进入直播间"));
    }
}
