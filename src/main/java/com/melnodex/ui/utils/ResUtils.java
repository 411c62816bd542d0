/*
 * Resolves a state drawable from a name prefix through StateDrawables.createFromName, the same
 * builder DuoImageView uses.
 */
package com.melnodex.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Resources looked up by name. */
public final class ResUtils {

    private ResUtils() {
    }

    /** The state list drawable of that name (name_normal, name_pressed ...), see StateDrawables. */
    public static Drawable getDrawable(Context context, String name) {
        return StateDrawables.createFromName(context, name);
    }
}
