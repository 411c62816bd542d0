/*
 * A static check that returns false without the phone permission and otherwise asks
 * TelephonyManager whether the SIM state is READY.
 */
package com.melnodex.oldboy.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melnodex.oldboy.App;

/**
 * SIM card state, read from TelephonyManager.
 */
public class SimUtils {

    private SimUtils() {
    }

    /**
     * True when a SIM card is ready and its line may be read: without READ_PHONE_STATE the
     * phone number (getLine1Number) cannot be asked for, so that counts as no SIM here.
     */
    public static boolean hasSim() {
        if (!PermissionUtils2.hasPhonePermission()) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager and every state other than READY (absent, locked and so on)
        // count as no SIM.
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }
}
