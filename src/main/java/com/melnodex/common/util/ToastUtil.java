/*
 * Shows short or long toasts through one stored application context, with at most one toast on
 * screen. init must run before any show call, or showToast throws IllegalStateException;
 * show(Context, text) can run that init itself. Every public show method ends in showToast, which
 * moves to the main thread when called from elsewhere, cancels the previous toast and builds a new
 * one from the custom layout.
 */
package com.melnodex.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.common.AppExecutors;
import com.melnodex.componentbase.R;

/**
 * 提示文字工具类
 */
public class ToastUtil {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    private static Toast toast;
    /**
     * Global switch: when false, every show call returns silently.
     */
    public static boolean isShow = true;

    private ToastUtil() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    private static Toast updateText(Toast toast, CharSequence text) {
        View view = toast.getView();
        // A view whose root id matches the custom layout's root gets its text on text_tv; any
        // other view falls back to Toast.setText.
        if (view.getId() != R.id.common_normal_root_view) {
            toast.setText(text);
        } else {
            TextView textView = view.findViewById(R.id.text_tv);
            textView.setText(text);
        }
        return toast;
    }

    private static Toast createToast(Context context, int duration) {
        @SuppressLint("ShowToast") Toast toast = new Toast(context);
        toast.setDuration(duration);
        View viewToast = inflateView(context);
        if (viewToast != null) {
            toast.setView(viewToast);
        }
        return toast;
    }

    /**
     * 进行初始化
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static View inflateView(Context context) {
        return View.inflate(context, R.layout.common_toast_normal, null);
    }

    private static void showToast(CharSequence text, int duration) {
        if (!isShow) {
            return;
        }
        if (appContext == null) {
            throw new IllegalStateException("It hasn't been initialized yet");
        }
        // 非主线程时切换到主线程显示
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted task runs showToast again on the main thread, where these checks pass;
            // the static toast field is therefore only read and replaced on the main thread.
            AppExecutors.getInstance().getMainExecutor().execute(() ->
                    showToast(text, duration));
            return;
        }
        // Cancelling the previous toast lets the new message replace it instead of waiting behind
        // it; a fresh Toast is built on each call.
        if (toast != null) {
            toast.cancel();
        }
        toast = createToast(appContext, duration);

        updateText(toast, text).show();
    }


    /**
     * 显示Toast，可长时间显示
     *
     * @param text 提示文字
     */
    public static void showLong(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    /**
     * 显示Toast，时间较短
     *
     * @param text 提示文字
     */
    public static void showShort(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast，时间较短
     *
     * @param text 提示文字
     */
    public static void show(CharSequence text) {
        showShort(text);
    }

    /**
     * 显示Toast，时间较短；context只用于尚未初始化时
     */
    public static void show(Context context, CharSequence text) {
        if (appContext == null && context != null) {
            init(context);
        }
        showShort(text);
    }

    /**
     * 显示Toast，时间较短
     *
     * @param text 提示文字
     */
    public static void showToast(CharSequence text) {
        showShort(text);
    }

    /**
     * 显示清除缓存的结果，如"已清除3个文件,为您清理1.2MB空间"
     */
    public static void showCacheCleared(CharSequence tip) {
        showShort(tip);
    }

}
