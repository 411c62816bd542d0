/* Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served: no ad is loaded; every request answers onError as a network with no fill. */
package com.bytedance.sdk.openadsdk;

import android.view.View;

/** A loaded feed ad. The stand-in never loads one, so nothing implements this. */
public interface TTFeedAd extends TTNativeAd {
    double getVideoDuration();

    View getAdView();

    void setVideoAdListener(VideoAdListener listener);

    interface VideoAdListener {
        void onVideoLoad(TTFeedAd ad);

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay(TTFeedAd ad);

        void onVideoAdPaused(TTFeedAd ad);

        void onVideoAdContinuePlay(TTFeedAd ad);

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete(TTFeedAd ad);
    }
}
