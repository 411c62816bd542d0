/*
 * Opens the login activity the way the live page does and checks the result. The static starter
 * must put the IS_FROM_LIVEBC_PAGE flag in its intent. The activity built from that intent must
 * host UserLoginFrg in content_fl, with the policy text, the phone field and the 获取验证码 button.
 * Tapping the privacy row must toggle the agree box.
 */
package com.melnodex.oldboy.ui.view.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The login page opened from the live page: the dialog-style layout comes up with the phone login views and works. */
@RunWith(RobolectricTestRunner.class)
public class LmissLoginFromLiveTest {

    @Test
    public void loginFromTheLivePageShowsThePhoneLoginViews() {
        // A static flag, set before the activity starts so the page is built as for a device whose
        // ID was not read; it stays false for later code in the same process.
        DeviceInfo.GET_DEVICE_ID_SUCCESS = false;
        Application app = RuntimeEnvironment.getApplication();
        UserLoginActivity.startFromLivebcPage(app);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The default is false, so a missing extra fails this check as well as an extra set to
        // false.
        assertTrue(intent.getBooleanExtra(UserLoginActivity.IS_FROM_LIVEBC_PAGE, false));

        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
        // Idles so the fragment transaction posted during setup has run before findFragmentById
        // looks for it.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_fl);
        assertTrue(fragment instanceof UserLoginFrg);
        View root = fragment.getView();
        assertNotNull(root.findViewById(R.id.policy_tv));
        assertNotNull(root.findViewById(R.id.et_phone_number));
        assertEquals("获取验证码", ((TextView) root.findViewById(R.id.tv_get_verify_code)).getText().toString());

        // Tapping the privacy row ticks the agree box, and tapping it again unticks it.
        CheckBox agree = root.findViewById(R.id.check_iv);
        assertFalse(agree.isChecked());
        root.findViewById(R.id.rl_privacy).performClick();
        assertTrue(agree.isChecked());
        root.findViewById(R.id.rl_privacy).performClick();
        assertFalse(agree.isChecked());
    }
}
