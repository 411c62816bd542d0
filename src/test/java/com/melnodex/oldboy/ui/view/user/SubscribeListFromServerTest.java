package com.melnodex.oldboy.ui.view.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnodex.oldboy.Drive;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "My subscriptions" from the "mine" tab lists the user's subscriptions from the store. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeListFromServerTest {

    @After
    public void leave() {
        Drive.leave();
    }

    @Test
    public void subscriptionsListTheStoresRecordsOfTheUser() {
        Drive.signIn(1001, false);
        Drive d = new Drive().start().tap("我的").tap("user_subscribe_rl");
        d.on(UserFollowActivity.class);
        assertTrue(d.waitFor("越剧名段"));
        assertTrue(d.texts().contains("黄梅戏经典"));
        assertFalse(d.texts().contains("豫剧经典"));
    }
}
