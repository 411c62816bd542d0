/*
 * A static-only class whose register call checks SystemUtils.isHuawei and, on a match, logs one
 * info line.
 */
package com.melnodex.moudle.push.huawei;

import android.app.Application;

import com.melnodex.base.utils.SystemUtils;
import com.melnodex.common.log.AppLog2;

/**
 * Registers this device with Huawei's push channel. The maker's push SDK is not part of this app, so
 * on a Huawei phone the registration is refused and the channel gives no token (PushManager keeps
 * none for HW); on other phones nothing is done.
 */
public final class HuaWeiRegister {

    private static final String TAG = "HuaWeiRegister";

    private HuaWeiRegister() {
    }

    /**
     * application is never used, so any Application, even null, gives the same result.
     */
    public static void register(Application application) {
        if (!SystemUtils.isHuawei()) {
            return;
        }
        AppLog2.info(TAG, "Huawei push SDK not available, no token for channel HW");
    }
}
