package com.melnodex.oldboy.live.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.data.mgr.UserManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The wheel: the store's winners scroll, a spin uses one of the user's chances and brings the store's award. */
@RunWith(RobolectricTestRunner.class)
public class LotteryFromServerTest {

    @After
    public void leave() {
        Drive.leave();
    }

    @Test
    public void aSpinUsesAChanceAndShowsTheAward() {
        Drive d = new Drive().start().tap("我的").signIn("13800000001");
        // the app keeps the chances a live room's report_wheel_chance reply brings (the store's wallet of 1001 has 3)
        UserManager.getInstance().setWheelGameChance(3);
        // the search page's entry opens this wheel only when the config picks the classic one (the stand-in's picks the coin wheel)
        LotteryActivity.start(d.screen);
        d.follow().on(LotteryActivity.class);
        assertTrue(d.waitFor("剩余3次"));
        assertTrue(d.waitFor("抽中50元话费"));
        d.tap("iv_pointer");
        assertTrue(d.waitFor("剩余2次"));
        // the store's first award, a flower, comes back in the gift bag (the landing animation does not run here)
        assertEquals(Integer.valueOf(1), UserManager.getInstance().getUserData().getGift_bag().get("11"));
    }

    @Test
    public void spinAnsweredAfterFiveIdleRoundsStillShowsItsAward() {
        Drive d = new Drive().start().tap("我的").signIn("13800000002");
        // the store's wallet of 1002 has one chance
        UserManager.getInstance().setWheelGameChance(1);
        LotteryActivity.start(d.screen);
        d.follow().on(LotteryActivity.class);
        assertTrue(d.waitFor("剩余1次"));
        holdTheNetwork(5000);
        d.tap("iv_pointer");
        assertTrue(d.waitFor("tv_prize_desp"));
    }

    @Test
    public void myPhoneFeesListTheOrdersWonOnTheWheel() {
        Drive d = new Drive().start().tap("我的").signIn("13800000001");
        LotteryActivity.start(d.screen);
        d.follow().tap("tv_my_huafei").on(MyTelephoneCharges.class);
        assertTrue(d.texts().toString(), d.waitFor("50元话费"));
        assertTrue(d.texts().contains("10元话费"));
        assertTrue(d.texts().contains("立即兑换"));
    }

    @Test
    public void coinWheelListsTheSpinsAndTooFewCoinsOpenTheRecharge() {
        Drive d = new Drive().start().tap("我的").signIn("13800000003");
        LotteryActivityXcoin.start(d.screen);
        d.follow().on(LotteryActivityXcoin.class);
        assertTrue(d.waitFor("转10次"));
        assertTrue(d.texts().contains("x10"));
        // user 1003 has no coins: a spin is refused before any request, and his first recharge counts double
        d.tap("x90");
        assertEquals("戏币不足，请充值", ShadowToast.getTextOfLatestToast());
        assertTrue(d.waitFor("立即充值6元（得120戏币）"));
    }

    @Test
    public void coinSpinAnsweredAfterFiveIdleRoundsStillShowsItsPrize() {
        Drive d = new Drive().start().tap("我的").signIn("13800000002");
        LotteryActivityXcoin.start(d.screen);
        d.follow().on(LotteryActivityXcoin.class);
        assertTrue(d.waitFor("x10"));
        // a slow answer: the app's four network threads stay busy for 5 s, longer than five idle rounds take here
        holdTheNetwork(5000);
        d.tap("x10");
        assertTrue(d.waitFor("tv_prize_desp"));
    }

    private static void holdTheNetwork(long millis) {
        for (int i = 0; i < 4; i++) {
            DuoThreadPool.submit(DuoThreadPool.JobType.NET, () -> {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    // let the request through
                }
            });
        }
    }
}
