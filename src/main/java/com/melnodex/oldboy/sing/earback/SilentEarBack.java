/*
 * Drives a device ear-monitoring interface while a silent player keeps audio playing. init opens
 * and configures the device, and when this is the first earphone insert or the saved preference is
 * on, it starts the player, turns feedback on and sets the volume. It then reports success to the
 * listener. A handler reapplies the volume after a delay, and destroy releases the device and
 * player and drops any pending message.
 */
package com.melnodex.oldboy.sing.earback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.utils.PreferenceUtils;

/**
 * 通过播放静音音频并调用设备耳返接口实现的耳返
 */
public class SilentEarBack implements EarBackController {
    private EarBackListener listener;
    public Context context;
    private SlientPlayer sp;

    // 设备耳返接口
    private final EarBackDevice device;

    /**
     * Uses the Looper of the thread that constructs this object. Any message, whatever its what
     * value, reapplies volume 20.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setVolume(20);
        }
    };

    public SilentEarBack(Context context) {
        this.context = context;
        this.device = EarBackDevice.getInstance(context);
    }

    /**
     * Creates the player lazily and starts it only when it is not playing, so repeated calls from
     * init, setEnabled and onResume reuse one instance.
     */
    private void ensurePlayerStarted() {
        if (sp == null) {
            sp = new SlientPlayer();
        }
        if (!sp.isPlaying()) {
            sp.play();
        }
    }

    @Override
    public boolean isSupported() {
        return device.isDeviceSupported();
    }

    @Override
    public void setVolume(int soundVolume) {
        // The float product is truncated: 20 gives 3, 50 gives 7 and 100 gives 15.
        if (device != null) {
            // 0~100 的音量换算为设备的 0~15 档
            device.setVolume((int)(soundVolume / 100f * 15));
        }
    }

    @Override
    public void setMode(int type) {
        // Types 0 to 3 all select device mode 1, and any other type leaves the mode unchanged.
        switch (type) {
            case 0:
                device.setMode(1);
                break;
            case 1:
                device.setMode(1);
                break;
            case 2:
                device.setMode( 1);
                break;
            case 3:
                device.setMode( 1);
                break;
        }
    }

    @Override
    public void setListener(EarBackListener callback) {
        this.listener = callback;
    }

    @Override
    public void destroy() {
        if (device != null) {
            device.release();
        }
        if (sp != null) {
            sp.release();
        }
        // Removing pending messages stops the delayed setVolume from reaching the device after it
        // is released.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (device != null) {
            // Enabling starts the silent player before turning feedback on, while disabling only
            // turns feedback off and leaves the player running.
            if (enabled) {
                ensurePlayerStarted();
                device.setFeedback( 1);
            } else {
                device.setFeedback( 0);
            }
        }
    }

    @Override
    public void init() {
        device.open();

        {
            device.setInputMode(0);

            device.setOutputMode(0);
            device.setMode(1);
            if (DataManager. isFirstDetectEarphoneInsert() || PreferenceUtils.getBoolean("sp_open_ear_monitoring", false)) {
                // Clearing the first-detect flag and setting the preference to true means later
                // calls to init follow the preference alone.
                if (DataManager. isFirstDetectEarphoneInsert()) {
                    DataManager.setFirstDetectEarphoneInsert(false);
                    PreferenceUtils.putBoolean("sp_open_ear_monitoring", true);
                }
                // 启动静音播放
                ensurePlayerStarted();
                // 默认音量偏好
                PreferenceUtils.putInt("sp_ear_back_volume", PreferenceUtils.getInt("sp_ear_back_volume", 50));

                // Schedules the handler to call setVolume(20) again 500 ms after the immediate
                // call below.
                handler.sendEmptyMessageDelayed(1, 500);

                // 开启耳返
                setEnabled(true);

                // 设置音量
                setVolume(20);
            }
        }
        // Success is reported whether or not monitoring was started above.
        if (listener != null) {
            listener.initSuccess();
        }
    }

    @Override
    public void onResume() {
        // 回到前台时重新启动静音播放并打开耳返
        ensurePlayerStarted();
        // Unlike init, this does not consult isSupported or the saved preference before turning
        // feedback on.
        device.setFeedback( 1);
    }
}
