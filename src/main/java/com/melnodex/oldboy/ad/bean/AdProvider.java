/*
 * Base for a platform ad loader bound to one ad id, unit and placement. Construction fixes the
 * platform code from the concrete class and reads the unit's limit from AdManager. Loading runs
 * through requestAd with the feed listener stored by setLoadListener, and the show and load
 * methods are left to subclasses. The log and report methods tag each analytics event with
 * platform, an underscore and the ad id, and they drop empty messages. The lifecycle hooks and
 * reportLoss do nothing here.
 */
package com.melnodex.oldboy.ad.bean;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.advert.ChuanShanJiaAdLoader;
import com.melnodex.oldboy.advert.GDTAdUtilV2;
import com.melnodex.oldboy.advert.KsAdSource;
import com.melnodex.oldboy.ad.callback.AdBidListener;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.ad.callback.AdFeedListener;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.utils.AdAnalyticsUtils;

public abstract class AdProvider {
    private final static String logTag = "BaseAdUtils";
    public String adId;
    public int priority;
    public String placement;
    public int unitLimit;

    public String platform;
    public AdUnitName adUnitName;

    public int requestCount;
    protected AdFeedListener feedListener;

    /**
     * This constructor leaves requestCount at 0; only the AdConfig constructor fills it.
     */
    public AdProvider(String adId, AdUnitName adUnitName, String placementName) {
        this.adId = adId;
        this.adUnitName = adUnitName;
        placement = placementName;
        // getPlatform here only tests instanceof, so calling it from the constructor already
        // yields the final code.
        platform = getPlatform();
        unitLimit = AdManager.getInstance().getUnitLimit(adUnitName);
    }

    /**
     * Any class other than the three listed loaders falls through to bd.
     */
    public String getPlatform() {
        String name;
        if (this instanceof ChuanShanJiaAdLoader) {
            name = "tt";
        } else if (this instanceof GDTAdUtilV2) {
            name = "tx";
        } else if (this instanceof KsAdSource) {
            name = "ks";
        } else {
            name = "bd";
        }

        return name;
    }

    public void logShow(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return;
        }
        // Sends through sendAdFailLog, which is what reportError uses for failure reasons; for
        // adId 12345 on the tt loader the tag reads tt_12345.
        AdAnalyticsUtils.sendAdFailLog(suffix, adUnitName, platform + "_" + adId, placement);
    }

    public void logClick(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return;
        }
        // Sends a general ad log with the same platform_adId tag.
        AdAnalyticsUtils.sendAdLog(suffix, adUnitName, platform + "_" + adId, placement);
    }

    public void logEvent(String event) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        AdAnalyticsUtils.sendAdRequestLog(adUnitName, platform + "_" + adId, event);
    }

    public AdProvider(AdUnitName adUnitName, AdConfig adConfig, String placementName) {
        adId = adConfig.adId;
        this.adUnitName = adUnitName;
        placement = placementName;

        // The value is copied once, so later changes to the AdConfig do not reach this provider.
        requestCount = adConfig.requestCount;
        platform = getPlatform();
        unitLimit = AdManager.getInstance().getUnitLimit(adUnitName);
    }

    /** Requests ads for the listener set by setLoadListener. */
    public void loadAd() {
        // feedListener stays null until setLoadListener is called, and in that case requestAd
        // receives null.
        requestAd(feedListener);
    }

    public abstract void requestAd(AdFeedListener listener);

    public void destroy() {
    }

    public void release() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Tells the platform that this source's loaded ad lost the bidding. */
    public void reportLoss() {
    }

    /** Sends a request status ("请求", "请求成功", ...) as the source's request event. */
    public void reportStatus(String status) {
        logEvent(status);
    }

    /** Logs the detail of a status for this source. */
    public void reportDetail(String detail) {
        Logger.log(logTag, platform + "_" + adId + ": " + detail);
    }

    /** Sends a failure reason as the source's failure log. */
    public void reportError(String error) {
        logShow(error);
    }

    public abstract boolean showSplash(Activity activity, ViewGroup container, AdEventListener listener);

    public abstract void showBanner(Activity activity, ViewGroup container, int w, int h, AdEventListener listener);

    public abstract void showInterstitial(Activity activity, AdEventListener listener);

    public abstract void loadInterstitial(Activity activity, AdBidListener listener);

    public void setLoadListener(AdFeedListener listener) {
        feedListener = listener;
    }

}
