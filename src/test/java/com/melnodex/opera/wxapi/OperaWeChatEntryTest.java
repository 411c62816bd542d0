/*
 * Builds each WeChat entry activity through Robolectric, with no WeChat client on the device, and
 * checks the state it reaches right after setup. The sign-in and share entry finishes at once. The
 * pay entry, built from an empty Intent, stays open and shows no toast.
 */
package com.melnodex.opera.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melnodex.oldboy.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * WeChat's entry screens with no WeChat client here: the share and sign-in callback has nothing
 * to deliver and closes; the pay callback, opened without WeChat's answer, shows no result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class OperaWeChatEntryTest {

    @Test
    public void entriesAnswerAsWithNoClient() {
        // With nothing to deliver, the sign-in and share entry finishes during setup.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());

        // The empty Intent carries no pay answer, so the screen stays open and no toast is shown.
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        assertFalse(pay.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }
}
