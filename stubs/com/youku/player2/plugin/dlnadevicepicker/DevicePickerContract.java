package com.youku.player2.plugin.dlnadevicepicker;

import com.youku.oneplayer.view.BasePresenter;

/** Stand-in for the Youku device-picker plugin's view contract. */
public interface DevicePickerContract {
    interface View {
        void setPresenter(BasePresenter presenter);

        void show();

        void hide();
    }
}
