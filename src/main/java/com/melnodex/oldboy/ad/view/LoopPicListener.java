/*
 * Adds nothing: the loop view's events act exactly as NativeAdListener's do.
 */
package com.melnodex.oldboy.ad.view;

/**
 * Events of the banner's loop stream picture view, handled as those of its native ad.
 */
class LoopPicListener extends NativeAdListener {
    LoopPicListener(BannerAdView bannerView) {
        super(bannerView);
    }
}
