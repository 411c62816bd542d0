package com.yunos.lego;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Yunos Lego app base: the application context and a main-thread handler. The
 * context is the running application's, taken from the framework.
 */
public class LegoApp {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Context sCtx;

    public static Handler handler() {
        return HANDLER;
    }

    public static Context ctx() {
        if (sCtx == null) {
            try {
                sCtx = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                throw new IllegalStateException("no application context", e);
            }
        }
        return sCtx;
    }
}
