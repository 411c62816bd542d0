/*
 * Thin static facade. All three colour methods go to StatusBarUtil.setColor, the two-argument one
 * with alpha 0, and getStatusBarHeight reads the platform dimension.
 */
package com.melnodex.oldboy.ui.utils;

import android.app.Activity;
import android.content.Context;

import com.melnodex.common.util.StatusBarUtil;

/**
 * Status bar colour and height for the app's screens. The colour is painted by
 * {@link StatusBarUtil}; alpha darkens it (0 keeps it as it is).
 */
public class StatusBarUtils {

    public static void setColor(Activity activity, int color, int alpha) {
        StatusBarUtil.setColor(activity, color, alpha);
    }

    public static void setStatusBarColor(Activity activity, int color, int alpha) {
        StatusBarUtil.setColor(activity, color, alpha);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        StatusBarUtil.setColor(activity, color, 0);
    }

    /** Height of the system status bar in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier returns 0 when the framework has no such resource, and that is mapped to a
        // height of 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
