package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.ServerConfig;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app's start: on a first launch the privacy dialog comes first, and nothing goes on to the main screen until it is answered. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @After
    public void forgetConsent() {
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, false);
        PrivacyCache.setPrivacyAgreed(false);
    }

    @Test
    public void firstLaunchAsksForPrivacyConsentBeforeTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog2);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** Turning the screen during the wait destroys the splash and makes a new one: only the new one goes on. */
    @Test
    public void aSplashRecreatedDuringItsWaitStartsTheMainScreenOnce() {
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, true);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    /** The installed app is version 1.9 and the server's latest is 1.10: the main screen offers the update. */
    @Test
    public void onVersion1_9TheMainScreenOffersTheServersVersion1_10() throws Exception {
        ServerConfig.getInstance().setConfig("update_version", "1.10");
        ServerConfig.getInstance().setConfig("update_url", WatchingJobsTest.MEDIA);
        String installed = DeviceInfo.VERSION_CODE;
        DeviceInfo.VERSION_CODE = "1.9";
        try {
            WatchingJobsTest.assertShown(WatchingJobsTest.start(), "检测到新版本，是否升级？");
        } finally {
            DeviceInfo.VERSION_CODE = installed;
        }
    }
}
