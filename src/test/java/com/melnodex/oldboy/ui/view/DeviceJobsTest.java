/*
 * Runs device-level flows under Robolectric: the headset button when nothing can play, push
 * messages tapped by the user, the notification permission guide, and the test config screen
 * reached from search. Each push test builds the push click activity with a JSON body and calls
 * onMessage on it. It then follows the screens each one opens, through the splash and the main
 * screen. Helpers from the watching and background play tests start the app, wait, tap views and
 * follow opened screens. An @After method clears any privacy consent a test set.
 */
package com.melnodex.oldboy.ui.view;

import static com.melnodex.oldboy.ui.view.WatchingJobsTest.assertShown;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.opened;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.settle;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.test.ConfigTestActivity;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.ServerConfig;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** A tapped push opens the app on its screen; the notification permission guide; the headset button with nothing to play; the test config screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    /** The headset button toggles only what can play: without a storage card, or with nothing played yet, it says so. */
    @Test
    public void theHeadsetButtonWithoutACardOrWithNothingPlayedSaysWhy() throws Exception {
        WatchingJobsTest.start();
        // Storage is removed after the app has started, so the button's check for a card is what
        // fails.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        BackgroundPlayTest.headsetButton(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals("没有检测到存储卡，无法播放", ShadowToast.getTextOfLatestToast());

        // With a card mounted and space registered, the button gets past the card check and then
        // finds nothing played yet.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        BackgroundPlayTest.headsetButton(KeyEvent.KEYCODE_HEADSETHOOK);
        assertEquals("当前没有正在播放的内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTappedPushOfAHotVideoOpensTheAppOnThatVideo() throws Exception {
        // The test agrees to the privacy terms up front; forgetConsent clears this again after the
        // test.
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, true);
        assertShown(playerOfTappedPush(), "越剧 红楼梦 天上掉下个林妹妹");
    }

    /** The user taps a push of a hot video: the push SDK's click screen gets the message, the splash and the main screen follow, then the player. */
    static VideoPlayActivity playerOfTappedPush() throws Exception {
        // The video entry gives an id, a name, a play key, a media url and restype 1. The opened
        // player must show that name.
        String video = "{\"id\":102,\"name\":\"越剧 红楼梦 天上掉下个林妹妹\",\"playkey\":\"v102\",\"ddurl\":\"" + WatchingJobsTest.MEDIA + "\",\"restype\":1}";
        // The body is a JSON object whose extra holds the video under hot_video_msg, itself stored
        // as a JSON string.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), PushLaunchActivity.class)
                .putExtra("body", new JSONObject().put("extra", new JSONObject().put("hot_video_msg", video)).toString());
        // setup runs the activity through its creation, and onMessage then hands it the click
        // intent.
        PushLaunchActivity click = Robolectric.buildActivity(PushLaunchActivity.class, push).setup().get();
        click.onMessage(push);

        // Each opened call expects the given screen to be the next one started, so the chain
        // splash, main screen, player must hold in that order.
        SplashActivity splash = opened(click, SplashActivity.class);
        return opened(opened(splash, MainActivity.class), VideoPlayActivity.class);
    }

    /** The signed-in user has version 1.9 and taps the push of an upgrade message announcing 1.10: the app offers the download. */
    @Test
    public void aTappedUpgradeMessageOfVersion1_10OffersTheUpdateToVersion1_9() throws Exception {
        MainActivity main = StandInUser.openMine();
        StandInUser.signIn(main, "13800000001");
        // VERSION_CODE is a static field seen by every test, so it is saved here and restored in
        // finally.
        String installed = DeviceInfo.VERSION_CODE;
        DeviceInfo.VERSION_CODE = "1.9";
        try {
            // Type 1007 carries the new version and its download url. 1.10 counts as newer than
            // 1.9 only when the parts are compared as numbers, since as text or as a decimal it
            // comes before 1.9.
            String message = "{\"type\":1007,\"content\":{\"new_version\":\"1.10\",\"url\":\"" + WatchingJobsTest.MEDIA + "\"}}";
            Intent push = new Intent(RuntimeEnvironment.getApplication(), PushLaunchActivity.class)
                    .putExtra("body", new JSONObject().put("extra", new JSONObject().put("sys_msg", message)).toString());
            PushLaunchActivity click = Robolectric.buildActivity(PushLaunchActivity.class, push).setup().get();
            click.onMessage(push);
            opened(opened(click, SplashActivity.class), MainActivity.class);

            // The offer is an alert dialog asking whether to download over mobile data, searched
            // for among all shown dialogs.
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                    && "正在使用流量下载，要继续吗？".contentEquals(shadowOf((AlertDialog) d).getMessage())));
            // The toast saying the version is already up to date must not appear.
            assertNotEquals("版本已更新", ShadowToast.getTextOfLatestToast());
        } finally {
            DeviceInfo.VERSION_CODE = installed;
            // Signing out in finally keeps a failed assertion from leaving the user signed in for
            // later tests.
            StandInUser.signOut();
        }
    }

    @Test
    public void withNotificationsOffAVivoPhoneIsOfferedTheGuideToTurnThemOn() throws Exception {
        // The brand and the disabled notifications are set before the app starts, so the main
        // screen's check sees them.
        ShadowBuild.setBrand("vivo");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        // the server's switch for the prompt (getconfig's max_notification_dialog_count; the stand-in's config has none yet)
        ServerConfig.getInstance().setConfig("max_notification_dialog_count", "3");
        MainActivity main = WatchingJobsTest.start();

        // The latest dialog is taken to be the permission prompt; clicking its how-to view opens
        // the guide screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_permission_how).performClick();
        assertShown(opened(main, NotiPermissionGuidActivity.class), "权限开启教程");
    }

    /** Nothing leads to the ad permission list here: only a GDT ad's download asks for it, and the GDT stand-in loads no ad. */
    @Test
    public void theTestKeywordInSearchOpensTheConfigScreenThatSetsASwitch() throws Exception {
        MainActivity main = WatchingJobsTest.start();
        main.findViewById(R.id.search_input_btn).performClick();
        settle(1000);
        ((TextView) main.findViewById(R.id.search_input_edit)).setText("*#06#testconfig");
        // Pressing the right button of the child layout with the keyword typed opens the config
        // screen.
        main.findViewById(R.id.app_child_layout).findViewById(R.id.iv_right_btn).performClick();
        settle(500);

        ConfigTestActivity config = opened(main, ConfigTestActivity.class);
        // The form is the first child of the content view; its first two children are the key
        // field and the value field.
        ViewGroup form = (ViewGroup) ((ViewGroup) config.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("max_notification_dialog_count");
        ((EditText) form.getChildAt(1)).setText("3");
        tap(config, "确定");
        // Confirming shows key = value, and the value can then be read back from the server
        // config.
        assertEquals("max_notification_dialog_count = 3", ShadowToast.getTextOfLatestToast());
        assertEquals("3", ServerConfig.getInstance().getValue("max_notification_dialog_count"));
    }

    @After
    public void forgetConsent() {
        // Resets both the stored preference and the cached flag, so the next test starts without
        // consent.
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, false);
        PrivacyCache.setPrivacyAgreed(false);
    }
}
