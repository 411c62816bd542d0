/*
 * Converts dp to pixels with the system display density, so no Context is needed.
 */
package com.melnodex.common.util;

import android.content.res.Resources;

public final class DimenUtils {

    private DimenUtils() {
    }

    public static float dp2px(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
