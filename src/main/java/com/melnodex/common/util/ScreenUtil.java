/*
 * Forwards dp and sp conversions and screen size queries to DensityUtils2. The size lookups always
 * pass it a null context.
 */
package com.melnodex.common.util;

/**
 * 屏幕尺寸与dp、sp换算，做法同DensityUtils2
 */
public class ScreenUtil {

    public static int dipToPx(float dp) {
        return DensityUtils2.dpToPx(dp);
    }

    public static int pxToSp(float px) {
        return DensityUtils2.pxToSp(px);
    }

    public static int getScreenWidth() {
        return DensityUtils2.getScreenWidth(null);
    }

    public static int getScreenHeight() {
        return DensityUtils2.getScreenHeight(null);
    }
}
