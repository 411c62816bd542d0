/* Stand-in for the Pangle (ByteDance) ad SDK com.bytedance.sdk.openadsdk, which is not served: no ad is loaded; every request answers onError as a network with no fill. */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/** A loaded native ad. The stand-in never loads one, so nothing implements this. */
public interface TTNativeAd {
    String getTitle();

    String getDescription();

    List<TTImage> getImageList();

    int getImageMode();

    int getInteractionType();

    Map<String, Object> getMediaExtraInfo();

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews, AdInteractionListener listener);

    void setPrice(Double price);

    void win(Double price);

    void loss(Double price, String reason, String bidder);

    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
