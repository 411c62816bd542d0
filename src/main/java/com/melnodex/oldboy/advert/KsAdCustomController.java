/*
 * Answers the KsCustomController device-access hooks for the ad SDK: it supplies the app's own
 * DEVICE_ID as the IMEI and refuses reading installed packages and phone state.
 */
package com.melnodex.oldboy.advert;

import com.melnodex.oldboy.DeviceInfo;
import com.kwad.sdk.api.KsCustomController;

/**
 * description: 快手广告控制器，限制广告SDK读取应用列表和手机状态
 */

public class KsAdCustomController extends KsCustomController {
    // 以自有设备ID代替IMEI提供给快手广告
    @Override
    public String getImei() {
        return DeviceInfo.DEVICE_ID;
    }

    @Override
    public boolean canReadInstalledPackages() {
        return false;
    }

    @Override
    public boolean canUsePhoneState() {
        return false;
    }
}
