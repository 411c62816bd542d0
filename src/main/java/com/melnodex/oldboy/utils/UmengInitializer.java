/*
 * Starts the Umeng SDK with a channel read from stored preferences, falling back to AdManager's
 * default channel. Only after the "key_agree_privacy" flag is true does it call UMConfigure.init;
 * before that it calls preInit. Both branches set page collection to LEGACY_AUTO. updateChannel
 * only stores the channel, so it takes effect on the next initUmeng call.
 */
package com.melnodex.oldboy.utils;

import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.advert.AdManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import com.melnodex.common.util.StringUtils;

/**
 * 统一初始化umeng
 */

public class UmengInitializer {
    public static void initUmeng() {
        String dfChannel = SharedPrefsUtil.getString("key_umeng_channel", AdManager.getInstance().getDefaultChannel());
        // When the stored and default channels are both empty, the current
        // DeviceInfo.UMENG_CHANNEL is used unchanged.
        if (!StringUtils.isEmpty(dfChannel)) {
            if (SharedPrefsUtil.getBoolean2("key_agree_privacy", false)) {
                UMConfigure.init(App.getContext(), "YOUR_UMENG_APP_KEY", dfChannel, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
                // DeviceInfo.UMENG_CHANNEL is updated only after a full init with a non-empty
                // channel; preInit leaves it alone.
                DeviceInfo.UMENG_CHANNEL = dfChannel;
            } else {
                UMConfigure.preInit(App.getContext(), "YOUR_UMENG_APP_KEY", dfChannel);
            }
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        } else {
            if (SharedPrefsUtil.getBoolean2("key_agree_privacy", false)) {
                UMConfigure.init(App.getContext(), "YOUR_UMENG_APP_KEY", DeviceInfo.UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET");
            } else {
                UMConfigure.preInit(App.getContext(), "YOUR_UMENG_APP_KEY", DeviceInfo.UMENG_CHANNEL);
            }
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        }
    }

    public static void updateChannel(String channel) {
        SharedPrefsUtil.putString("key_umeng_channel", channel);
    }
}
