/*
 * Fires on the RepeatTimer held in BannerAdView.adCloseTimer; stopping that timer on the first
 * tick makes it fire only once.
 */
package com.melnodex.oldboy.ad.view;

import android.view.View;

import com.melnodex.base.utils.RepeatTimer;

/**
 * Shows the banner's close button once the configured delay has passed, then stops its timer.
 */
class CloseTimerListener implements RepeatTimer.TimerListener {
    private final BannerAdView bannerView;

    CloseTimerListener(BannerAdView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onTimer() {
        // Both fields are checked, so a tick that comes before the view has its button or timer
        // leaves them alone.
        if (bannerView.closeButton != null) {
            bannerView.closeButton.setVisibility(View.VISIBLE);
        }
        if (bannerView.adCloseTimer != null) {
            bannerView.adCloseTimer.stop();
        }
    }
}
