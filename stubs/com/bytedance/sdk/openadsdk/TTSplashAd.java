/* Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served: no ad is loaded; every request answers onError as a network with no fill. */
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** A loaded splash ad. The stand-in never loads one, so nothing implements this. */
public interface TTSplashAd {
    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
