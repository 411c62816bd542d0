/*
 * Robolectric test that drives casting from the player as a user would. It reuses the helpers of
 * WatchingJobsTest: wifi and storage are set, the app starts through its splash, the feed video is
 * opened and its surface given. Before that, bindService for AndroidUpnpServiceImpl is pointed at
 * the binder of a service set up here, so the cast search has a service to reach. The cast panel
 * is read from the latest popup window of the application's shadow. The panel's text is checked
 * twice, once soon after the tap and again after more looper time, when the search has ended with
 * no device.
 */
package com.melnodex.oldboy.ui.view;

import static com.melnodex.oldboy.ui.view.WatchingJobsTest.FEED_VIDEO;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.onWifiWithSpace;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.opened;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.settle;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.start;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.surfaceAppears;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.widget.PopupWindow;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Casting from the player, from the start as a user taps it (a JVM of its own: the player stays in the app's statics). */
@RunWith(RobolectricTestRunner.class)
public class WatchingCastTest {

    @Test
    public void castingFromThePlayerSearchesAndFindsNoDevice() throws Exception {
        onWifiWithSpace();
        Application app = RuntimeEnvironment.getApplication();
        // the device binds the declared UPnP service with its own binder
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AndroidUpnpServiceImpl.class),
                Robolectric.setupService(AndroidUpnpServiceImpl.class).onBind(null));
        MainActivity main = start();
        tap(main, FEED_VIDEO);
        VideoPlayActivity video = opened(main, VideoPlayActivity.class);
        // The player needs a surface before the screen acts as a playing one; surfaceAppears gives
        // each listening TextureView one.
        surfaceAppears(video.getWindow().getDecorView());
        video.findViewById(R.id.cast_screen_tv).performClick();
        // 500 ms of looper time lets the panel open and show its searching text.
        settle(500);
        // The panel is found as the application's latest popup, since the tap doesn't return it.
        PopupWindow panel = shadowOf(app).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        assertTrue(StandInUser.shows(panel.getContentView(), "正在搜索可投屏设备…"));
        // A further 3500 ms of looper time passes, so by then the search has ended without finding
        // a device.
        settle(3500);
        assertTrue(StandInUser.shows(panel.getContentView(), "没有找到可投屏设备"));
    }

    /**
     * Clears the privacy agreement in both the shared prefs and PrivacyCache, so a later start in
     * this JVM meets the consent dialog again, as start() expects.
     */
    @After
    public void forgetConsent() {
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, false);
        PrivacyCache.setPrivacyAgreed(false);
    }
}
