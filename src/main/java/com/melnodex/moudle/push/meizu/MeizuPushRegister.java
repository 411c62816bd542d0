/*
 * Static-only and stateless: register asks SystemUtils whether the phone is a Meizu and, if so,
 * only writes one info line through AppLog2 under TAG; it returns nothing and sets up no callback.
 */
package com.melnodex.moudle.push.meizu;

import android.content.Context;

import com.melnodex.base.utils.SystemUtils;
import com.melnodex.common.log.AppLog2;

/**
 * Registers this device with Meizu's push channel. The maker's push SDK is not part of this app, so
 * on a Meizu phone the registration is refused and the channel gives no token (PushManager keeps
 * none for MZ); on other phones nothing is done.
 */
public final class MeizuPushRegister {

    private static final String TAG = "MeizuPushRegister";

    private MeizuPushRegister() {
    }

    public static void register(Context context, String appId, String appSecret) {
        if (!SystemUtils.isMeizu()) {
            return;
        }
        AppLog2.info(TAG, "Meizu push SDK not available, no token for channel MZ");
    }
}
