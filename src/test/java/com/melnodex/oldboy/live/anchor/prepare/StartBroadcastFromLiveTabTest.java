package com.melnodex.oldboy.live.anchor.prepare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.melnodex.oldboy.Drive;
import com.melnodex.oldboy.ui.dialog.ConfirmDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The live tab's start-broadcast button (on when the config's live_bc_enabled is): camera and microphone first, then the prepare screen. */
@RunWith(RobolectricTestRunner.class)
public class StartBroadcastFromLiveTabTest {

    @After
    public void leave() {
        Drive.leave();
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
}
