package com.melnodex.oldboy.ui.view;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The app's start: on a first launch the privacy dialog comes first, and nothing goes on to the main screen until it is answered. */
@RunWith(RobolectricTestRunner.class)
public class SplashStartTest {

    @Test
    public void firstLaunchAsksForPrivacyConsentBeforeTheMainScreen() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PrivacyDialog2);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
