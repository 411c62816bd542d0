/*
 * Walks a signed-in user from the screen openMine gives through the withdrawal page and the
 * real-name form into the face page. Each next activity is built from the intent the previous one
 * started, so the clicks must come in this order. The withdraw button answers only after an amount
 * is entered, and the face page opens only after the name, the ID number and the privacy row are
 * set. The run ends when the face page times out, and the user is still not verified.
 */
package com.melnodex.oldboy.userverify;

import static com.melnodex.oldboy.StandInUser.openMine;
import static com.melnodex.oldboy.StandInUser.signIn;
import static com.melnodex.oldboy.StandInUser.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.data.mgr.UserManager;
import com.melnodex.oldboy.ui.dialog.TimeOutDialog;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.coin.WithdrawalActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The withdrawal asks for the real name first; the face check (stand-in: no face found) ends before the real-name request. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    /**
     * Runs after every test, so a signed-in user never carries over into the next test.
     */
    @After
    public void signOut() {
        StandInUser.signOut();
    }

    @Test
    public void theWithdrawalsRealNameCheckStopsAtTheFaceCheck() {
        MainActivity main = openMine();
        signIn(main, "13800000002");
        // The withdraw row lives in the view of the main screen's current fragment. Clicking it
        // starts WithdrawalActivity, whose intent the next line takes.
        main.controllerBinder.getCurrentFragment().getView().findViewById(R.id.rl_withdraw).performClick();
        WithdrawalActivity withdraw = Robolectric.buildActivity(WithdrawalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // the WeChat account bound for withdrawals comes with the signed-in user
        assertTrue(waitFor(() -> withdraw.findViewById(R.id.bind_wx_view).getVisibility() == View.GONE));
        ((EditText) withdraw.findViewById(R.id.input_deposit_edt)).setText("20");
        withdraw.findViewById(R.id.withdraw_tv).performClick();
        // With no real name on record, the withdraw click shows this toast and starts the
        // real-name page instead of withdrawing; that page's intent is taken next.
        assertTrue(waitFor(() -> "请先进行实名认证".equals(ShadowToast.getTextOfLatestToast())));

        IdCardInputActivity idCard = Robolectric.buildActivity(IdCardInputActivity.class, shadowOf(withdraw).getNextStartedActivity()).setup().get();
        // opened for a withdrawal, the page's tip says why it asks
        assertEquals("提现前请先完成实名认证", ((TextView) idCard.findViewById(R.id.text_tips2)).getText().toString());
        // the user let the app use the camera before
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((EditText) idCard.findViewById(R.id.edit_name)).setText("张三");
        ((EditText) idCard.findViewById(R.id.edit_num)).setText("11010519491231002X");
        // Both the name and the ID number meet the rules checked in CoredataVerifyUtilsTest. The
        // privacy row is tapped before next.
        idCard.findViewById(R.id.rl_privacy).performClick();
        idCard.findViewById(R.id.btn_next).performClick();
        FaceLivenessExpActivity face = Robolectric.buildActivity(FaceLivenessExpActivity.class, shadowOf(idCard).getNextStartedActivity()).setup().get();
        // Moves only the main looper's clock, so 16 s pass with no real waiting. That is long
        // enough for the face page to give up, as no face is ever reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimeOutDialog);
        // After the timeout the face page starts nothing further, so the real-name request that
        // would follow a face match never happens.
        assertNull(shadowOf(face).getNextStartedActivity());
        assertFalse(UserManager.getInstance().isUploaderVerified());
    }
}
