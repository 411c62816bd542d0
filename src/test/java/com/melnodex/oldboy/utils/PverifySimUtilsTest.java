/*
 * Checks that SimUtils.hasSim is true only when the SIM is ready and READ_PHONE_STATE has been
 * granted. The SIM state is set on Robolectric's shadow of the app's TelephonyManager.
 */
package com.melnodex.oldboy.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.melnodex.oldboy.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PverifySimUtilsTest {

    private TelephonyManager telephony() {
        return (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void aReadySimCountsOnlyWithThePhoneStatePermission() {
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_READY);
        // A ready SIM alone is not enough while the phone-state permission is missing.
        assertFalse(SimUtils.hasSim());

        shadowOf(App.getContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(SimUtils.hasSim());
    }

    @Test
    public void noSimOrALockedSimIsNoSim() {
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(SimUtils.hasSim());
        // A SIM waiting for its PIN is not ready, so it counts the same as no SIM.
        shadowOf(telephony()).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertFalse(SimUtils.hasSim());
    }
}
