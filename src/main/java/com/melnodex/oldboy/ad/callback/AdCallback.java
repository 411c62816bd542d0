/*
 * Told when an ad has loaded and when its visibility changes.
 */
package com.melnodex.oldboy.ad.callback;

public interface AdCallback {
    void onAdLoaded();

    void onAdVisibilityChanged(boolean isVisibility);
}
