/*
 * Signs in through the fast sign-in on a device given a set ANDROID_ID, which leaves the account
 * with no phone, and then checks phone binding. One case binds from the withdrawal page, the other
 * from the BindInfoDialog that the sign-in opens. The id must be written before openMine and
 * DeviceInfo.readDeviceId, so that the sign-in uses it. Each case writes its own id.
 * StandInUser.signOut runs after every case.
 */
package com.melnodex.oldboy.ui.view.phoneverification;

import static com.melnodex.oldboy.StandInUser.openMine;
import static com.melnodex.oldboy.StandInUser.top;
import static com.melnodex.oldboy.StandInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.ui.dialog.BindInfoDialog;
import com.melnodex.oldboy.ui.view.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A fast-sign-in account has no phone: the withdrawal asks it to bind one (bind_info); another account's phone is refused. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBindTest {

    @After
    public void signOut() {
        StandInUser.signOut();
    }

    @Test
    public void aFastSignInAccountBindsAPhoneBeforeItsFirstWithdrawal() {
        // The id goes into secure settings before the app reads it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "b7e2c0d2");
        MainActivity main = openMine();
        // Reads the id just written into DeviceInfo.
        DeviceInfo.readDeviceId(main);
        // The mine fragment's view is kept, because the withdrawal tap later goes through it.
        View mine = main.controllerBinder.getCurrentFragment().getView();
        mine.findViewById(R.id.user_message_rl).performClick();
        // Idling lets the login screen start, so that top(main) finds its views.
        shadowOf(Looper.getMainLooper()).idle();
        // The privacy row is tapped before the login button, as in every sign-in in these tests.
        top(main).findViewById(R.id.rl_privacy).performClick();
        top(main).findViewById(R.id.btn_bind_login).performClick();
        // the bind prompt the fast sign-in opens is put off: "close"
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BindInfoDialog)));
        // Closing the prompt leaves the account without a phone, so the withdrawal must ask for
        // one.
        ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BindInfoDialog).findFirst().get().findViewById(R.id.close_iv).performClick();

        mine.findViewById(R.id.rl_withdraw).performClick();
        // With no phone bound, the withdrawal tap starts the phone verify page, built here from
        // that intent.
        PhoneVerifyActivity bind = Robolectric.buildActivity(PhoneVerifyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        bindWith(bind, "13800000002");
        // 13800000002 is another account's phone; the refusal surfaces as this toast.
        assertTrue(waitFor(() -> ShadowToast.showedToast("数据解析错误")));
        // another code only after the countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        bindWith(bind, "13800000019");
        assertTrue(waitFor(() -> ShadowToast.showedToast("绑定成功")));
        // On success the page finishes and the new number is stored on the user.
        assertTrue(bind.isFinishing());
        assertEquals("13800000019", UserManager.getInstance().getPhoneNumber());
    }

    @Test
    public void theBindPromptBindsOnlyThePhoneTheCodeWentTo() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a19f00d1");
        MainActivity main = openMine();
        DeviceInfo.readDeviceId(main);
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.user_message_rl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        top(main).findViewById(R.id.rl_privacy).performClick();
        top(main).findViewById(R.id.btn_bind_login).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BindInfoDialog)));
        // The dialog's decor view, so that typeCode and findViewById reach the prompt's fields.
        View prompt = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BindInfoDialog).findFirst().get().getWindow().getDecorView();
        // The code goes to 13800000011.
        StandInUser.typeCode(prompt, "13800000011");
        assertTrue(waitFor(() -> ShadowToast.showedToast("验证码发送成功")));
        // a second tap during the countdown sends nothing
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        prompt.findViewById(R.id.tv_get_verify_code).performClick();

        ((EditText) prompt.findViewById(R.id.et_phone_number)).setText("13800000012");
        prompt.findViewById(R.id.ll_bind_phone).performClick();
        // The pause lets the check run before the latest toast is read.
        StandInUser.pause(500);
        assertEquals("手机号不一致，请重新获取验证码", ShadowToast.getTextOfLatestToast());
        // After the refusal, no phone is stored.
        assertTrue(TextUtils.isEmpty(UserManager.getInstance().getPhoneNumber()));
    }

    /**
     * Hands the phone to StandInUser.typeCode on the page, then taps the bind button.
     */
    private static void bindWith(PhoneVerifyActivity bind, String phone) {
        StandInUser.typeCode(bind.getWindow().getDecorView(), phone);
        bind.findViewById(R.id.btn_bind_login).performClick();
    }
}
