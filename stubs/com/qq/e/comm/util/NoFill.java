/* Stand-in for the Tencent GDT ad SDK (com.qq.e), which is not served: no ad is loaded; requests answer as a network with no fill. */
package com.qq.e.comm.util;

import android.os.Handler;
import android.os.Looper;

/** Posts a no-fill answer on the main thread, as a request would end with no ad. */
public final class NoFill {
    public static final int CODE = 5004;

    private NoFill() {
    }

    public static AdError error() {
        return new AdError(CODE, "no fill");
    }

    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
