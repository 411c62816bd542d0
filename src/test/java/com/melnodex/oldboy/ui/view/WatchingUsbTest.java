/*
 * Robolectric tests of copying to a USB drive when no drive is attached. The mine tab's entry must
 * report that no drive is in. A video downloaded from the player must, once finished, lead to a
 * membership prompt for a non-VIP user. Screen helpers come from WatchingJobsTest, and the consent
 * flags are cleared after each case.
 */
package com.melnodex.oldboy.ui.view;

import static com.melnodex.oldboy.ui.view.WatchingJobsTest.FEED_VIDEO;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.assertShown;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.onWifiWithSpace;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.opened;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.settle;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.start;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.tap;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Copying to a USB drive: the mine page's drive state, and a downloaded video's copy (no drive is attached here). */
@RunWith(RobolectricTestRunner.class)
public class WatchingUsbTest {

    @Test
    public void theMinePageUsbEntryTellsThatNoDriveIsIn() throws Exception {
        MainActivity main = start();
        tap(main, "我的");
        tap(main, "拷贝到U盘");
        assertShown(main, "没有插入U盘");
    }

    @Test
    public void copyingADownloadedVideoAsksANonVipUserToJoin() throws Exception {
        // Network and storage conditions and the storage permissions are set before start(), so
        // they already hold when the main screen is created and the download is allowed.
        onWifiWithSpace();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = start();
        tap(main, FEED_VIDEO);
        VideoPlayActivity video = opened(main, VideoPlayActivity.class);
        tap(video, "下载");
        // The long settle gives the download time to finish before leaving the player. The short
        // settle after going back lets the main screen resume before its 下载 tab is tapped.
        settle(3000);
        video.onBackPressed();
        settle(500);
        tap(main, "下载");
        assertShown(main, "下载完成");
        tap(main, "拷贝到U盘");
        // The prompt is looked for in the latest dialog's own view tree, because it is shown in a
        // dialog window and not on the main screen.
        assertTrue(StandInUser.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "开通会员可拷贝视频"));
    }

    @After
    public void forgetConsent() {
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, false);
        PrivacyCache.setPrivacyAgreed(false);
    }
}
