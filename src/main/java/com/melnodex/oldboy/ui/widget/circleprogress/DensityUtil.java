package com.melnodex.oldboy.ui.widget.circleprogress;

import android.content.Context;
import android.content.res.Resources;

public final class DensityUtil {
    private DensityUtil() {
    }

    /**
     * The +0.5 rounds to nearest when truncated to int. Example: density 1.5 and 3dp give 5.0.
     */
    public static float dpToPx(Resources resources, float dp) {
        return dp * resources.getDisplayMetrics().density + 0.5f;
    }

    public static float spToPx(Resources resources, float sp) {
        return resources.getDisplayMetrics().scaledDensity * sp;
    }

    /** dp to whole pixels, rounded to nearest, with the context's density. */
    public static int dip2px(Context context, float dp) {
        return (int) dpToPx(context.getResources(), dp);
    }

    /** dp to pixels with the system density, for callers that hold no context. */
    public static float dip2px(int dp) {
        return dpToPx(Resources.getSystem(), dp);
    }

    /** dp to pixels with the system density, for callers that hold no context. */
    public static float dpToPx(float dp) {
        return dpToPx(Resources.getSystem(), dp);
    }
}
