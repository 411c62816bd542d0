/*
 * Robolectric tests that run screens through real activity lifecycles and check which activity or
 * dialog a click leads to. Every test starts logged in, with camera, audio and storage permissions
 * granted in logIn. Each test opens a screen with open, which idles the main looper so posted work
 * runs, then clicks a view and reads the next started intent from a shadow. Where a screen is
 * reached through a static start helper, that helper queues its intent on the application, so it
 * must run before open takes that intent.
 */
package com.melnodex.oldboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.baidu.idl.face.platform.ui.utils.IntentUtil;
import com.melnodex.local.ui.local.LocalDataActivity;
import com.melnodex.oldboy.live.lottery.LotteryActivity;
import com.melnodex.oldboy.live.audience.TCAudienceActivity;
import com.melnodex.oldboy.live.roomutil.commondef.RoomInfo;
import com.melnodex.oldboy.live.roomutil.commondef.SimpleUserInfo;
import com.melnodex.oldboy.ui.dialog.SelectPicDialog;
import com.melnodex.oldboy.userverify.CollectVerifyActivity;
import com.melnodex.oldboy.userverify.FaceLivenessExpActivity;
import com.melnodex.oldboy.userverify.IdCardInputActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Taps on the live, karaoke-room and real-name screens reach the pages and dialogs they lead to. */
@RunWith(RobolectricTestRunner.class)
public class TapliveTapsTest {

    /**
     * Set before every test in logIn; its shadow holds the granted permissions and records
     * activities started from the application context.
     */
    private Application app;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        // Runs before any screen is built, so each screen is created with a user already logged in
        // and with the listed permissions granted.
        StandInUser.logIn(true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static void idle() {
        // Moves the main looper's clock on by two seconds and runs every task due in that time, so
        // delayed posts such as dialog shows finish before assertions read the views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * setup drives the activity through create, start and resume; the finishing check fails the
     * test when a screen closes itself during start-up, for example on an extra it cannot use.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        assertFalse(activity.isFinishing());
        return activity;
    }

    /**
     * Takes and removes the next intent this activity started, so a second call would check a
     * second start; it fails when nothing was started or the target class differs.
     */
    private Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void coverFromAlbumOpensTheLocalPicturePicker() {
        // The live-cover picker of the broadcast setup page, built the same way on a plain screen.
        LotteryActivity host = open(LotteryActivity.class, new Intent(app, LotteryActivity.class));
        // The host was opened only to own the dialog; the picker's intent is then read from the
        // application's shadow, not the host's.
        new SelectPicDialog.Builder(host).setAspectRatio(9, 16).setCrop(true).setMaxSize(300, 300).build().show();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.album_choose_tv).performClick();
        idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(LocalDataActivity.class.getName(), intent.getComponent().getClassName());
        // Opening the picker with the captured intent shows that the intent carries what the
        // picker needs, since open fails if the page finishes at start-up.
        open(LocalDataActivity.class, intent);
    }

    @Test
    public void idCardNextGoesOnToFaceCapture() {
        // The static start queues its intent on the application's shadow, and the next line takes
        // that intent and opens it.
        IdCardInputActivity.start(app, true);
        IdCardInputActivity activity = open(IdCardInputActivity.class, shadowOf(app).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.edit_num)).setText("11010519491231002X");
        ((CheckBox) activity.findViewById(R.id.check_iv)).setChecked(true);
        // With name, number and the checkbox all filled, next goes straight to face capture and
        // hands on the typed name under EXT_USERNAME.
        activity.findViewById(R.id.btn_next).performClick();
        Intent intent = started(activity, FaceLivenessExpActivity.class);
        assertEquals("张三", intent.getStringExtra(IdCardInputActivity.EXT_USERNAME));
    }

    @Test
    public void idCardNextWithoutANameShowsTheError() {
        IdCardInputActivity.start(app, true);
        IdCardInputActivity activity = open(IdCardInputActivity.class, shadowOf(app).getNextStartedActivity());
        // With nothing typed, next shows text_invalid instead of moving on.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_invalid).getVisibility());
    }

    private CollectVerifyActivity failedCheck() {
        // The shared IntentUtil instance gets an image before the check screen opens, so the
        // screen has one when it starts.
        IntentUtil.getInstance().setBase64Img("aGVsbG8=");
        Intent intent = new Intent(app, CollectVerifyActivity.class).putExtra("secType", 0)
                .putExtra(IdCardInputActivity.EXT_USERNAME, "张三")
                .putExtra(IdCardInputActivity.EXT_ID_NUMBER, "11010519491231002X");
        CollectVerifyActivity activity = open(CollectVerifyActivity.class, intent);
        // With no server the check fails and the retry and home buttons show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_retry).getVisibility());
        return activity;
    }

    @Test
    public void failedCheckRetryCapturesAgain() {
        CollectVerifyActivity activity = failedCheck();
        activity.findViewById(R.id.btn_retry).performClick();
        started(activity, FaceLivenessExpActivity.class);
        // Retry starts a new face capture and also finishes this screen, so going back does not
        // land on the failed result.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedCheckReturnHomeCloses() {
        CollectVerifyActivity activity = failedCheck();
        activity.findViewById(R.id.btn_return_home).performClick();
        // Return home only finishes the screen; no started intent is checked here.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oldAudienceRoomHeadIconShowsTheStreamerCard() {
        RoomInfo room = new RoomInfo();
        room.livebc_id = 3003;
        room.room_name = "Room";
        room.streamer = new SimpleUserInfo("Star", 2002, "");
        // start takes the room and queues the audience screen's intent on the application, which
        // open then uses.
        TCAudienceActivity.start(app, room);
        TCAudienceActivity activity = open(TCAudienceActivity.class, shadowOf(app).getNextStartedActivity());
        // The chat input and the leave-full-screen button stay hidden until asked for.
        assertEquals(View.GONE, activity.findViewById(R.id.input_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_portrait).getVisibility());
        // The streamer card is added as a fragment tagged UserInfoDialog after the click, hence
        // the idle before the lookup.
        activity.findViewById(R.id.anchor_iv_head_icon).performClick();
        idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("UserInfoDialog"));
    }
}
