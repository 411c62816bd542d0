/*
 * Singleton that starts the Youku player library for the application and installs one of two
 * client id and secret pairs in YoukuProfile, chosen by AdManager's default-key flag.
 */
package com.melnodex.oldboy.thirdparty.youku;

import android.app.Application;

import com.melnodex.oldboy.advert.AdManager;
import com.youku.cloud.player.PlayerApplication;
import com.youku.cloud.player.YoukuProfile;

public enum YoukuUtils {
    Ins; // 单例

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    public static final String ERGE_CLIENT_ID = "YOUR_ERGE_CLIENT_ID";
    public static final String ERGE_CLIENT_SECRET = "YOUR_ERGE_CLIENT_SECRET";

    /**
     * Each call overwrites YoukuProfile's static credentials, using the flag's value at call time.
     */
    public void init(Application context) {
        PlayerApplication.init(context);

        if (AdManager.getInstance().isUseDefaultKey()) {
            YoukuProfile.CLIENT_ID = CLIENT_ID;
            YoukuProfile.CLIENT_SECRET = CLIENT_SECRET;
        } else {
            YoukuProfile.CLIENT_ID = ERGE_CLIENT_ID;
            YoukuProfile.CLIENT_SECRET = ERGE_CLIENT_SECRET;
        }
    }
}
