/*
 * Returns the same drawable as ResUtils.getDrawable, forwarded unchanged under another class name.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ResourceUtils {

    private ResourceUtils() {
    }

    public static Drawable getDrawable(Context context, String name) {
        return ResUtils.getDrawable(context, name);
    }
}
