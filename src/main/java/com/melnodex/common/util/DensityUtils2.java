/*
 * Every conversion reads DisplayMetrics from metrics(): the given context first, else the
 * application context stored by init, else the system resources. Results are rounded to the
 * nearest pixel.
 */
package com.melnodex.common.util;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/** Converts dp and sp to pixels and reads the screen size, from the app's or a context's metrics. */
public class DensityUtils2 {

    /**
     * Set by init. Before that, calls without a context use the system display metrics, which do
     * not reflect the app's own configuration.
     */
    private static Context appContext;

    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    private static DisplayMetrics metrics(Context context) {
        if (context != null) {
            // A passed context wins, so its own configuration, such as a different font scale,
            // applies.
            return context.getResources().getDisplayMetrics();
        }
        return appContext != null ? appContext.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int dpToPx(Context context, float dp) {
        // 15dp at density 2.75 is 41.25, which rounds to 41.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context)));
    }

    public static int dp2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(null, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(float dp) {
        return dpToPx(null, dp);
    }

    public static int toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int spToPx(Context context, float sp) {
        // sp uses scaledDensity, so it follows the user's font size: 14sp at scaledDensity 3.3 is
        // 46.2, giving 46.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context)));
    }

    public static int sp2px(float sp) {
        return spToPx(null, sp);
    }

    public static int pxToSp(float px) {
        // Always uses the stored or system metrics, since no context is taken.
        return Math.round(px / metrics(null).scaledDensity);
    }

    public static float getDensity(Context context) {
        return metrics(context).density;
    }

    public static int getScreenWidth(Context context) {
        // Pixels of the display as seen by that context, so width and height swap with
        // orientation.
        return metrics(context).widthPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    public static int px2dp(float px) {
        // 100px at density 3 is 33.33, which rounds to 33.
        return Math.round(px / metrics(null).density);
    }
}
