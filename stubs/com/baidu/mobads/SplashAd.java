/* Stand-in for the Baidu Mobads SDK, which is not served: no ad is loaded; every request answers as a network with no fill. */
package com.baidu.mobads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

/** Shows nothing: answers onAdFailed on the main thread (no fill). */
public class SplashAd {
    public SplashAd(Context context, ViewGroup container, final SplashAdListener listener, String adPlaceId, boolean canClick) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailed("no fill");
            }
        });
    }
}
