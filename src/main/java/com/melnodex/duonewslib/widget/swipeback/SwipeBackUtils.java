/*
 * Two static calls, one per direction, each looking up its method afresh and invoking it on the
 * given activity.
 */
package com.melnodex.duonewslib.widget.swipeback;

import android.app.Activity;

import java.lang.reflect.Method;

/**
 * Switches an activity's window between opaque and translucent, so the screen below shows while
 * the page is dragged away. The platform calls are hidden, so they are reached by reflection and a
 * failure leaves the window as it is.
 */
public class SwipeBackUtils {

    public static void convertActivityFromTranslucent(Activity activity) {
        try {
            Method method = Activity.class.getDeclaredMethod("convertFromTranslucent");
            method.setAccessible(true);
            method.invoke(activity);
        } catch (Throwable ignored) {
        }
    }

    public static void convertActivityToTranslucent(Activity activity) {
        try {
            Class<?> listenerClass = null;
            // Finds the listener parameter type by name among Activity's nested classes; the last
            // match wins, and if none is found it stays null.
            for (Class<?> c : Activity.class.getDeclaredClasses()) {
                if (c.getSimpleName().contains("TranslucentConversionListener")) {
                    listenerClass = c;
                }
            }
            Method method;
            // From API 21 the method also takes an ActivityOptions, and both arguments are passed
            // as null.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass,
                        android.app.ActivityOptions.class);
                method.setAccessible(true);
                method.invoke(activity, null, null);
            } else {
                method = Activity.class.getDeclaredMethod("convertToTranslucent", listenerClass);
                method.setAccessible(true);
                // Wrapping the null in an array passes one null argument; a bare null would be
                // taken as the whole argument array.
                method.invoke(activity, new Object[]{null});
            }
        } catch (Throwable ignored) {
        }
    }
}
