/*
 * Listens to Universal Image Loader for one banner picture and keeps BannerAdView.logoImage in
 * step with it, visible only over a picture that finished loading.
 */
package com.melnodex.oldboy.ad.view;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows the ad logo over the banner's picture once the picture has loaded, and hides it when the
 * picture fails.
 */
class ImageLoadCallback implements ImageLoadingListener {
    private final BannerAdView bannerView;

    ImageLoadCallback(BannerAdView bannerView) {
        this.bannerView = bannerView;
    }

    /**
     * Start and cancel leave the logo's visibility as it was.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Skipped when the view has no logo image; the same check guards onLoadingComplete.
        if (bannerView.logoImage != null) {
            bannerView.logoImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (bannerView.logoImage != null) {
            bannerView.logoImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
    }
}
