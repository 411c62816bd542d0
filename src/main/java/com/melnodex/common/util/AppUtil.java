/*
 * Returns the context's package name; a null context throws NullPointerException.
 */
package com.melnodex.common.util;

import android.content.Context;

public final class AppUtil {

    private AppUtil() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
