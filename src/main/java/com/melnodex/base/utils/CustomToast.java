/*
 * The static current toast is read and replaced only on the main thread, because calls from other
 * threads are reposted there first. Cancelling it before showing the next keeps toasts from
 * queueing behind each other. Every public method ends in toast(): most show a short toast at the
 * default position, showLong and showLongToast use the long duration, showCenter centres a short
 * one, and the resource methods look up their text first.
 */
package com.melnodex.base.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.melnodex.common.initializers.AppContextInitializer;

/**
 * Toasts shown from anywhere with the application context: a new toast replaces the one still
 * showing, and calls from other threads are posted to the main thread. Empty texts are not shown.
 */
public final class CustomToast {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    private CustomToast() {
    }

    private static void toast(final CharSequence text, final int duration, final boolean center) {
        final Context context = AppContextInitializer.getContext();
        // A missing application context or an empty text drops the call silently, before any
        // thread switch.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The posted Runnable calls toast again on the main thread, where it passes this check;
        // the context is read afresh at that point.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    toast(text, duration, center);
                }
            });
            return;
        }
        if (current != null) {
            current.cancel();
        }
        current = Toast.makeText(context, text, duration);
        if (center) {
            // Set before show, so the toast appears centred from the start.
            current.setGravity(Gravity.CENTER, 0, 0);
        }
        current.show();
    }

    private static void toastRes(int resId, int duration) {
        Context context = AppContextInitializer.getContext();
        if (context != null) {
            // The string is looked up on the calling thread; only the showing moves to the main
            // thread.
            toast(context.getString(resId), duration, false);
        }
    }

    public static void show(String msg) {
        toast(msg, Toast.LENGTH_SHORT, false);
    }

    public static void showShort(String msg) {
        toast(msg, Toast.LENGTH_SHORT, false);
    }

    public static void showLong(String msg) {
        toast(msg, Toast.LENGTH_LONG, false);
    }

    public static void showLongToast(String msg) {
        toast(msg, Toast.LENGTH_LONG, false);
    }

    public static void showCenter(String msg) {
        toast(msg, Toast.LENGTH_SHORT, true);
    }

    public static void showToast(String msg) {
        show(msg);
    }

    public static void showMessage(String msg) {
        show(msg);
    }

    public static void showText(String msg) {
        show(msg);
    }

    public static void showTip(String msg) {
        show(msg);
    }

    public static void showHint(String msg) {
        show(msg);
    }

    public static void showInfo(String msg) {
        show(msg);
    }

    public static void showInfoToast(String msg) {
        show(msg);
    }

    public static void showNotice(String msg) {
        show(msg);
    }

    /**
     * showSuccess, showWarning and showError look like show: same duration and same position.
     */
    public static void showSuccess(String msg) {
        show(msg);
    }

    public static void showWarning(String msg) {
        show(msg);
    }

    public static void showError(String msg) {
        show(msg);
    }

    public static void showRes(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }

    public static void showToastRes(int resId) {
        toastRes(resId, Toast.LENGTH_SHORT);
    }
}
