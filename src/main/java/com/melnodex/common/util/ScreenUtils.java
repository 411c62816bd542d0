/*
 * Caches the screen's pixel size, reads the heights of the system status bar and navigation bar,
 * and switches an activity between full screen, portrait and a transparent status bar. init stores
 * the application context and fills the cache. The getters only re-read a cached value while it is
 * zero, so refreshConfiguration must be called again after a configuration change. Without init,
 * sizes and bar heights come from the system Resources. Several methods are other names for the
 * same call.
 */
package com.melnodex.common.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 屏幕尺寸、状态栏与导航栏高度、全屏与状态栏样式
 */
public class ScreenUtils {

    /**
     * Set by init. While it is null, Resources.getSystem() is used instead.
     */
    private static Context appContext;
    /**
     * Cached pixel sizes, where 0 means not read yet, so the getters read them on first use.
     */
    private static int screenWidth;
    private static int screenHeight;

    /**
     * 在Application启动时调用，记下屏幕尺寸
     */
    public static void init(Application app) {
        appContext = app.getApplicationContext();
        refreshConfiguration();
    }

    /**
     * 配置变化(如横竖屏切换)后重新读取屏幕尺寸
     */
    public static void refreshConfiguration() {
        // Falling back to the system Resources lets sizes be read even before init has run.
        DisplayMetrics metrics = appContext != null ? appContext.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static int getScreenWidth() {
        // Only a zero value triggers a read, so after a rotation the old size stays until
        // refreshConfiguration runs.
        if (screenWidth == 0) {
            refreshConfiguration();
        }
        return screenWidth;
    }

    public static int getScreenHeight() {
        if (screenHeight == 0) {
            refreshConfiguration();
        }
        return screenHeight;
    }

    public static int spToPx(Context context, float sp) {
        return DensityUtils2.spToPx(context, sp);
    }

    private static int getSystemDimension(Resources resources, String name) {
        // Looks up a framework dimen by name. getIdentifier returns 0 when the name is absent,
        // which gives a height of 0 instead of a lookup failure.
        int resId = resources.getIdentifier(name, "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * A given context comes first, then the app context from init, then the system resources.
     */
    private static Resources resources(Context context) {
        if (context != null) {
            return context.getResources();
        }
        return appContext != null ? appContext.getResources() : Resources.getSystem();
    }

    /**
     * 状态栏高度(像素)，取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(resources(context), "status_bar_height");
    }

    public static int getStatusBarHeight() {
        return getStatusBarHeight(null);
    }

    /**
     * 导航栏高度(像素)，设备没有虚拟导航栏时为0
     */
    public static int getNavigationBarHeight(Context context) {
        Resources res = resources(context);
        // If the framework flag config_showNavigationBar exists and is false, the device has no
        // soft bar and 0 is returned. If the flag is absent, the navigation_bar_height dimen alone
        // decides.
        int showId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId > 0 && !res.getBoolean(showId)) {
            return 0;
        }
        return getSystemDimension(res, "navigation_bar_height");
    }

    public static int getNavigationBarHeight() {
        return getNavigationBarHeight(null);
    }

    /**
     * 全屏：隐藏状态栏和导航栏，从边缘滑动时临时显示
     */
    public static void enterFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The LAYOUT_ flags lay the content out as if the bars were already hidden, so the view
        // does not shift when they come and go. HIDE_NAVIGATION and FULLSCREEN do the actual
        // hiding.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // IMMERSIVE_STICKY exists from KitKat on. With it, an edge swipe shows the bars briefly
        // and they hide again without the flags being reset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }

    public static void setFullScreen(Activity activity) {
        enterFullScreen(activity);
    }

    /**
     * 退出全屏，重新显示状态栏和导航栏
     */
    public static void exitFullScreen(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // SYSTEM_UI_FLAG_VISIBLE replaces every flag set by enterFullScreen, including the layout
        // ones, in one call.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    public static void clearFullscreen(Activity activity) {
        exitFullScreen(activity);
    }

    public static void setPortrait(Activity activity) {
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void switchToPortrait(Activity activity) {
        setPortrait(activity);
    }

    /**
     * 透明状态栏，内容延伸到状态栏下面
     */
    public static void setStatusBarTransparent(Activity activity) {
        Window window = activity.getWindow();
        // From Lollipop on, the window draws the status bar itself and colors it transparent, with
        // content laid out beneath it. The translucent-status flag is cleared first because it
        // would otherwise override the set color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // setSystemUiVisibility replaces all earlier flags, so this also undoes the hiding
            // done by a previous enterFullScreen.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setTranslucentStatus(Activity activity) {
        setStatusBarTransparent(activity);
    }

    public static void setupStatusBar(Activity activity) {
        setStatusBarTransparent(activity);
    }

    public static void setupWindow(Activity activity) {
        setStatusBarTransparent(activity);
    }
}
