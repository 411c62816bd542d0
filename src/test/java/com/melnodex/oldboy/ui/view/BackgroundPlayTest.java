package com.melnodex.oldboy.ui.view;

import static com.melnodex.oldboy.ui.view.WatchingJobsTest.assertShown;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.settle;
import static com.melnodex.oldboy.ui.view.WatchingJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.service.DuoService;
import com.melnodex.oldboy.ui.controller.MainPlayCtrl;
import com.melnodex.oldboy.ui.dialog.PrivacyDialog2;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.utils.PrivacyCache;
import com.melnodex.oldboy.utils.SharedPrefsUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/** Background play from the app's start: a dance tune plays on with its notification, the headset button pauses it, a pushed video still opens its player. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPlayTest {

    @Test
    public void aDanceTunePlaysOnWithItsNotificationAndTheHeadsetButtonPausesIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        MainActivity main = playADanceTune();
        main.onBackPressed();
        settle(500);

        assertTrue(DuoService.isConnected());
        assertTrue(PlayerManager.getAudioController().isPlaying());
        assertEquals("荷塘月色", notification().extras.getString(Notification.EXTRA_TITLE));
        headsetButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertFalse(PlayerManager.getAudioController().isPlaying());
        assertEquals(R.drawable.ic_play, notification().actions[1].icon);
    }

    /** The main play control's toggle, pressed while the tune is paused, asks the player to play on. */
    @Test
    public void theToggleOfAPausedTuneAsksToPlayOn() throws Exception {
        playADanceTune();
        PlayerManager.getAudioController().pause();
        assertFalse(PlayerManager.getAudioController().isPlaying());
        MainPlayCtrl.getInstance().refreshActivity();

        MainPlayCtrl.getInstance().togglePlayPause();

        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> "melnodex.child.story.play".equals(sent.getAction())));
    }

    /** A second tune of the list, tapped while the first plays, plays in its place. */
    @Test
    public void aSecondDanceTunePlaysAfterTheFirst() throws Exception {
        tap(playADanceTune(), "小苹果");

        assertEquals("小苹果", PlayerManager.getAudioController().getCurBean2().mName);
        assertTrue(PlayerManager.getAudioController().isPlaying());
    }

    /** A dance tune makes the audio controller the current one; a hot video pushed then still opens its player. */
    @Test
    public void aHotVideoPushedWhileADanceTunePlaysOpensItsPlayer() throws Exception {
        playADanceTune();

        assertShown(DeviceJobsTest.playerOfTappedPush(), "越剧 红楼梦 天上掉下个林妹妹");
    }

    /** From the app's start, 广场舞 and a tune of its list, which plays (its length known to the player). */
    static MainActivity playADanceTune() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250000, 0));
        MainActivity main = WatchingJobsTest.start();
        tap(main, "广场舞");
        tap(main, "荷塘月色");
        return main;
    }

    private static Notification notification() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(NotificationUtils.NOTIFICATION_ID);
    }

    /** A short press of the headset's button, sent as the system sends it (an ordered broadcast, down then up). */
    public static void headsetButton(int keyCode) throws Exception {
        long down = SystemClock.uptimeMillis();
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(down, down + 100 * action, action, keyCode, 0));
            RuntimeEnvironment.getApplication().sendOrderedBroadcast(press, null);
            settle(100);
        }
        settle(1000);
    }

    @After
    public void forgetConsent() {
        SharedPrefsUtil.putBoolean(PrivacyDialog2.KEY_AGREE_PRIVACY, false);
        PrivacyCache.setPrivacyAgreed(false);
    }
}
