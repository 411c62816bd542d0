/*
 * Callbacks that an AdProvider's show reports through while one splash ad is displayed.
 */
package com.melnodex.opera.ad;

/**
 * Events of one shown ad.
 */
public interface AdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String msg);

    void onAdClick();
}
