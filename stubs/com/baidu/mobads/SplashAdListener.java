/* Stand-in for the Baidu Mobads SDK, which is not served: no ad is loaded; every request answers as a network with no fill. */
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdPresent();

    void onAdClick();

    void onADLoaded();
}
