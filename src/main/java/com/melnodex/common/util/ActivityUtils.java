/*
 * Checks whether an activity can still be used, and sets up its window through ScreenUtils.
 */
package com.melnodex.common.util;

import android.app.Activity;
import android.os.Build;

/**
 * Activity的状态与窗口设置
 */
public class ActivityUtils {

    /**
     * 为null、正在结束或已销毁
     */
    public static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed exists only from API 17; below that, only null and finishing count.
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    /**
     * 透明状态栏，内容延伸到状态栏下面，同ScreenUtils.setupWindow
     */
    public static void setupWindow(Activity activity) {
        ScreenUtils.setupWindow(activity);
    }
}
