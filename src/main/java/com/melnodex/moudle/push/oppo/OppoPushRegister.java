/*
 * Static-only and stateless: register asks SystemUtils whether the phone is an OPPO and, if so,
 * only writes one info line through AppLog2 under TAG; it returns nothing and sets up no callback.
 */
package com.melnodex.moudle.push.oppo;

import android.content.Context;

import com.melnodex.base.utils.SystemUtils;
import com.melnodex.common.log.AppLog2;

/**
 * Registers this device with OPPO's push channel. The maker's push SDK is not part of this app, so
 * on a OPPO phone the registration is refused and the channel gives no token (PushManager keeps
 * none for OPPO); on other phones nothing is done.
 */
public final class OppoPushRegister {

    private static final String TAG = "OppoPushRegister";

    private OppoPushRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
        if (!SystemUtils.isOppo()) {
            return;
        }
        AppLog2.info(TAG, "OPPO push SDK not available, no token for channel OPPO");
    }
}
