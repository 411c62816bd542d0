/*
 * Has no override of its own: every event takes the NativeAdListener behaviour for the same
 * banner.
 */
package com.melnodex.oldboy.ad.view;

/**
 * Events of the banner's left-right stream picture view, handled as those of its native ad.
 */
class LeftRightPicListener extends NativeAdListener {
    LeftRightPicListener(BannerAdView bannerView) {
        super(bannerView);
    }
}
