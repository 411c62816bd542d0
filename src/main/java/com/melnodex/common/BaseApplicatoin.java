/*
 * Keeps a static reference to the application and runs one-time setup of util classes and
 * initializers. That setup runs either from this class's onCreate or when another Application
 * passes itself to attachApplication. The static getters let code without a context reach the
 * application, and getContext throws a NullPointerException until attach has run. It also hooks
 * memory callbacks to free Glide's memory cache.
 */
package com.melnodex.common;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.bumptech.glide.Glide;
import com.melnodex.common.initializers.AppContextInitializer;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.common.util.ImageUtils;
import com.melnodex.common.util.ScreenUtils;
import com.melnodex.common.initializers.StartupInitializer;

public class BaseApplicatoin extends Application {

    private static final String TAG = "BaseApplicatoin";
    private static Application application;

    /**
     * Passing the same app again returns at once, so init does not rerun and no second callback is
     * registered. A different app replaces the reference and runs everything again.
     */
    public static void attachApplication(final Application app) {
        if (application == app) {
            return;
        }

        application = app;

        DensityUtils2.init(app);
        ImageUtils.init(app);
        FileUtil2.init(app);
        ScreenUtils.init(app);
        StartupInitializer.init(app);
        AppContextInitializer.init(app);
        app.registerComponentCallbacks(new android.content.ComponentCallbacks2() {
            public void onConfigurationChanged(Configuration newConfig) {
            }

            public void onLowMemory() {
                Glide.get(app).clearMemory();
            }

            @Override
            public void onTrimMemory(int level) {
                // When the UI is hidden, the whole memory cache is cleared. Every level, this one
                // included, is also passed to Glide's own trim handling.
                if (level == TRIM_MEMORY_UI_HIDDEN) {
                    //清理内存
                    Glide.get(app).clearMemory();
                }
                Glide.get(app).onTrimMemory(level);
            }
        });
    }

    public static void onConfigChanged(Configuration configuration) {
        ScreenUtils.refreshConfiguration();
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getContext() {
        return application.getApplicationContext();
    }

    /**
     * Forwards configuration changes so ScreenUtils refreshes its values. The static handler
     * ignores its argument.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        attachApplication(this);
    }
}
