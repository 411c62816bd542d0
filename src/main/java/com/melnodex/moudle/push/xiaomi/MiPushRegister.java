/*
 * Static-only and stateless: register asks SystemUtils whether the phone is a Xiaomi and, if so,
 * only writes one info line through AppLog2 under TAG; it returns nothing and sets up no callback.
 */
package com.melnodex.moudle.push.xiaomi;

import android.content.Context;

import com.melnodex.base.utils.SystemUtils;
import com.melnodex.common.log.AppLog2;

/**
 * Registers this device with Xiaomi's push channel. The maker's push SDK is not part of this app, so
 * on a Xiaomi phone the registration is refused and the channel gives no token (PushManager keeps
 * none for MI); on other phones nothing is done.
 */
public final class MiPushRegister {

    private static final String TAG = "MiPushRegister";

    private MiPushRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        if (!SystemUtils.isXiaomi()) {
            return;
        }
        AppLog2.info(TAG, "Xiaomi push SDK not available, no token for channel MI");
    }
}
