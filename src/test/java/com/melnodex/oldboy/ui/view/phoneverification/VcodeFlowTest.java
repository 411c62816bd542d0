/*
 * Checks that tapping "get code" starts the 60-second countdown before the code request has
 * finished. The test first fills the network pool with four tasks blocked on a latch, so the
 * request waits in the queue. After a one-second advance it reads the countdown, then opens the
 * latch. The request then runs, the success toast appears, and the server holds a six-digit code
 * for the number.
 */
package com.melnodex.oldboy.ui.view.phoneverification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.melnodex.core.thread.DuoThreadPool;
import com.melnodex.oldboy.StandInUser;
import com.melnodex.oldboy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

/**
 * Binding a phone: the "get code" button starts the code request and its countdown; the request,
 * encrypted with the server's key, reaches the server stand-in, whose SMS carries the code.
 */
@RunWith(RobolectricTestRunner.class)
public class VcodeFlowTest {

    @Test
    public void getCodeStartsTheCountdownAndTheServerSendsTheCode() throws Exception {
        PhoneVerifyActivity activity = Robolectric.buildActivity(PhoneVerifyActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText phone = activity.findViewById(R.id.et_phone_number);
        TextView getCode = activity.findViewById(R.id.tv_get_verify_code);

        // Hold the request queued behind the network pool's four threads until the countdown shows.
        CountDownLatch gate = new CountDownLatch(1);
        // Four tasks blocked on the latch occupy the pool's four NET threads, so the code request
        // submitted next cannot start.
        for (int i = 0; i < 4; i++) {
            DuoThreadPool.submit(DuoThreadPool.JobType.NET, () -> {
                try {
                    gate.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        phone.setText("13800138000");
        getCode.performClick();
        // One second of looper time lets the countdown post its first tick while the request is
        // still held.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("60秒", getCode.getText().toString());

        // Releases the four blocked tasks so the queued request runs.
        gate.countDown();
        assertTrue(StandInUser.waitFor(() -> "验证码发送成功".equals(ShadowToast.getTextOfLatestToast())));
        // The server's SMS code for the number must be six characters.
        assertEquals(6, StandInUser.smsCode("13800138000").length());
        // The button must still be counting, not back at its idle label.
        assertNotEquals("获取验证码", getCode.getText().toString());
    }
}
