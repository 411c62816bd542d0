/*
 * Checks live-room rules that need no server: joined red pocket ids, the system red pocket's
 * maximum amount, chat message equality, the send rate limiter, floating hearts, hiding the
 * control layer, and the daily watch counters kept in preferences. Several subjects are singletons
 * or preference-backed statics, so their state lasts across tests in the same process.
 */
package com.melnodex.oldboy.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.melnodex.base.utils.PrefUtils;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.live.audience.RateLimiter;
import com.melnodex.oldboy.live.common.msg.ChatMessage;
import com.melnodex.oldboy.live.common.widget.ControlLayerHelper;
import com.melnodex.oldboy.live.common.widget.like.TCHeartLayout;
import com.melnodex.oldboy.live.manager.RoomConfigManager;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SysRedevlpInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LiveRoomRulesTest {

    // job: a viewer sees each red pocket's "joined" state after joining it
    @Test
    public void joinedRedPocketIsRemembered() {
        // RoomConfigManager is a singleton, so ids added here stay for the rest of the process.
        // The first assertion holds only if no earlier test added 9001.
        RoomConfigManager manager = RoomConfigManager.getInstance();
        assertFalse(manager.containsId(9001));
        manager.addId(9001);
        assertTrue(manager.containsId(9001));
        assertFalse(manager.containsId(9002));
    }

    @Test
    public void maxAmountOnlyChangesAnExistingSysRedPocket() {
        RoomConfigManager manager = RoomConfigManager.getInstance();
        // With no sys info set, setMaxAmt(50) must not throw. The amount takes effect only once an
        // info object exists, as the 80 shows.
        manager.setSysInfo(null);
        manager.setMaxAmt(50);
        SysRedevlpInfo info = new SysRedevlpInfo();
        manager.setSysInfo(info);
        manager.setMaxAmt(80);
        assertEquals(80, manager.getSysInfo().max_amt);
    }

    // job: the chat list drops a repeated identical message
    @Test
    public void chatMessagesMatchOnTypeSenderAndContent() {
        // Equality uses type, sender name and content. Each assertNotEquals changes exactly one of
        // the three.
        ChatMessage a = message(1, "Tom", "进入直播间");
        assertEquals(a, message(1, "Tom", "进入直播间"));
        assertNotEquals(a, message(0, "Tom", "进入直播间"));
        assertNotEquals(a, message(1, "Ann", "进入直播间"));
        assertNotEquals(a, message(1, "Tom", "hi"));
    }

    // job: the chat list drops a repeated identical message; a message without a sender matches none
    @Test
    public void chatMessageWithoutSenderMatchesNoOther() {
        ChatMessage noSender = new ChatMessage();
        noSender.setType(1);
        noSender.setContent("进入直播间");
        // A message without user info is unequal to a full one, yet a set still finds it by
        // itself, so equals and hashCode must cope with a missing sender.
        assertNotEquals(message(1, "Tom", "进入直播间"), noSender);
        assertTrue(new java.util.HashSet<>(java.util.Collections.singleton(noSender)).contains(noSender));
    }

    // job: messages are sent at most `limit` times a window
    @Test
    public void rateLimiterGivesLimitTokensPerWindow() {
        RateLimiter limiter = new RateLimiter();
        // Two tokens per 60 s window: the third call in the same window is refused.
        limiter.setLimit(2, 60);
        assertTrue(limiter.tryAcquire());
        assertTrue(limiter.tryAcquire());
        assertFalse(limiter.tryAcquire());
        // Setting a new limit makes one more token available at once, even though the old window
        // is not over.
        limiter.setLimit(1, 60);
        assertTrue(limiter.tryAcquire());
    }

    // job: a tap on the room adds a floating heart, which goes away after its animation
    @Test
    public void heartsAreAddedOnlyWhileTouchIsEnabled() {
        TCHeartLayout layout = new TCHeartLayout(RuntimeEnvironment.getApplication());
        // A heart is added as a child view and makes the layout visible. After 3 s of looper time
        // its animation has ended, the heart is removed and the layout is gone.
        layout.addHeart();
        assertEquals(1, layout.getChildCount());
        assertEquals(View.VISIBLE, layout.getVisibility());
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, layout.getChildCount());
        assertEquals(View.GONE, layout.getVisibility());

        // With touch turned off, a tap reaches no heart logic and adds nothing.
        layout.setTouchEnabled(false);
        layout.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(0, layout.getChildCount());
    }

    // job: "clear screen" hides the control layer and brings it back
    @Test
    public void clearScreenHidesAndShowsTheControlLayer() {
        FrameLayout layer = new FrameLayout(RuntimeEnvironment.getApplication());
        ControlLayerHelper helper = new ControlLayerHelper(RuntimeEnvironment.getApplication());
        helper.attach(layer);
        // hide animates, so 1 s of looper time lets it end as INVISIBLE. show takes effect at
        // once.
        helper.hide();
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.INVISIBLE, layer.getVisibility());
        helper.show();
        assertEquals(View.VISIBLE, layer.getVisibility());
    }

    // job: the daily watch prize of the live room counts each day afresh
    @Test
    public void watchPrizeCountStartsAgainOnANewDay() {
        // An update stamp one day old marks the stored count of 2 as yesterday's, so adding watch
        // time resets the count to 0.
        PrefUtils.putLong("update_watch_lbc_time", System.currentTimeMillis() - 24 * 3600 * 1000L);
        PrefUtils.putInt("today_watch_lbc_prize_count", 2);
        DataManager.addWatchLbcDuration(1000);
        assertEquals(0, DataManager.getTodayWatchLbcPrizeCount());
    }

    @Test
    public void aWatchTotalOfTheSameDayLastYearIsNotToday() {
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // One year back keeps the month and day of month, so a check on those alone would match.
        // The expected 0 shows that the year is compared too.
        PrefUtils.putLong("update_watch_lbc_time", lastYear.getTimeInMillis());
        PrefUtils.putLong("today_watch_lbc_duration", 5000);
        assertEquals(0, DataManager.getTodayWatchLbcDuration());
    }

    /**
     * Every message built here gives its sender the same second field, 1, so only type, name and
     * content vary between messages.
     */
    private static ChatMessage message(int type, String name, String content) {
        ChatMessage message = new ChatMessage();
        message.setType(type);
        message.setUserInfo(new SimpleUserInfo(name, 1, null));
        message.setContent(content);
        return message;
    }
}
