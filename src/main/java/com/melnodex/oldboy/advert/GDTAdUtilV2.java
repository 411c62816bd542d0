/*
 * Wraps one ad unit of the com.qq.e ad SDK behind the AdProvider interface, covering interstitial,
 * native feed, banner and splash formats. Interstitial and native loads share one loading flag, so
 * only one request of either kind runs at a time, and SDK callbacks clear it. When bidding is
 * configured, each received ad's ECPM is compared with a floor price: winners go to the caller's
 * listener and losers get a loss notification. An interstitial load also starts a main-thread
 * timeout that reports failure if no SDK callback arrives first. destroy() releases held native
 * ads and pending timeouts.
 */
package com.melnodex.oldboy.advert;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.common.util.CollectionUtils;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.bean.AdConfig;
import com.melnodex.oldboy.ad.bean.AdProvider;
import com.melnodex.oldboy.ad.bean.TencentAdData;
import com.melnodex.oldboy.ad.callback.AdBidListener;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.ad.callback.AdFeedListener;
import com.melnodex.oldboy.ad.utils.DownloadConfirmHelper;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.log.Logger;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SDK ad objects are created lazily and reused across requests until a close or destroy drops
 * them; listener fields are overwritten by each new call.
 */
public class GDTAdUtilV2 extends AdProvider {
    private AdFeedListener adListener;
    private NativeUnifiedAD nativeAd;
    private UnifiedBannerView bannerView;
    private UnifiedInterstitialAD interstitialAd;
    private AdEventListener adCallback;
    /**
     * Set on entry to loadInterstitial or requestAd and cleared in their SDK result callbacks; a
     * call made while it is set returns at once.
     */
    private boolean loading = false;
    private SplashAD splashAd = null;
    private List<NativeUnifiedADData> nativeAdList = new ArrayList<>();
    /**
     * Set only by the interstitial timeout runnable; while true, late failure callbacks skip
     * bidListener because the timeout already reported one. Reset after each SDK result.
     */
    private boolean timeoutFlag;
    private Handler mainHandler;
    private long timeoutMillis = 3000;
    /**
     * Stays false and bidFloor stays 0 when built by the adId constructor; only the AdConfig
     * constructor turns bidding on.
     */
    private boolean biddingEnabled;
    private float bidFloor;
    private static final String EMPTY_TEXT = "";

    public GDTAdUtilV2(String adId, AdUnitName adUnitName, String appName) {
        super(adId, adUnitName, appName);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public GDTAdUtilV2(AdUnitName adUnitName, AdConfig adConfig, String appName) {
        super(adUnitName, adConfig, appName);
        mainHandler = new Handler(Looper.getMainLooper());
        biddingEnabled = adConfig.isBidding;
        bidFloor = adConfig.price;
    }

    @Override
    public void destroy() {
        // Each held native ad is destroyed, then the list is nulled so any onADLoaded arriving
        // afterwards stops at its null check instead of storing ads.
        if (nativeAdList != null) {
            for (NativeUnifiedADData ad : nativeAdList) {
                ad.destroy();
            }
        }
        nativeAd = null;
        nativeAdList = null;
        splashAd = null;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        // Drops any pending interstitial timeout so it cannot call a listener after teardown.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void loadInterstitial(Activity context, final AdBidListener bidListener) {
        // A second call during a load is ignored, including when a native feed request holds the
        // shared flag.
        if (loading) {
            return;
        }
        loading = true;
        reportStatus(EMPTY_TEXT);
        reportDetail(EMPTY_TEXT);
        timeoutFlag = false;
        // The interstitial object and its listener are built once and reused; onADClosed nulls it
        // so the next load builds a fresh one.
        if (interstitialAd == null) {
            VideoOption option = new VideoOption.Builder()
                    .setAutoPlayMuted(true)
                    .setAutoPlayPolicy(VideoOption.AutoPlayPolicy.ALWAYS)
                    .setDetailPageMuted(false)
                    .build();

            this.interstitialAd = new UnifiedInterstitialAD(context, adId, new UnifiedInterstitialADListener() {
                @Override
                public void onADReceive() {
                    reportStatus(EMPTY_TEXT);
                    reportDetail(EMPTY_TEXT);
                    loading = false;
                    // Raw ECPM is divided by 100, e.g. 1500 becomes 15.0; with bidding on and a
                    // floor of 20 it is below the floor, so a loss is sent.
                    float ecpm = interstitialAd.getECPM() / 100.0F;
                    if (biddingEnabled) {
                        HashMap<String, String> map = new HashMap<>();
                        // The analytics value uses integer division by 10, e.g. a raw ECPM of 1537
                        // is sent as "153".
                        map.put(adId, interstitialAd.getECPM() / 10 + "");
                        AnalyticsManager.Ins_Analytics.sendEvent("event_bidding_id_ecpm", map);
                    }
                    Logger.d(EMPTY_TEXT, ecpm + "");
                    // A price equal to the floor counts as a win here, unlike the native path,
                    // which needs a strictly higher price.
                    if (biddingEnabled && ecpm < bidFloor) {
                        interstitialAd.sendLossNotification((int) (bidFloor * 200), 1, "");
                        // A below-floor result is reported as a failure only if the timeout has
                        // not already reported one.
                        if (bidListener != null && !timeoutFlag) {
                            bidListener.onEvent(adId, EMPTY_TEXT);
                        }
                    } else {
                        if (bidListener != null) {
                            bidListener.onValue(adId, ecpm);
                            // On a win the pending timeout is removed, so it cannot report failure
                            // after the value was delivered.
                            mainHandler.removeCallbacksAndMessages(null);
                        }
                    }
                    timeoutFlag = false;
                }

                @Override
                public void onVideoCached() {
                    Logger.d(EMPTY_TEXT, EMPTY_TEXT);
                }

                @Override
                public void onNoAD(AdError adError) {
                    reportStatus(EMPTY_TEXT);
                    // The detail text distinguishes a missing network connection from an SDK-side
                    // error message.
                    if (!NetworkUtils.isNetworkAvailable(App.getContext())) {
                        reportDetail("请求失败-没网");
                    } else {
                        reportDetail(adError.getErrorMsg());
                    }
                    loading = false;
                    if (adError != null) {
                        reportError(adError.getErrorMsg());
                    }
                    if (!timeoutFlag && bidListener != null) {
                        bidListener.onEvent(adId, adError.getErrorMsg());
                    }
                    timeoutFlag = false;
                }

                @Override
                public void onADOpened() {
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADLeftApplication() {
                }

                @Override
                public void onADClicked() {
                    CustomToast.show("即将跳转详情页或者第三方应用");
                    reportStatus(EMPTY_TEXT);
                }

                @Override
                public void onADClosed() {
                    // Closing destroys and forgets the interstitial so it is not shown twice,
                    // clears the global showing flag and forwards the dismissal to the listener
                    // stored by showInterstitial.
                    interstitialAd.close();
                    interstitialAd.destroy();
                    interstitialAd = null;
                    AppState.isShowingInterAd = false;
                    if (adCallback != null) {
                        adCallback.onAdDismissed();
                    }
                }

                @Override
                public void onRenderSuccess() {
                    Logger.d(EMPTY_TEXT, EMPTY_TEXT);
                }

                @Override
                public void onRenderFail() {
                    Logger.d(EMPTY_TEXT, EMPTY_TEXT);
                    AppState.isShowingInterAd = false;
                }
            });
            interstitialAd.setVideoOption(option);
        }
        interstitialAd.loadAD();
        // report a failure if the ad is still loading when the timeout expires
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    timeoutFlag = true;
                    if (bidListener != null) {
                        bidListener.onEvent(adId, EMPTY_TEXT);
                    }
                }
            }
        }, timeoutMillis);
    }

    @Override
    public void requestAd(AdFeedListener adFeedListener) {
        // The listener is replaced before the loading check, so a call made during a pending
        // request redirects that request's result to the newer listener.
        this.adListener = adFeedListener;
        if (loading) {
            return;
        }
        loading = true;
        if (nativeAd == null) {
            nativeAd = new NativeUnifiedAD(DeviceInfo.CONTEXT, adId, new NativeADUnifiedListener() {

                @Override
                public void onADLoaded(List<NativeUnifiedADData> adList) {

                    Logger.d(EMPTY_TEXT, EMPTY_TEXT);
                    loading = false;
                    // A null or empty list is treated as a failed load and goes to onError.
                    if (adList == null || adList.size() <= 0) {
                        Logger.d(EMPTY_TEXT, EMPTY_TEXT);//广告请求情况上报请求广告数为0
                        reportStatus(EMPTY_TEXT);
                        reportDetail("请求成功-广告数0");
                        if (adListener != null) {
                            adListener.onError(adId, EMPTY_TEXT);
                        }
                        return;
                    }
                    for (int i = 0; i < adList.size(); i++) {
                        final NativeUnifiedADData nativeADData = adList.get(i);
                        // Every ad gets the shared download confirmation listener before wrapping,
                        // including ads that bidding later drops.
                        nativeADData.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
                    }

                    reportDetail(EMPTY_TEXT);
                    reportStatus(EMPTY_TEXT);

                    List<AdBean> wrapList = wrapNativeAds(adList);
                    if (nativeAdList == null) {
                        return;
                    }
                    // All received ads are kept, not only the bid winners, so resume and destroy
                    // reach each SDK object.
                    nativeAdList.addAll(adList);
                    // If bidding filtered out every ad, the caller gets onError rather than an
                    // empty success.
                    if (CollectionUtils.isEmpty(wrapList)) {
                        if (adListener != null) {
                            adListener.onError(adId, EMPTY_TEXT);
                        }
                    } else {
                        if (adListener != null) {
                            adListener.onAdsLoaded(adId, wrapList);
                        }
                    }
                }

                @Override
                public void onNoAD(AdError error) {
                    Logger.d(EMPTY_TEXT, EMPTY_TEXT + error.getErrorMsg());
                    loading = false;
                    reportStatus(EMPTY_TEXT);
                    if (!NetworkUtils.isNetworkAvailable(App.getContext())) {
                        reportDetail("请求失败-没网");
                    } else {
                        reportDetail(error.getErrorMsg());
                    }
                    if (adListener != null) {
                        adListener.onError(adId, error.getErrorMsg());
                    }
                }
            });
        }
        reportDetail(EMPTY_TEXT);
        reportStatus(EMPTY_TEXT);
        // requestCount comes from AdProvider and sets how many native ads one load asks for.
        nativeAd.loadData(this.requestCount);
    }

    @Override
    public void resume() {
        // Forwards resume to each stored native ad; after destroy the list is null and nothing
        // happens.
        if (nativeAdList != null) {
            for (NativeUnifiedADData nativeAd : nativeAdList) {
                nativeAd.resume();
            }
        }
    }

    @Override
    public void reportLoss() {
        // Sends a loss for the held interstitial only when bidding is on; without an interstitial
        // or bidding it does nothing.
        if (interstitialAd != null && biddingEnabled) {
            interstitialAd.sendLossNotification((int) (bidFloor * 200), 1, "");
        }
    }

    @Override
    public void showInterstitial(Activity activity, final AdEventListener adEventListener) {
        // Only an existing ad that the SDK still reports as valid is shown; the other two branches
        // only record why showing failed.
        if (interstitialAd != null && interstitialAd.isValid()) {
            // Stored so onADClosed can later notify this caller of the dismissal.
            adCallback = adEventListener;
            reportStatus(EMPTY_TEXT);
            if (biddingEnabled) {
                // With bidding on, the win notification carries the ad's own raw ECPM before it is
                // shown.
                interstitialAd.sendWinNotification(interstitialAd.getECPM());
            }
            interstitialAd.show(activity);
            interstitialAd.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
            // Tab interstitials also record the show time in global state and notify AdManager,
            // which other code can use to space out later tab ads.
            if (AdUnitName.TAB_INTERSTITIAL_AD == adUnitName) {
                AppState.lastShowTabInterstitialAdTime = System.currentTimeMillis();
                AdManager.getInstance().onTabInterstitialShown();
            }
        } else if (interstitialAd == null) {
            reportStatus("展示失败-对象为空");
        } else if (!interstitialAd.isValid()) {
            // An expired ad is treated as a lost bid when bidding is on.
            if (biddingEnabled) {
                interstitialAd.sendLossNotification((int) (bidFloor * 200), 1, "");
            }
            reportStatus("展示失败-广告超时");
        }
    }

    @Override
    public void showBanner(Activity activity, final ViewGroup container, int width, int height, final AdEventListener adEventListener) {
        // A new banner view is created on every call; the previous bannerView reference is simply
        // replaced.
        bannerView = new UnifiedBannerView(activity, adId, new UnifiedBannerADListener() {
            @Override
            public void onADReceive() {
                bannerView.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
                Logger.d(EMPTY_TEXT, EMPTY_TEXT);
                // onAdPresent fires only while the container is visible, so a hidden container
                // receives the ad without a presentation event.
                if (adEventListener != null && container.getVisibility() == View.VISIBLE) {
                    adEventListener.onAdPresent();
                }
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
                Logger.d(EMPTY_TEXT, EMPTY_TEXT);
                if (adEventListener != null) {
                    adEventListener.onAdDismissed();
                }
            }

            @Override
            public void onADClicked() {
                CustomToast.show("即将跳转详情页或者第三方应用");
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onNoAD(AdError error) {
                Logger.d(EMPTY_TEXT, EMPTY_TEXT + error.getErrorMsg());
                if (adEventListener != null) {
                    adEventListener.onAdFailed(EMPTY_TEXT + error.getErrorMsg());
                }
            }
        });
        // setRefresh(30) asks the SDK to rotate the banner on a timer rather than show one ad for
        // the view's lifetime.
        bannerView.setRefresh(30);
        // Adding the view and starting the load are guarded together; any exception is reported as
        // a banner failure instead of propagating.
        try {
            container.addView(bannerView, width, height);
            bannerView.loadAD();
        } catch (Exception e) {
            e.printStackTrace();
            if (adEventListener != null) {
                adEventListener.onAdFailed("show gdt banner ad failed!");
            }
        }
    }

    @Override
    public boolean showSplash(Activity activity, ViewGroup container, final AdEventListener adCallback) {

        // The listener forwards each splash event to adCallback when present and records status
        // after click, present and failure events.
        reportStatus(EMPTY_TEXT);
        SplashADListener listener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                if (adCallback != null) {
                    adCallback.onAdDismissed();
                }
            }

            @Override
            public void onNoAD(AdError adError) {
                if (adCallback != null) {
                    Logger.d(EMPTY_TEXT, EMPTY_TEXT + adError.getErrorMsg());
                    adCallback.onAdFailed(EMPTY_TEXT + adError.getErrorMsg());
                    reportError(adError.getErrorMsg());
                }
                reportStatus(EMPTY_TEXT);
            }

            @Override
            public void onADPresent() {
                if (adCallback != null) {
                    adCallback.onAdPresent();
                }
                reportStatus(EMPTY_TEXT);
            }

            @Override
            public void onADClicked() {
                if (adCallback != null) {
                    adCallback.onAdClick();
                }
                reportStatus(EMPTY_TEXT);
            }

            @Override
            public void onADTick(long l) {
                if (adCallback != null) {
                    adCallback.onCountdown(l);
                }
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADLoaded(long expireTimestamp) {
                // Relies on splashAd having been assigned before fetchAndShowIn started the load
                // that triggers this callback.
                splashAd.setDownloadConfirmListener(DownloadConfirmHelper.DOWNLOAD_CONFIRM_LISTENER);
                reportStatus(EMPTY_TEXT);
            }
        };
        try {
            // The ad is shown inside the adContainer child of the supplied view, not in the
            // container itself.
            ViewGroup adContainer = container.findViewById(R.id.adContainer);
            container.findViewById(R.id.skip_view);
            splashAd = new SplashAD(activity, adId, listener, 0);
            splashAd.fetchAndShowIn(adContainer);
            // True means the splash request was started; the actual outcome arrives later through
            // the listener.
            return true;
        } catch (Exception e) {
            if (adCallback != null) {
                adCallback.onAdFailed("show failed");
            }
            reportStatus(EMPTY_TEXT);
            reportError(EMPTY_TEXT + e.getMessage());
        }
        // Reached only when building or starting the splash threw; the caller was already told
        // through onAdFailed.
        return false;
    }

    /**
     * Wraps each SDK ad in an AdBean carrying this unit's limit, unit name and ad id, and with
     * bidding on keeps only ads priced above the floor.
     */
    private List<AdBean> wrapNativeAds(List<NativeUnifiedADData> adList) {
        final List<AdBean> resultAd = new ArrayList<>();
        for (int i = 0; i < adList.size(); i++) {
            NativeUnifiedADData adData = adList.get(i);
            AdBean bean = new TencentAdData(adData, unitLimit, adUnitName, adId);
            bean.setClickListener(new AdBean.AdClickListener() {
                @Override
                public void onAdClick() {
                    reportStatus(EMPTY_TEXT);
                }
            });

            if (biddingEnabled) {
                // E.g. a raw ECPM of 1000 gives 10.0; with a floor of 10 the ad is not strictly
                // above it, so it is dropped and a loss notification is sent.
                float ecpm = adData.getECPM() / 100.0F;
                Logger.d(EMPTY_TEXT, "" + ecpm);
                if (ecpm > bidFloor) {
                    // Winners carry their converted price so the caller can compare them against
                    // other sources.
                    bean.setEcpm(ecpm);
                    resultAd.add(bean);
                } else {
                    adData.sendLossNotification((int) (bidFloor * 200), 1, "");
                }
            } else {
                // Without bidding every wrapped ad is returned unchanged and no price is set.
                resultAd.add(bean);
            }

        }
        return resultAd;
    }

}
