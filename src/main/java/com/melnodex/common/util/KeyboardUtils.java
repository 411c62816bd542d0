/*
 * Window-related helpers. They hide the soft keyboard, watch layout changes to detect when the
 * keyboard opens or closes, read the developer setting that finishes activities, and open settings
 * screens or this app's store page. register keeps its state inside the listener it adds, so every
 * call adds another independent listener, and none is removed here. The screen-launching methods
 * catch ActivityNotFoundException where a device may lack the target screen.
 */
package com.melnodex.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.melnodex.common.initializers.AppContextInitializer;

/**
 * 软键盘的收起与显示监听，以及打开系统设置页、应用市场
 */
public class KeyboardUtils {

    /** 软键盘显示、收起的回调 */
    public interface OnKeyboardListener {
        void onKeyboardShow(int height);

        void onKeyboardHide();
    }

    /**
     * 收起view所在窗口的软键盘
     */
    public static void hideSoftInput(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token tells the input method which window to hide it from; any view
            // attached to that window works, and 0 means no flags.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        hideSoftInput(activity, view);
    }

    /**
     * 监听activity的软键盘：可见区域比根布局矮出四分之一以上时算作显示，height为软键盘高度
     */
    public static void register(Activity activity, final OnKeyboardListener listener) {
        // The decor view is the window's top view, so its height spans the whole window.
        final View root = activity.getWindow().getDecorView();
        // Called after every layout pass, not only on keyboard changes; the listener stays
        // attached as long as the view tree lives.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Last reported state. It starts false, so a keyboard that is already open is reported
            // on the first layout.
            private boolean shown;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getHeight();
                // Whatever lies below the visible frame is taken as keyboard: on a 2400 px root
                // whose visible bottom is 1600, keyboardHeight is 800.
                int keyboardHeight = rootHeight - visible.bottom;
                // The quarter threshold counts 800 > 600 as shown, while a small gap such as a 120
                // px navigation bar stays below it.
                boolean nowShown = keyboardHeight > rootHeight / 4;
                // Only changes of state reach the listener, so further layouts while open, even
                // with a new height, do not call onKeyboardShow again.
                if (nowShown == shown) {
                    return;
                }
                shown = nowShown;
                if (nowShown) {
                    listener.onKeyboardShow(keyboardHeight);
                } else {
                    listener.onKeyboardHide();
                }
            }
        });
    }

    /**
     * 开发者选项中的"不保留活动"是否开启
     */
    public static boolean isAlwaysFinishActivities() {
        Context context = AppContextInitializer.getContext();
        // The setting is read through the Context held by AppContextInitializer; a missing setting
        // falls back to 0, which means off.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) != 0;
    }

    /**
     * 打开开发者选项，没有时打开系统设置
     */
    public static void openDeveloperSettings(Activity activity) {
        try {
            // If the developer settings screen cannot be resolved, the general settings screen is
            // opened instead.
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * 打开应用市场中本应用的页面，没有应用市场时不做什么
     */
    public static void rateApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        // NEW_TASK opens the store in its own task rather than on top of this activity's stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Without a store app, startActivity throws ActivityNotFoundException, which is swallowed,
        // so nothing happens.
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
    }
}
