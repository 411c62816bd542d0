/*
 * Adapts the KsAdSDK library to the AdProvider contract for native feed ads and interstitials;
 * splash returns false and banner does nothing. Native and interstitial loads share one requesting
 * flag, so a pending request of either kind blocks the other. In bidding mode an ad whose eCPM
 * (the SDK value divided by 100) is below the configured floor is reported to the SDK as lost and
 * dropped or rejected. loadInterstitial keeps one ad and a load time; showInterstitial then
 * refuses ads older than an hour and updates AppState flags and timestamps while the ad is on
 * screen.
 */
package com.melnodex.oldboy.advert;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.ViewGroup;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.bean.AdConfig;
import com.melnodex.oldboy.ad.bean.AdProvider;
import com.melnodex.oldboy.ad.bean.KsNativeAdData;
import com.melnodex.oldboy.ad.callback.AdBidListener;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.ad.callback.AdFeedListener;
import com.melnodex.oldboy.ad.utils.AdClickReporter;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.log.Logger;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsInterstitialAd;
import com.kwad.sdk.api.KsLoadManager;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.KsScene;
import com.kwad.sdk.api.KsVideoPlayConfig;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.ArrayList;
import java.util.List;

public class KsAdSource extends AdProvider {
    private static final String TAG = "g";

    /**
     * Shared guard for requestNativeAds and loadInterstitial; it is cleared in each of their
     * result and error callbacks.
     */
    private boolean requesting;

    private AdFeedListener feedListener;

    /**
     * First ad from the last successful interstitial load. It is kept even when bidding rejects
     * it, so reportLoss can still report on it.
     */
    private KsInterstitialAd interstitialAd;

    // 广告显示过期时间，超过 60 分钟 过期
    private long lastLoadTime;

    /**
     * Set only by the config-based constructor; the other constructor leaves it false, which turns
     * off floor filtering and setBidEcpm.
     */
    private boolean bidding;

    /**
     * Floor compared against the SDK eCPM divided by 100; it stays 0 when the non-config
     * constructor is used.
     */
    private float ecpmFloor;


    public KsAdSource(AdUnitName sceneType, AdConfig config, String unitId) {
        super(sceneType, config, unitId);
        bidding = config.isBidding;
        ecpmFloor = config.price;
    }

    public KsAdSource(String appId, AdUnitName sceneType, String unitId) {
        super(appId, sceneType, unitId);
    }

    /**
     * Stores the listener before requestNativeAds runs its guard, so while a request is pending
     * the newer listener receives that pending result.
     */
    @Override
    public void requestAd(AdFeedListener adFeedListener) {
        this.feedListener = adFeedListener;
        requestNativeAds();
    }

    /**
     * Wraps every native ad and drops those under the floor in bidding mode. The result can be an
     * empty list, which is still delivered through onAdsLoaded.
     */
    private List<AdBean> buildFeedAds(List<KsNativeAd> ksNativeAds) {
        List<AdBean> ads = new ArrayList<>();
        for (int ii = 0; ii < ksNativeAds.size(); ++ii) {
            KsNativeAd nativeAd = ksNativeAds.get(ii);
            AdBean ad = new KsNativeAdData(adUnitName,nativeAd, unitLimit, adId);
            ad.setClickListener(new AdBean.AdClickListener() {
                @Override
                public void onAdClick() {
                    reportStatus("点击");
                }
            });
            // Dividing by a float keeps the fraction: a raw 250 becomes 2.5, not 2.
            float ecpm = nativeAd.getECPM() / (float) 100;
            Logger.print("FeedAdUnitV3", ecpm + "==快手");
            // Example: bidding with floor 3.0 and eCPM 2.5 reports an exposure failure with
            // winEcpm 600 and leaves the ad out of the list.
            if (bidding && ecpm < ecpmFloor) {
                AdExposureFailedReason failedReason = new AdExposureFailedReason();
                // The cast truncates, so a floor of 2.555 gives 511.
                failedReason.winEcpm = (int) (ecpmFloor * 200);
                nativeAd.reportAdExposureFailed(2, failedReason);
            } else {
                ads.add(ad);
            }
        }
        return ads;
    }

    /**
     * Loads one interstitial. bidListener gets onValue with the raw SDK eCPM when the ad passes,
     * or onEvent with a reason on error, on an empty result, or when the ad is below the floor.
     */
    @Override
    public void loadInterstitial(Activity activity, AdBidListener bidListener) {
        if (requesting) {
            return;
        }
        requesting = true;
        reportStatus("请求");
        reportDetail("请求");
        // The unit id must be numeric because it is parsed as a long to build the scene.
        KsScene scene = new KsScene.Builder(Long.parseLong(adId)).build();
        KsAdSDK.getLoadManager().loadInterstitialAd(scene, new KsLoadManager.InterstitialAdListener() {
            @Override
            public void onError(int code, String msg) {
                requesting = false;
                Logger.print(TAG, "插屏广告请求失败" + code + msg);
                if (bidListener != null) {
                    bidListener.onEvent(adId, msg);
                }
                reportStatus("请求失败");
                if (!NetworkUtils.isNetworkConnected(App.getContext())) {
                    reportDetail("请求失败-没网");
                } else {
                    reportDetail(msg);
                }
                reportError(msg);
            }

            @Override
            public void onRequestResult(int requestResult) {
                Logger.print(TAG, "插屏广告请求填充个数 " + requestResult);
            }

            @Override
            public void onInterstitialAdLoad(@Nullable List<KsInterstitialAd> interstitialAds) {
                requesting = false;
                if (interstitialAds != null && interstitialAds.size() > 0) {
                    interstitialAd = interstitialAds.get(0);
                    Logger.print(TAG, "插屏广告请求成功");
                    reportStatus("请求成功");
                    reportDetail("请求成功");
                    // The load time is stamped before the bidding check, so a rejected ad also
                    // starts its one-hour lifetime.
                    lastLoadTime = System.currentTimeMillis();

                    // The comparison uses the value divided by 100, but onValue receives the raw
                    // value: a raw 500 is checked as 5.0 and reported as 500.
                    float ecpm = interstitialAd.getECPM();
                    float finalEcpm = ecpm / 100f;
                    Logger.print("AdUnitY", finalEcpm + "===快手");
                    if (bidding && finalEcpm < ecpmFloor) {
                        AdExposureFailedReason failedReason = new AdExposureFailedReason();
                        failedReason.winEcpm = (int) (ecpmFloor * 200);
                        interstitialAd.reportAdExposureFailed(2, failedReason);
                        if (bidListener != null) {
                            bidListener.onEvent(adId, "cpm不达标");
                        }
                    } else {
                        if (bidListener != null) {
                            bidListener.onValue(adId, ecpm);
                        }
                    }
                } else {
                    if (bidListener != null) {
                        bidListener.onEvent(adId, "广告个数0");
                    }
                    reportStatus("请求失败");
                    reportDetail("请求失败-广告个数为0");
                    reportError("返回广告个数为0");
                }
            }
        });
    }

    /**
     * Shows the stored interstitial. It does nothing and notifies nobody when the ad is over an
     * hour old, and it reports onAdFailed only when no ad was loaded.
     */
    @Override
    public void showInterstitial(Activity activity, final AdEventListener listener) {
        KsVideoPlayConfig playConfig = new KsVideoPlayConfig.Builder()
                .videoSoundEnable(false) //设置初始化的音频开关状态
                .skipThirtySecond(true)
                .build();

        if (interstitialAd != null) {
            // 60 * 60 * 1000 ms is one hour. A lastLoadTime of 0 always exceeds it, so a cleared
            // timestamp also blocks the show.
            if (System.currentTimeMillis() - lastLoadTime > 60 * 60 * 1000L) {
                reportStatus("展示时广告已过期");
                return ;
            }
            // The show time is recorded before showInterstitialAd is called, whether or not the ad
            // later appears.
            AppState.lastShowInterstitialAdTime = System.currentTimeMillis();
            if (bidding) {
                // In bidding mode the ad's own eCPM is set as the winning bid just before display.
                interstitialAd.setBidEcpm(interstitialAd.getECPM());
            }
            interstitialAd.setAdInteractionListener(new KsInterstitialAd.AdInteractionListener() {
                @Override
                public void onAdClicked() {
                    Logger.print(TAG, "插屏广告点击");
                    CustomToast.show("即将跳转详情页或者第三方应用");
                    reportStatus("点击");
                    AdClickReporter.getInstance().reportAdClick(adUnitName);
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }

                @Override
                public void onAdClosed() {
                    // The showing flag is cleared on both close and page dismiss, so either path
                    // frees it.
                    AppState.isShowingInterAd =false;
                    Logger.print(TAG, "用户点击插屏关闭按钮");
                    reportStatus("关闭");
                    if (listener != null) {
                        listener.onAdDismissed();
                    }
                }

                @Override
                public void onAdShow() {
                    Logger.print(TAG, "插屏广告曝光");
                    // Zeroing the load time marks the ad as used, so calling showInterstitial
                    // again with the same object trips the expiry check.
                    lastLoadTime = 0L;
                    reportStatus("展示");
                    if (listener != null) {
                        listener.onAdPresent();
                    }
                    // Only the tab interstitial unit updates the tab timestamp and notifies
                    // AdManager.
                    if (AdUnitName.TAB_INTERSTITIAL_AD == adUnitName) {
                        AppState.lastShowTabInterstitialAdTime = System.currentTimeMillis();
                        AdManager.getInstance().onTabInterstitialShown();
                    }
                    
                }

                @Override
                public void onPageDismiss() {
                    AppState.isShowingInterAd =false;
                    Log.i(TAG, "插屏广告关闭");
                    Logger.print(TAG, "插屏广告关闭");
                }

                // A skipped video is reported to the caller as a dismissal, the same as closing
                // the ad.
                @Override
                public void onSkippedAd() {
                    Logger.print(TAG, "插屏广告播放跳过");
                    reportStatus("关闭");
                    if (listener != null) {
                        listener.onAdDismissed();
                    }
                }

                @Override
                public void onVideoPlayEnd() {
                    Logger.print(TAG, "插屏广告播放完成");
                }

                @Override
                public void onVideoPlayError(int code, int extra) {
                    Logger.print(TAG, "插屏广告播放出错");

                }

                @Override
                public void onVideoPlayStart() {
                    Logger.print(TAG, "插屏广告播放开始");

                }
            });
            interstitialAd.showInterstitialAd(activity, playConfig);

        } else {
            reportError("展示失败-对象为空");
            // Clearing the load time keeps the expiry check tripped until a new load succeeds.
            lastLoadTime = 0L;
            if (listener != null) {
                listener.onAdFailed("没有广告");
            }
        }
    }

    @Override
    public void pause() {

    }

    /**
     * Splash ads are not supported here; false tells the caller nothing was shown.
     */
    @Override
    public boolean showSplash(Activity activity, ViewGroup container, AdEventListener adEventListener) {
        return false;
    }

    @Override
    public void release() {
    }

    /**
     * Reports the stored interstitial as lost, with winEcpm equal to the floor times 200; it does
     * nothing when no interstitial was loaded.
     */
    @Override
    public void reportLoss() {
        if (interstitialAd == null) {
            return;
        }
        AdExposureFailedReason failedReason = new AdExposureFailedReason();
        failedReason.winEcpm = (int)(ecpmFloor * 200.f);
        interstitialAd.reportAdExposureFailed(2, failedReason);
    }

    @Override
    public void showBanner(Activity activity, ViewGroup container, int width, int height, AdEventListener adEventListener) {
    }

    /**
     * Public entry that uses whatever feedListener is already stored; requestAd sets the listener
     * first and then calls it.
     */
    public void requestNativeAds() {
        if (requesting) {
            return;
        }

        reportStatus("请求");
        reportDetail("请求");
        requesting = true;
        // Asks for requestCount ads, a value taken from the superclass, in a single request.
        KsScene scene = new KsScene.Builder(Long.parseLong(adId)).adNum(requestCount).build();
        KsAdSDK.getLoadManager().loadNativeAd(scene, new KsLoadManager.NativeAdListener() {
            @Override
            public void onNativeAdLoad(@Nullable List<KsNativeAd> nativeADDataList) {
                requesting = false;
                // Success status is reported even if bidding filtered every ad out of fetchedAds.
                if (nativeADDataList != null && nativeADDataList.size() > 0) {
                    List<AdBean> fetchedAds = buildFeedAds(nativeADDataList);
                    if (feedListener != null) {
                        feedListener.onAdsLoaded(adId, fetchedAds);
                    }
                    reportStatus("请求成功");
                    reportDetail("请求成功");
                } else {
                    // An empty result clears the flag and reports an error to feedListener.
                    if (feedListener != null) {
                        feedListener.onError(adId, "广告个数0");
                    }
                    reportStatus("请求失败-返回广告个数0");
                    reportDetail("请求成功-广告个数0");
                }
            }

            @Override
            public void onError(int code, String msg) {
                // The flag is cleared first, so the listener may start a new request from inside
                // this callback.
                requesting = false;
                if (feedListener != null) {
                    feedListener.onError(adId, msg);
                }
                Logger.print(TAG, "requestNative :onError==" + code + "===" + msg);
                reportStatus("请求失败1");
                reportError(msg);
                if (!NetworkUtils.isNetworkConnected(App.getContext())) {
                    reportDetail("请求失败-没网");
                } else {
                    reportDetail(msg);
                }
            }

        });
    }
}
