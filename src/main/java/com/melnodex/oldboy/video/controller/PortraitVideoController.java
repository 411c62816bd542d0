/*
 * Wraps the callback given to DuoVideoController.loadAd, so the page's AdCallback.onAdLoaded runs
 * before the caller's callback whenever the superclass invokes it.
 */
package com.melnodex.oldboy.video.controller;

import android.app.Activity;

import com.melnodex.common.util.Callback;
import com.melnodex.oldboy.ad.callback.AdCallback;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.video.player.VideoHost;

/**
 * The video controller of the portrait player page: the DuoVideoController, which also tells the
 * page when the start ad has been dealt with.
 */
public class PortraitVideoController extends DuoVideoController {

    private final AdCallback pageAdCallback;

    public PortraitVideoController(Activity activity, VideoHost videoHost, AdCallback adCallback) {
        super(activity, videoHost);
        this.pageAdCallback = adCallback;
    }

    @Override
    public void loadAd(boolean show, final Callback<Object> callback, AdUnitName adUnitName) {
        // The wrapper returns the caller's result unchanged, or null when no callback was given; a
        // null page callback is skipped.
        super.loadAd(show, new Callback<Object>() {
            @Override
            public Object call(Object obj, Object result) {
                if (pageAdCallback != null) {
                    pageAdCallback.onAdLoaded();
                }
                return callback != null ? callback.call(obj, result) : null;
            }
        }, adUnitName);
    }
}
