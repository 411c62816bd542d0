package com.melnodex.oldboy.live.anchor;

import static org.junit.Assert.assertTrue;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.ui.view.coin.LivebcIncomeDetailActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A streamer's live records from the "mine" tab, with the gifts each broadcast received, and its income detail. */
@RunWith(RobolectricTestRunner.class)
public class LiveRecordsFromServerTest {

    @After
    public void leave() {
        Drive.leave();
    }

    @Test
    public void liveRecordsShowTheGiftIncomeAndItsDetail() {
        Drive.signIn(1001, true);
        Drive d = new Drive().start().tap("我的").tap("ry_live_record");
        assertTrue(d.waitFor("小王的戏迷茶馆"));
        assertTrue(d.texts().contains("56"));
        assertTrue(d.texts().contains("130 戏币"));
        d.tap("tv_income_detail");
        d.on(LivebcIncomeDetailActivity.class);
        assertTrue(d.waitFor("锦旗x1"));
        assertTrue(d.texts().contains("鲜花x3"));
        assertTrue(d.texts().contains("京剧老李"));
    }
}
