package com.youku.player2.plugin.dlnadevicepicker;

import com.tmalltv.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.multiscreen.Client;
import com.youku.oneplayer.view.BasePresenter;

/**
 * Stand-in for the Youku device-picker plugin presenter. There is no projection service here:
 * selecting a device is logged and starts nothing.
 */
public class DevicePickerPresenter implements BasePresenter {
    public void selectDevice(Client dev) {
        LogEx.w("DevicePickerPresenter", "no projection service for " + (dev == null ? null : dev.getName()));
    }
}
