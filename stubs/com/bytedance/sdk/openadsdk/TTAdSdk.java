/* Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served: no ad is loaded; every request answers onError as a network with no fill. */
package com.bytedance.sdk.openadsdk;

public final class TTAdSdk {
    private static final TTAdManager MANAGER = new TTAdManager();

    private TTAdSdk() {
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
