/*
 * Opens the sing screen from a hot-list row and checks what it shows while LiteAV's engine
 * produces nothing. The test waits for the sing tab's server list, grants camera and microphone
 * permission, and taps the first row's sing button. SingActivity is built from the intent that tap
 * started. On that screen it checks the lyric lines, the reload button, and the
 * original/accompaniment toggle. Without a running push, both the record and finish buttons only
 * toast.
 */
package com.melnodex.oldboy.ui.view.frg;

import static com.melnodex.oldboy.ui.view.frg.KaraokeTabFromServerTest.openTab;
import static com.melnodex.oldboy.ui.view.frg.KaraokeTabFromServerTest.textsOnScreen;
import static com.melnodex.oldboy.ui.view.frg.KaraokeTabFromServerTest.titlesOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.sing.SingActivity;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The sing screen opened from the sing tab, with LiteAV's classes instrumented (its native engine
 * is silent here): the served lyric is listed, the original/accompaniment switch flips, and the
 * pusher's licence check (the app sets no licence) leaves the screen on its reload path.
 */
@RunWith(RobolectricTestRunner.class)
public class SingScreenTest {

    @After
    public void resetConsent() {
        // Reuses the sing tab test's reset so consent stored by openTab does not leak.
        new KaraokeTabFromServerTest().resetConsent();
    }

    @Test
    public void singScreenListsTheLyricSwitchesToAccompanimentAndStopsAtThePushersLicence() throws Exception {
        MainActivity main = openTab(BanZouSelectFrg.class);
        View page = main.controllerBinder.getCurrentFragment().getView();
        // The row to tap exists only after the hot list has loaded, so the first five titles are
        // awaited first.
        titlesOnScreen(page, 5);
        // Permissions are granted before the tap so the sing button goes straight to starting
        // SingActivity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        com.melnodex.oldboy.StandInUser.rowOf(page, "天上掉下个林妹妹").findViewById(R.id.btn_sing).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SingActivity.class.getName(), next.getComponent().getClassName());
        SingActivity sing = Robolectric.buildActivity(SingActivity.class, next).setup().get();
        View root = sing.getWindow().getDecorView();

        // Three lyric lines are awaited. The first equals the accompaniment's title.
        assertEquals(Arrays.asList("天上掉下个林妹妹", "唱段第二句", "唱段第三句"), textsOnScreen(root, R.id.tv_sentence, 3));
        assertTrue(sing.findViewById(R.id.btn_reload).isShown());
        TextView origin = sing.findViewById(R.id.tv_origin_sing);
        // Each click flips the label. Two clicks return it to its starting text.
        origin.performClick();
        assertEquals("伴奏", origin.getText().toString());
        origin.performClick();
        assertEquals("原唱", origin.getText().toString());

        // with no push the record button does not start
        sing.findViewById(R.id.record_iv_start_a).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("唱戏功能还在初始化中，请您稍等", ShadowToast.getTextOfLatestToast());
        sing.findViewById(R.id.record_btn_finish).performClick();
        // Finishing with nothing recorded gives the too-short toast and opens no next screen.
        assertEquals("录的有点短哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(sing).getNextStartedActivity());
    }
}
