/*
 * Each RepeatTimer tick reads BannerAdView.usingStreamPic at that moment, so switching the banner
 * between native ads and stream pictures takes effect on the next tick, with no timer restart.
 */
package com.melnodex.oldboy.ad.view;

import com.melnodex.base.utils.RepeatTimer;

/**
 * The panel's refresh: each tick puts the next native ad in the banner, unless the banner shows
 * stream pictures, which rotate by themselves.
 */
class PanelTimerListener implements RepeatTimer.TimerListener {
    private final BannerAdView bannerView;

    PanelTimerListener(BannerAdView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onTimer() {
        if (!bannerView.usingStreamPic) {
            bannerView.updateNativeAd();
        }
    }
}
