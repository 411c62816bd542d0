/*
 * Finds the Activity behind any Context by walking its chain of ContextWrapper base contexts, and
 * tests whether that activity is finishing or destroyed so callers can skip UI work.
 * isContextDestroyed combines the lookup with the check, so a context with no Activity behind it
 * counts as destroyed.
 */
package com.melnodex.oldboy.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

/**
 * Activity 工具类
 *
 */

public class ActivityUtil {

    public static Activity getActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // Each pass unwraps one level through getBaseContext. The loop stops at the first
        // Activity, or returns null once the context is no longer a wrapper, for example an
        // Application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static FragmentActivity getFragmentActivity(Context context) {
        if (context instanceof FragmentActivity) {
            return (FragmentActivity) context;
        }
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // isDestroyed is only queried on API 17 and up; on older versions an activity counts as
        // destroyed only when it is null or finishing.
        return activity == null || activity.isFinishing()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    public static boolean isContextDestroyed(Context context) {
        Activity activity = getActivity(context);
        return isActivityDestroyed(activity);
    }

    public static boolean isFragmentActivityDestroyed(FragmentActivity activity) {
        return activity == null || activity.isFinishing()
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    public static boolean isDestroyed(Activity activity) {
        return isActivityDestroyed(activity);
    }
}
