/* Stand-in for a piece of the Kuaishou content SDK (com.kwad), which is not served: it keeps the state the callers use and opens no content page. */
package com.kwad.sdk.click.kwai;

import android.os.SystemClock;

public class ClickUtils {
    private static final long FAST_CLICK_MS = 500;
    private static long lastClickTime;

    /** True when this click comes within FAST_CLICK_MS of the one before. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }
}
