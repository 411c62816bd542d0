/* Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served: no ad is loaded; every request answers onError as a network with no fill. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Hands out ad loaders that answer every request, on the main thread, with no fill. */
public class TTAdManager {
    private static final String NO_FILL_MESSAGE = "no fill";

    public String getSDKVersion() {
        // A fixed string, not the SDK version number that the real manager returns.
        return "stand-in";
    }

    public TTAdNative createAdNative(Context context) {
        final Handler handler = new Handler(Looper.getMainLooper());
        return new TTAdNative() {
            @Override
            public void loadFeedAd(AdSlot slot, final FeedAdListener listener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(NO_FILL_CODE, NO_FILL_MESSAGE);
                    }
                });
            }

            @Override
            public void loadStream(AdSlot slot, FeedAdListener listener) {
                loadFeedAd(slot, listener);
            }

            @Override
            public void loadBannerExpressAd(AdSlot slot, final NativeExpressAdListener listener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(NO_FILL_CODE, NO_FILL_MESSAGE);
                    }
                });
            }

            @Override
            public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
                loadBannerExpressAd(slot, listener);
            }

            @Override
            public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeout) {
                // The timeout argument is ignored and onTimeout never fires, while the real SDK
                // calls it when loading takes longer than the timeout.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(NO_FILL_CODE, NO_FILL_MESSAGE);
                    }
                });
            }

            @Override
            public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(NO_FILL_CODE, NO_FILL_MESSAGE);
                    }
                });
            }
        };
    }

    private static final int NO_FILL_CODE = TTAdNative.NO_FILL;
}
