/*
 * Drives the login page reached from the mine tab of MainActivity under Robolectric, using
 * StandInUser helpers to open screens, read the SMS code that was issued, poll for toasts and lay
 * out views. Each test opens the mine page and taps one of its rows to reach the login page, which
 * top(main) returns as the topmost view. It then types, taps and checks both the latest toast and
 * UserManager's sign-in state. Sign-in state lives in the UserManager singleton, which is why
 * every test is followed by a sign-out. The last test also runs SplashActivity to see how a saved
 * token is treated at start.
 */
package com.melnodex.oldboy.ui.view.user;

import static com.melnodex.oldboy.StandInUser.layOutOnAPhone;
import static com.melnodex.oldboy.StandInUser.openMine;
import static com.melnodex.oldboy.StandInUser.pause;
import static com.melnodex.oldboy.StandInUser.shows;
import static com.melnodex.oldboy.StandInUser.signIn;
import static com.melnodex.oldboy.StandInUser.smsCode;
import static com.melnodex.oldboy.StandInUser.top;
import static com.melnodex.oldboy.StandInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Sign-in by phone from the "mine" tab against the stand-in: the SMS code signs in, a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

    /**
     * Runs after each test, pass or fail, so a user signed in by one test is not still signed in
     * when the next one starts.
     */
    @After
    public void signOut() {
        StandInUser.signOut();
    }

    @Test
    public void theSmsCodeSignsInAndTheMinePageShowsTheUser() {
        MainActivity main = openMine();
        // Tapping the attention row while signed out leads to the login page; idling the main
        // looper lets that page come up before top(main) reads it.
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.user_attention_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View login = top(main);
        EditText phone = login.findViewById(R.id.et_phone_number);
        EditText code = login.findViewById(R.id.et_verify_code);
        phone.setText("13800000003");
        login.findViewById(R.id.tv_get_verify_code).performClick();
        // waitFor polls until the latest toast says the code was sent; reading the toast straight
        // after the tap could find none yet.
        assertTrue(waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));

        String sms = smsCode("13800000003");
        // Builds a code that differs from the real one in its first digit, so it is wrong whatever
        // code was issued: for 042917 it types 100000, for 731204 it types 000000.
        code.setText(sms.startsWith("0") ? "100000" : "000000");
        login.findViewById(R.id.btn_bind_login).performClick();
        // The wrong code is refused at once with the wrong-code toast and the user stays signed
        // out.
        assertEquals("请输入正确验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLoggedIn());

        code.setText(sms);
        // The privacy row is tapped before the sign-in button, as every sign-in here does before
        // success is expected.
        login.findViewById(R.id.rl_privacy).performClick();
        login.findViewById(R.id.btn_bind_login).performClick();
        assertTrue(waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast())));
        View mine = main.controllerBinder.getCurrentFragment().getView();
        // Once signed in, the mine fragment's view shows the account's nickname and its number for
        // phone 13800000003.
        assertTrue(shows(mine, "京剧老李"));
        assertTrue(shows(mine, "多多号: 1003"));
    }

    @Test
    public void aSecondTapOnGetCodeDuringTheCountdownKeepsTheCodeToItsPhone() {
        MainActivity main = openMine();
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.user_message_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View login = top(main);
        StandInUser.typeCode(login, "13800000011");
        assertTrue(waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
        // Lets one second of the countdown run on the main looper, so the second tap on get-code
        // lands while it is still counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.tv_get_verify_code).performClick();

        ((EditText) login.findViewById(R.id.et_phone_number)).setText("13800000012");
        login.findViewById(R.id.rl_privacy).performClick();
        login.findViewById(R.id.btn_bind_login).performClick();
        // Gives the sign-in attempt half a second to answer before the toast is read.
        pause(500);
        assertEquals("手机号不一致，请重新获取验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void thePhoneAndCodeFieldsAreAFingerWideAndSayWhatTheyTake() {
        MainActivity main = openMine();
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.user_message_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Lays out the whole window at the qualifier size so that the fields get real widths; a
        // view that has not been laid out reports a width of 0.
        layOutOnAPhone(main.getWindow().getDecorView());
        View login = top(main);
        for (int id : new int[]{R.id.et_phone_number, R.id.et_verify_code}) {
            EditText field = login.findViewById(id);
            assertTrue(field.isShown());
            // 48dp converted to pixels with the screen density: at xxhdpi the density is 3, so
            // each field must be at least 144 pixels wide.
            assertTrue("width " + field.getWidth(), field.getWidth() >= 48 * field.getResources().getDisplayMetrics().density);
            assertTrue(field.getHint() != null && field.getHint().length() > 0);
        }
    }

    @Test
    public void weChatSignInEndsOnTheAuthorisationFailureWithNoClient() {
        MainActivity main = openMine();
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.user_fans_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View login = top(main);
        login.findViewById(R.id.rl_privacy).performClick();
        login.findViewById(R.id.ll_login_wx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }

    @Test
    public void fastSignInByTheDeviceIdMakesAnAccountThatTheMinePageShows() {
        // Fixes ANDROID_ID before readDeviceId reads it, so the nickname made for the device is
        // known: the test expects it to end in 00d1, the id's last four characters.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a19f00d1");
        MainActivity main = openMine();
        DeviceInfo.readDeviceId(main);
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.user_fans_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View login = top(main);
        assertTrue(login.findViewById(R.id.ll_login_phone) != null);
        login.findViewById(R.id.rl_privacy).performClick();
        // No phone or code has been typed, and the test expects this tap to sign in by the device
        // id.
        login.findViewById(R.id.btn_bind_login).performClick();
        assertTrue(waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast())));
        // The mine page updates after the toast appears, so its nickname is polled for as well.
        assertTrue(waitFor(() -> shows(main.controllerBinder.getCurrentFragment().getView(), "戏友00d1")));
    }

    @Test
    public void theStartKeepsAKnownTokenAndSignsOutAStaleOne() {
        MainActivity main = openMine();
        signIn(main, "13800000001");
        // A splash run with the valid token just saved; the two-second pause covers the splash
        // before the sign-in state is checked.
        Robolectric.buildActivity(SplashActivity.class).setup();
        pause(2000);
        assertTrue(UserManager.getInstance().isLoggedIn());

        // Saves an unknown token in the stored user data, so the next splash run should find it
        // stale and sign out; waitFor polls until it has.
        UserManager.USER_DATA.setUtoken("stale");
        UserManager.getInstance().saveUserData(UserManager.USER_DATA);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(waitFor(() -> !UserManager.getInstance().isLoggedIn()));
    }
}
