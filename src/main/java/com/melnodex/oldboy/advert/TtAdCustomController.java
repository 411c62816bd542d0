/*
 * Answers the TTCustomController hooks for the ad SDK: it returns the app's DEVICE_ID as the
 * device IMEI and returns false for the app list, location and phone state.
 */
package com.melnodex.oldboy.advert;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.melnodex.oldboy.DeviceInfo;

/**
 * description: 穿山甲广告控制器，限制广告SDK读取应用列表、位置和手机状态
 */

public class TtAdCustomController extends TTCustomController {
    // 以自有设备ID代替IMEI提供给穿山甲广告
    @Override
    public String getDevImei() {
        return DeviceInfo.DEVICE_ID;
    }

    @Override
    public boolean alist() {
        return false;
    }

    @Override
    public boolean isCanUseLocation() {
        return false;
    }

    @Override
    public boolean isCanUsePhoneState() {
        return false;
    }
}
