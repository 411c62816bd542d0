package com.melnodex.oldboy.ui.widget.circleprogress;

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
}
