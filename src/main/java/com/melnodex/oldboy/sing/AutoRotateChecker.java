/*
 * Reports whether the system auto-rotate setting is on, reading a missing setting as off.
 */
package com.melnodex.oldboy.sing;

import android.content.Context;
import android.provider.Settings;

public class AutoRotateChecker {
    public static boolean isAutoRotateOn(Context context){
        // ACCELEROMETER_ROTATION holds 1 when auto-rotate is enabled; the default 0 covers an
        // absent value.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0)
                != 0;
    }

}
