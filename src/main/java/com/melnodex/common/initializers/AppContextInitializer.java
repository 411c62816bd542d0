/*
 * Stores one application-wide Context for helpers that have none and hands it to ToastUtil at
 * once. init must run first, because getContext returns null until then.
 */
package com.melnodex.common.initializers;

import android.content.Context;

import com.melnodex.common.util.ToastUtil;

/**
 * Keeps the application context for the helpers of the base and common modules, which are called
 * without a context of their own (toasts, preferences, device facts).
 */
public final class AppContextInitializer {

    private static Context appContext;

    private AppContextInitializer() {
    }

    public static void init(Context context) {
        // The application context outlives any Activity passed in, so keeping it in a static field
        // holds no screen alive. The passed context is used only when that is null.
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ToastUtil.init(appContext);
    }

    public static Context getContext() {
        return appContext;
    }
}
