/*
 * Gives the recording size as the screen size from ScreenUtils and forwards file size lookups to
 * VideoUtil. It also keeps the screen on while recording. setAllowSleep(false) takes a
 * screen-bright wake lock held in a static field, and setAllowSleep(true) releases it. The screen
 * stays lit until a true call follows a false one.
 */
package com.melnodex.common.util;

import android.content.Context;
import android.os.PowerManager;

import com.melnodex.common.initializers.AppContextInitializer;

/**
 * 录制视频的尺寸、视频文件的宽高与录制时的休眠控制
 */
public class VideoUtils {

    /**
     * Non-null exactly while sleep is disallowed. It is only touched inside the synchronized
     * setAllowSleep, which guards it with the class lock.
     */
    private static PowerManager.WakeLock wakeLock;

    /**
     * 录制的视频与屏幕同宽
     */
    public static int getVideoWidth() {
        return ScreenUtils.getScreenWidth();
    }

    /**
     * 录制的视频与屏幕同高
     */
    public static int getVideoHeight() {
        return ScreenUtils.getScreenHeight();
    }

    /**
     * 录制视频的{宽, 高}，即getVideoWidth与getVideoHeight
     */
    public static int[] getVideoConfig() {
        return new int[]{getVideoWidth(), getVideoHeight()};
    }

    /**
     * 视频文件的{宽, 高}，做法同VideoUtil.getVideoSize
     */
    public static String[] getVideoSize(String path) {
        return VideoUtil.getVideoSize(path);
    }

    /**
     * false时保持屏幕常亮直到再以true调用
     */
    public static synchronized void setAllowSleep(boolean allow) {
        if (allow) {
            if (wakeLock != null) {
                // Releasing a lock that is not held throws an exception, so isHeld is checked
                // first.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                wakeLock = null;
            }
            return;
        }
        // Repeated false calls do nothing once a lock exists, so a single true call undoes any
        // number of false calls.
        if (wakeLock == null) {
            Context context = AppContextInitializer.getContext();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "RecordVideo");
            // acquire with no timeout keeps the lock until setAllowSleep(true) releases it.
            wakeLock.acquire();
        }
    }
}
