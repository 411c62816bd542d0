/*
 * Writes straight to BannerAdView's package fields: adClosed is set before the panel is hidden, so
 * it is already true when setAdPanelVis runs.
 */
package com.melnodex.oldboy.ad.view;

import android.view.View;

/**
 * The banner's close button: marks the ad as closed by the user and hides the panel.
 */
class AdCloseClickListener implements View.OnClickListener {
    private final BannerAdView bannerView;

    AdCloseClickListener(BannerAdView bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onClick(View v) {
        bannerView.adClosed = true;
        bannerView.setAdPanelVis(false);
    }
}
