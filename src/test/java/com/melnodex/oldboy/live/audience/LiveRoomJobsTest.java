package com.melnodex.oldboy.live.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.live.dialog.LotteryDialog;
import com.melnodex.oldboy.live.roomutil.frg.PackageGiftFrg;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Inside a live room from the app's start (live tab, a room on air), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomJobsTest {

    @After
    public void leave() {
        Drive.leave();
        AppState.enterStreamerSuid = -1; // as a fresh launch has it (the room keeps it in a static)
    }

    static Drive enter(String phone, String greeting, String room) {
        Drive d = new Drive().start().tap("我的").signIn(phone).tap("直播").tap(room);
        d.on(AudienceActivity.class);
        assertTrue(d.waitFor(greeting + " 进入直播间"));
        return d;
    }

    // job 8: a gift bought in the room takes its price from the wallet, and the panel shows the new balance
    @Test
    public void giftBoughtInTheRoomLowersTheBalance() {
        Drive d = enter("13800000001", "戏迷小王", "张姐唱越剧").tap("btn_gift");
        assertTrue(d.waitFor("锦旗"));
        assertTrue(d.texts().contains("500"));
        d.tap("锦旗").tap("发送");
        assertTrue(d.waitFor("400"));
    }

    // job 8: the backpack's last gift, selected and sent out, leaves the list; the combo then sends the one left
    @Test
    public void backpackGiftsAreSentUntilTheBackpackIsEmpty() {
        Drive d = enter("13800000001", "戏迷小王", "老李说京剧");
        Map<String, Integer> bag = new HashMap<>();
        bag.put("11", 1);
        bag.put("12", 1);
        UserManager.USER_DATA.setGift_bag(bag);
        d.tap("btn_gift").tap("背包");
        assertTrue(d.waitFor("剩余 1"));
        View page = backpack(((FragmentActivity) d.screen).getSupportFragmentManager().getFragments());
        com.melnodex.oldboy.StandInUser.tapText(page, "掌声");
        page.findViewById(R.id.ll_count).findViewById(R.id.tv_send).performClick();
        Drive.idle(1);
        page.findViewById(R.id.iv_lianji).performClick();
        assertEquals(0, (int) UserManager.USER_DATA.getGift_bag().get("12"));
        assertEquals(0, (int) UserManager.USER_DATA.getGift_bag().get("11"));
    }

    private static View backpack(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            View found = f instanceof PackageGiftFrg ? f.getView() : backpack(f.getChildFragmentManager().getFragments());
            if (found != null) return found;
        }
        return null;
    }

    // job 8: a viewer whose coins fall short of the gift gets the charge prompt, and nothing is bought
    @Test
    public void giftBeyondTheBalanceAsksToCharge() {
        Drive d = enter("13800000003", "京剧老李", "张姐唱越剧").tap("btn_gift");
        assertTrue(d.waitFor("锦旗"));
        d.tap("发送");
        assertTrue(d.waitFor("你的戏币不足，充值后即可送给主播礼物"));
        assertTrue(d.texts().contains("余额不足"));
        d.tap("取消");
        assertFalse(d.texts().contains("余额不足"));
        assertTrue(d.texts().contains("0"));
    }

    // job 9: the room's settled red packet shows its winners and their shares from the store; a red packet sent
    // from the gift panel (its defaults: 10 shares of 5 coins) takes its coins from the wallet
    @Test
    public void settledRedPacketShowsItsWinnersAndOneSentFromTheGiftPanelTakesItsCoins() {
        Drive d = enter("13800000002", "越剧张姐", "老李说京剧").tap("iv_red_pocket");
        assertTrue(d.waitFor("共2人"));
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("戏友圈管理员", "戏友老赵", " x 20")));
        d.tap("iv_close").tap("btn_gift");
        assertTrue(d.waitFor("红包"));
        assertTrue(d.texts().contains("80"));
        d.tap("红包");
        assertTrue(d.waitFor("发红包（共50戏币）"));
        d.tap("btn_send");
        assertTrue(d.waitFor("30"));
        assertFalse(d.texts().contains("发红包（共50戏币）"));
    }

    // job 11: the streamer's wish list opened from the room's wish banner, read from the store; a viewer without
    // the coins for a wished gift gets the charge prompt
    @Test
    public void wishListFromTheBannerShowsTheWishesAndAsksToChargeForAGift() {
        Drive d = enter("13800000003", "京剧老李", "张姐唱越剧").tap("tv_gift_process");
        assertTrue(d.waitFor("主播许下的心愿"));
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("鲜花", "3/10", "10戏币", "锦旗", "100戏币")));
        d.tap("tv_send_gift");
        assertTrue(d.waitFor("你的戏币不足，充值后即可送给主播礼物"));
        assertTrue(d.texts().contains("3/10"));
    }

    // job 11: the wish list closed before its reply (one viewer has helped) leaves the room as it was
    @Test
    public void wishListClosedBeforeItsReplyLeavesTheRoom() {
        Drive d = enter("13800000003", "京剧老李", "张姐唱越剧");
        View banner = d.find("tv_gift_process");
        while (!banner.isClickable()) banner = (View) banner.getParent();
        banner.performClick();
        settle(((FragmentActivity) d.screen).getSupportFragmentManager().getFragments());
        d.find("iv_back").performClick();
        settle(((FragmentActivity) d.screen).getSupportFragmentManager().getFragments());
        com.melnodex.oldboy.StandInUser.pause(1000);
        assertFalse(d.texts().contains("主播许下的心愿"));
        assertTrue(d.texts().contains("越剧张姐"));
    }

    /** Runs the fragments' pending transactions now, so no reply lands between a dialog's show and its close. */
    private static void settle(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            f.getChildFragmentManager().executePendingTransactions();
            settle(f.getChildFragmentManager().getFragments());
        }
    }

    // job 12: a fan-group member's fan button opens the fan tasks with the member's intimacy; its member list comes from the store
    @Test
    public void fanGroupMemberSeesTheTasksAndTheMembers() {
        Drive d = enter("13800000003", "京剧老李", "张姐唱越剧").tap("iv_fans");
        d.on(com.melnodex.oldboy.live.dialog.FSTTasksDialog2.class);
        assertTrue(d.waitFor("越剧张姐的粉丝团"));
        assertTrue(d.texts().contains("已获得120亲密值"));
        d.tap("tv_fst_users");
        assertTrue(d.waitFor("团成员（2人）"));
        assertTrue(d.texts().containsAll(java.util.Arrays.asList("京剧老李", "120", "戏友圈管理员", "60")));
    }

    // a chat message typed in the room and sent with the keyboard's done key shows in the chat
    @Test
    public void chatMessageSentFromTheKeyboardShowsInTheChat() {
        Drive d = enter("13800000005", "戏友老赵", "老李说京剧").tap("tv_message_input");
        android.widget.EditText input = (android.widget.EditText) d.find("et_input_message");
        input.setText("大家好");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue(d.waitFor("戏友老赵：大家好"));
    }

    // job 13: a room reported from the more menu, with its reason and description
    @Test
    public void roomReportedFromTheMoreMenu() {
        Drive d = enter("13800000005", "戏友老赵", "老李说京剧").tap("btn_more").tap("举报");
        assertTrue(d.waitFor("政治敏感"));
        d.tap("政治敏感");
        ((android.widget.EditText) d.find("et_content")).setText("直播内容违规");
        d.tap("submit_tv");
        assertTrue("举报成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(d.texts().contains("政治敏感"));
    }

    // 清屏 from the more menu slides the room's control layer off the screen and shows the show_screen icon,
    // whose tap brings the layer back and hides the icon
    @Test
    public void clearScreenSlidesTheControlsOutAndTheIconBringsThemBack() {
        Drive d = enter("13800000005", "戏友老赵", "老李说京剧").tap("btn_more").tap("tv_clear_screen");
        assertTrue(d.waitFor("show_screen"));
        assertTrue(d.find("anchor_rl_controllLayer").getTranslationX() >= d.find("anchor_rl_controllLayer").getResources().getDisplayMetrics().widthPixels);
        d.tap("show_screen");
        assertTrue(d.find("anchor_rl_controllLayer").getTranslationX() == 0 && d.find("show_screen") == null);
    }

    // job 9: a fan-group member joins a viewer's fan-group red packet from the room's red packet list
    @Test
    public void fanGroupMemberJoinsARedPacketFromTheList() {
        Drive d = enter("13800000003", "京剧老李", "张姐唱越剧").tap("iv_red_pocket");
        assertTrue(d.waitFor("tv_join"));
        d.tap("tv_join");
        assertTrue(com.melnodex.oldboy.StandInUser.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("参与成功，等待开奖")));
    }

    // the chance wheel (the entry opens it when the config turns chance_lottery_enabled on), left with the back key
    // while a draw waits for its answer, is removed from the room and no longer takes the app's events
    @Test
    public void chanceWheelLeftWithBackWhileItSpinsIsRemoved() {
        Drive d = enter("13800000003", "京剧老李", "张姐唱越剧");
        UserManager.getInstance().setWheelGameChance(3);
        LotteryDialog wheel = new LotteryDialog();
        wheel.show(((FragmentActivity) d.screen).getSupportFragmentManager(), "LotteryDialog");
        Drive.idle(1);
        wheel.getView().findViewById(R.id.iv_pointer).performClick();
        wheel.getDialog().onBackPressed();
        Drive.idle(2);
        assertFalse(wheel.isAdded());
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(wheel));
    }

    // the room's coin wheel, closed while a spin waits for its answer, is removed and no longer takes the app's events
    @Test
    public void coinWheelClosedWhileItSpinsIsRemoved() {
        Drive d = enter("13800000004", "戏友圈管理员", "张姐唱越剧").tap("rl_lottery_dialog");
        assertTrue(d.waitFor("x10"));
        Fragment wheel = ((FragmentActivity) d.screen).getSupportFragmentManager().findFragmentByTag("LotteryDialog");
        View spin = d.find("x10");
        while (!spin.isClickable()) spin = (View) spin.getParent();
        spin.performClick();
        wheel.getView().findViewById(R.id.iv_close).performClick();
        Drive.idle(2);
        assertFalse(wheel.isAdded());
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(wheel));
    }

    // On a phone's screen the room's controls (the streamer's name, gift, more, fans, the input) each have
    // a size and no two of them overlap
    @Test
    public void roomControlsHaveASizeAndLieApart() {
        Drive d = enter("13800000005", "戏友老赵", "老李说京剧");
        com.melnodex.oldboy.StandInUser.layOutOnAPhone(d.screen.getWindow().getDecorView());
        String[] ids = {"anchor_name", "btn_gift", "btn_more", "iv_fans", "tv_message_input"};
        Rect[] at = new Rect[ids.length];
        for (int i = 0; i < ids.length; i++) {
            View v = d.find(ids[i]);
            assertNotNull("shown: " + ids[i], v);
            int[] p = new int[2];
            v.getLocationOnScreen(p);
            at[i] = new Rect(p[0], p[1], p[0] + v.getWidth(), p[1] + v.getHeight());
            assertFalse(ids[i] + " has no size: " + at[i], at[i].isEmpty());
        }
        for (int i = 0; i < ids.length; i++) {
            for (int j = i + 1; j < ids.length; j++) {
                assertFalse(ids[i] + " " + at[i] + " overlaps " + ids[j] + " " + at[j], Rect.intersects(at[i], at[j]));
            }
        }
    }
}
