/*
 * Stand-in for com.umeng.socialize.UMShareAPI (umeng share and third-party sign-in, not served).
 * No WeChat/QQ client is reachable here, so a sign-in (getPlatformInfo) reports through the
 * listener that the client is not installed; activity results have nothing to deliver.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareConfig shareConfig = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        if (config != null) {
            shareConfig = config;
        }
    }

    /**
     * Always false here, whereas umeng checks whether the platform's client app is installed on
     * the device.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE,
                new Throwable("没有安装" + platform.getShowWord() + "客户端"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
