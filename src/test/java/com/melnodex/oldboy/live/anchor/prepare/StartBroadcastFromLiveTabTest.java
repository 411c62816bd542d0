package com.melnodex.oldboy.live.anchor.prepare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.live.anchor.TCCameraAnchorActivity;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The live tab's start-broadcast button (on when the config's live_bc_enabled is): camera and microphone first, then the prepare screen. */
@RunWith(RobolectricTestRunner.class)
public class StartBroadcastFromLiveTabTest {

    @After
    public void leave() {
        Drive.leave();
        AppState.enterStreamerSuid = -1; // as a fresh launch has it (the rooms keep it in a static)
    }

    /** The streamer's prepare screen, opened from the live tab with camera and microphone allowed. */
    private static Drive prepare(String phone) {
        Drive d = new Drive().start().tap("我的").signIn(phone).tap("戏曲").tap("直播");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        d.tap("btn_start_live").on(TCAnchorPrepareActivity.class);
        return d;
    }

    @Test
    public void startBroadcastAsksForTheCameraThenOpensThePrepareScreen() {
        Drive d = new Drive().start().tap("我的").signIn("13800000002").tap("戏曲").tap("直播");
        assertTrue(d.waitFor("张姐唱越剧"));
        d.tap("btn_start_live");
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof ConfirmDialog && asked.isShowing());
        assertTrue(d.texts().contains("确定"));
        asked.dismiss();
        // with both granted the button opens the prepare screen (LiteAV's preview there does not load here)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        d.find("btn_start_live").performClick();
        Intent next = shadowOf(d.screen).getNextStartedActivity();
        assertEquals(TCAnchorPrepareActivity.class.getName(), next.getComponent().getClassName());
    }

    // job 14: the title and cover come from the streamer's room profile; too long a title is refused, a setting is sent,
    // and publishing opens the anchor room, where LiteAV's licence check (no licence is set) refuses the push
    @Test
    public void publishOpensTheAnchorRoomWhereThePushIsRefused() {
        Drive d = prepare("13800000002");
        assertTrue(d.texts().contains("张姐唱越剧"));
        ((android.widget.EditText) d.find("anchor_tv_title")).setText("越剧名段十八相送楼台会梁山伯与祝英台全本");
        d.tap("anchor_btn_publish");
        assertEquals("直播标题过长 ,最大长度为15", ShadowToast.getTextOfLatestToast());
        d.tap("tv_live_more").tap("btn_switch3");
        assertTrue(d.waitFor("竖屏"));
        assertTrue(StandInUser.waitFor(() -> ShadowToast.showedToast("修改成功")));
        d.tap("iv_back");
        ((android.widget.EditText) d.find("anchor_tv_title")).setText("越剧十八相送");
        d.tap("anchor_btn_publish").on(TCCameraAnchorActivity.class);
        assertTrue(d.waitFor("创建直播房间失败，[LiveRoom] 推流失败"));
        assertTrue(d.texts().contains("越剧张姐"));
    }

    // job 11: the wish list set on the prepare screen starts again from nothing received, as a viewer then reads it
    @Test
    public void wishListSetByTheStreamerIsWhatTheViewerReads() {
        Drive d = prepare("13800000002").tap("tv_wish_gift");
        assertTrue(d.waitFor("锦旗"));
        d.tap("tv_set_wish");
        assertTrue(StandInUser.waitFor(() -> "已开启心愿礼物".equals(ShadowToast.getTextOfLatestToast())));
        Drive.leave();
        d = new Drive().start().tap("我的").signIn("13800000003").tap("戏曲").tap("直播").tap("张姐唱越剧").tap("tv_gift_process");
        assertTrue(d.waitFor("主播许下的心愿"));
        assertTrue(d.texts().contains("0/10"));
    }

    // job 11: the wish editor closed before the gift list's reply leaves the prepare screen as it was
    @Test
    public void wishEditorClosedBeforeTheGiftListLeavesThePrepareScreen() {
        Drive d = prepare("13800000002");
        android.support.v4.app.FragmentManager fragments = ((android.support.v4.app.FragmentActivity) d.screen).getSupportFragmentManager();
        d.find("tv_wish_gift").performClick();
        fragments.executePendingTransactions();
        d.find("iv_back").performClick();
        fragments.executePendingTransactions();
        StandInUser.pause(1000);
        assertTrue(d.find("tv_set_wish") == null);
        assertTrue(d.texts().contains("张姐唱越剧"));
    }

    // job 13: the streamer's room admins from the prepare screen's more menu; one removed stays removed in the store
    @Test
    public void roomAdminRemovedFromThePrepareScreen() {
        Drive d = prepare("13800000002").tap("tv_live_more").tap("ll_admin_setting");
        assertTrue(d.waitFor("戏迷小王"));
        d.tap("取消设置").tap("rightButton");
        assertTrue(d.waitFor("已设置管理员（0/4)"));
        assertFalse(d.texts().contains("戏迷小王"));
        d.tap("iv_back").tap("ll_admin_setting");
        StandInUser.pause(1000);
        assertFalse(d.texts().contains("戏迷小王"));
    }

    // job 13: a room admin searched by a number too long for any user's id is refused, as any other wrong number
    @Test
    public void roomAdminSearchForANumberTooLongForAnIdIsRefused() {
        Drive d = prepare("13800000002").tap("tv_live_more").tap("ll_admin_setting");
        assertTrue(d.waitFor("戏迷小王"));
        android.widget.TextView input = (android.widget.TextView) d.find("search_input_edit");
        input.setText("99999999999");
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入正确的多多号", ShadowToast.getTextOfLatestToast());
        assertTrue(d.texts().contains("戏迷小王"));
    }
}
