/*
 * Static-only and stateless: register asks SystemUtils whether the phone is a vivo and, if so,
 * only writes one info line through AppLog2 under TAG; it returns nothing, sets up no callback.
 */
package com.melnodex.moudle.push.vivo;

import android.content.Context;

import com.melnodex.base.utils.SystemUtils;
import com.melnodex.common.log.AppLog2;

/**
 * Registers this device with vivo's push channel. The maker's push SDK is not part of this app, so
 * on a vivo phone the registration is refused and the channel gives no token (PushManager keeps
 * none for VIVO); on other phones nothing is done.
 */
public final class VivoPushRegister {

    private static final String TAG = "VivoPushRegister";

    private VivoPushRegister() {
    }

    public static void register(Context context) {
        if (!SystemUtils.isVivo()) {
            return;
        }
        AppLog2.info(TAG, "vivo push SDK not available, no token for channel VIVO");
    }
}
