/*
 * The base listener for a banner's ads, also extended by the two stream picture listeners, which
 * add nothing. The view is held in a package field so those subclasses share it.
 */
package com.melnodex.oldboy.ad.view;

import android.view.View;

import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.ad.callback.AdEventListener;

/**
 * Events of the ad shown in a BannerAdView: a shown ad makes the panel visible and starts the
 * close button's delay; a failed or dismissed ad hides the close button; a click is recorded.
 */
class NativeAdListener implements AdEventListener {
    final BannerAdView bannerView;

    NativeAdListener(BannerAdView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onAdPresent() {
        bannerView.setVisibility(View.VISIBLE);
        bannerView.setAdCloseVis(true);
    }

    @Override
    public void onAdClick() {
        // Recorded in the AdManager singleton, so hasClickedAd stays true for the rest of the run
        // unless markAdClicked(false) is called.
        AdManager.getInstance().markAdClicked(true);
    }

    @Override
    public void onAdDismissed() {
        bannerView.setAdCloseVis(false);
    }

    @Override
    public void onAdFailed(String reason) {
        bannerView.setAdCloseVis(false);
    }

    /**
     * The banner uses neither countdown nor progress events.
     */
    @Override
    public void onCountdown(long leftTimeInMilliseconds) {
    }

    @Override
    public void onProgressUpdate(long currentPosition, long duration) {
    }
}
