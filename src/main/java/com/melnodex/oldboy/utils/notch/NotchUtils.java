/*
 * Adapts full-screen player windows to a display cutout and reports the cutout's shape. fitNotch,
 * and adaptNotch which only forwards to it, change the window's layout parameters at once.
 * requestNotchInfo instead defers the lookup to the decor view's message queue and answers through
 * a NotchListener. On systems below Android 9, fitNotch does nothing and every result says no
 * notch, with an empty rect list. The shared instance holds no state, so the calls can come in any
 * order.
 */
package com.melnodex.oldboy.utils.notch;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.melnodex.oldboy.utils.notch.model.NotchListener;
import com.melnodex.oldboy.utils.notch.model.NotchResult;

/**
 * Notch (display cutout) handling for the full-screen players, on the system API (Android 9+);
 * older systems report no notch.
 */
public class NotchUtils {

    private static final NotchUtils sInstance = new NotchUtils();

    public static NotchUtils getInstance() {
        return sInstance;
    }

    /**
     * Lets a full-screen window draw into the notch area on the short edges.
     */
    public void fitNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            // getAttributes hands back the window's parameters, and setAttributes is what makes
            // the window apply the changed cutout mode.
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Called when the screen turns to landscape: the same as fitNotch.
     */
    public void adaptNotch(Activity activity) {
        fitNotch(activity);
    }

    /**
     * The result is delivered on the main thread after the decor view is laid out, since the
     * cutout is only known to an attached window.
     */
    public void requestNotchInfo(Activity activity, final NotchListener listener) {
        final View decor = activity.getWindow().getDecorView();
        decor.post(new Runnable() {
            @Override
            public void run() {
                NotchResult result = new NotchResult();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowInsets insets = decor.getRootWindowInsets();
                    // Insets are null while the view is not attached; that case, like an empty
                    // rect list, leaves hasNotch false and the list empty.
                    DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                    if (cutout != null && !cutout.getBoundingRects().isEmpty()) {
                        result.hasNotch = true;
                        result.rects.addAll(cutout.getBoundingRects());
                    }
                }
                // Every path reaches this call, so the listener, which must not be null, is called
                // exactly once per request.
                listener.onResult(result);
            }
        });
    }
}
