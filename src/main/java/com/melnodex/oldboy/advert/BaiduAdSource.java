/*
 * Adapts the Baidu ad SDK to the AdProvider contract in three ways: splash ads placed in a
 * container, banner views taken from a small reusable pool, and native feed ads fetched and
 * wrapped as AdBean objects for an AdFeedListener. Both constructors register the app id with the
 * SDK and turn off the app-list permission before any request is made. requestAd stores its
 * listener and sets a requesting flag, and whichever SDK callback fires clears it. Interstitial,
 * pause and loss reporting do nothing here. release drops the native loader and the banner pool.
 */
package com.melnodex.oldboy.advert;

import android.app.Activity;
import android.view.ViewGroup;

import com.baidu.mobad.feeds.BaiduNative;
import com.baidu.mobad.feeds.NativeErrorCode;
import com.baidu.mobad.feeds.NativeResponse;
import com.baidu.mobad.feeds.RequestParameters;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.MobadsPermissionSettings;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.bean.AdConfig;
import com.melnodex.oldboy.ad.bean.AdProvider;
import com.melnodex.oldboy.ad.bean.BaiduNativeAdData;
import com.melnodex.oldboy.ad.callback.AdBidListener;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.ad.callback.AdFeedListener;
import com.melnodex.oldboy.data.global.AdIdResolver;
import com.melnodex.oldboy.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaiduAdSource extends AdProvider {
    private static final String TAG = "d";

    /**
     * Number of prebuilt AdView instances ensureAdViews keeps in the pool; each showBanner call
     * takes one out, so the pool is topped back up to this size on the next call.
     */
    private static final int BANNER_POOL_SIZE = 2;

    /**
     * Native loader from the latest requestAd call; replaced on each new request and set to null
     * by release.
     */
    private BaiduNative baiduNative;

    /**
     * Set by requestAd and read inside the SDK callbacks; a call rejected by the requesting guard
     * leaves the previous listener in place.
     */
    private AdFeedListener feedListener;

    /**
     * Banner view pool, created lazily by ensureAdViews; null before the first banner and again
     * after release.
     */
    private List<AdView> adViews;

    /**
     * True from makeRequest until onNativeFail or onNativeLoad runs; while set, further requestAd
     * calls return without doing anything.
     */
    private boolean requesting = false;


    /**
     * Runs on every instance: registers the app id resolved for key "bd" on the shared context and
     * disables the app-list permission before any ad is requested.
     */
    public BaiduAdSource(AdUnitName sceneType, AdConfig config, String unitId) {
        super(sceneType, config, unitId);
        BaiduNative.setAppSid(DeviceInfo.CONTEXT, AdIdResolver.resolveAppId("bd"));
        MobadsPermissionSettings.setPermissionAppList(false);
    }

    /**
     * Variant used without an AdConfig; passes an empty unit id to the superclass but performs the
     * same SDK registration.
     */
    public BaiduAdSource(String appId, AdUnitName sceneType) {
        super(appId, sceneType, "");
        BaiduNative.setAppSid(DeviceInfo.CONTEXT, AdIdResolver.resolveAppId("bd"));
        MobadsPermissionSettings.setPermissionAppList(false);
    }

    @Override
    public void loadInterstitial(Activity activity,  AdBidListener bidListener) {
        // do nothing,
    }

    @Override
    public void showInterstitial(Activity activity, AdEventListener adEventListener) {

    }


    /**
     * Only drops references; views already added to a container stay there. A later showBanner
     * rebuilds the pool through ensureAdViews, and requestAd creates a new loader.
     */
    @Override
    public void release() {
        if (baiduNative != null) {
            baiduNative = null;
        }

        if (adViews != null) {
            adViews = null;
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void reportLoss() {

    }

    /**
     * Takes the first pooled view and removes it from the pool so each view is attached only once,
     * then wires the listener and adds the view to the container at the given width and height.
     */
    @Override
    public void showBanner(Activity activity, ViewGroup container, int width, int height,
                           AdEventListener adEventListener) {
        // Refills the pool before taking a view: the first call creates 2 views, and after one
        // show the pool holds 1, so the next call adds 1 more.
        ensureAdViews(activity, 640, 100);
        AdView adView = adViews.get(0);
        adViews.remove(adView);

        AdViewListener adViewListener = new AdViewListener() {
            @Override
            public void onAdSwitch() {

            }

            @Override
            public void onAdShow(JSONObject info) {
                Logger.print(TAG, "onAdShow " + info.toString());
                if (adEventListener != null) {
                    adEventListener.onAdPresent();
                }
            }

            @Override
            public void onAdReady(AdView adView) {

            }

            @Override
            public void onAdFailed(String reason) {
                Logger.print(TAG, "onAdFailed " + reason);
                if (adEventListener != null) {
                    adEventListener.onAdFailed(reason);
                }
            }

            @Override
            public void onAdClose(JSONObject info) {
                Logger.print(TAG, "onAdClose");
                if (adEventListener != null) {
                    adEventListener.onAdDismissed();
                }
            }

            @Override
            public void onAdClick(JSONObject info) {
                CustomToast.show("即将跳转详情页或者第三方应用");
                Logger.print(TAG, "onAdClick " + info.toString());
                if (adEventListener != null) {
                    adEventListener.onAdClick();
                }
                // Records the click with AdManager after forwarding it to the caller's listener.
                AdManager.getInstance().markAdClicked(true);
            }
        };
        // The listener is set before the view enters the container, so show and failure events
        // raised after attachment reach adEventListener.
        adView.setListener(adViewListener);
        try {
            // If adding fails, the failure is reported to adEventListener and the view, already
            // removed from the pool, is not put back.
            container.addView(adView, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            if (adEventListener != null) {
                adEventListener.onAdFailed("show baidu banner ad failed!");
            }
        }
    }

    /**
     * Returns true as soon as SplashAd is constructed, which means the request started; the actual
     * outcome arrives later through the SplashAdListener. It returns false only when construction
     * throws.
     */
    @Override
    public boolean showSplash(Activity activity, ViewGroup container, AdEventListener adEventListener) {
        reportStatus("请求");
        SplashAdListener adListener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                if (adEventListener != null) {
                    adEventListener.onAdDismissed();
                }
                reportStatus("关闭");
            }

            @Override
            public void onAdFailed(String message) {
                Logger.print(TAG, "showSplashAd: onAdFailed = " + message);
                if (adEventListener != null) {
                    adEventListener.onAdFailed(message);
                }
                reportStatus("失败");
                reportError(message);
            }

            @Override
            public void onAdPresent() {
                Logger.print(TAG, "showSplashAd: onAdPresent = ");
                if (adEventListener != null) {
                    adEventListener.onAdPresent();
                }
                reportStatus("展示");
            }

            @Override
            public void onAdClick() {
                if (adEventListener != null) {
                    adEventListener.onAdClick();
                }
                reportStatus("点击");
            }

            @Override
            public void onADLoaded() {
                // do nothing, not use in this case
            }
        };

        try {
            // The splash is placed in the child with id adContainer inside the given container,
            // not in the container itself.
            ViewGroup adContainer = (ViewGroup) container.findViewById(R.id.adContainer);
            new SplashAd(activity, adContainer, adListener, adId, true);
            Logger.print(TAG, "showSplashAd: baidu_ad_id = " + adId);
            return true;
        } catch (Exception e) {
            reportStatus("失败2-异常");
            reportError("异常:"+e.getMessage());
            if (adEventListener != null) {
                adEventListener.onAdFailed("show baidu native ad failed!");
            }
            return false;
        }
    }


    /**
     * Starts an asynchronous native feed request. Results reach feedListener as a list of
     * BaiduNativeAdData wrappers, or as an error when the SDK fails or returns nothing.
     */
    @Override
    public void requestAd(AdFeedListener adFeedListener) {
        if (requesting) {
            return;
        }

        this.feedListener = adFeedListener;
        reportStatus("请求");
        reportDetail("请求");
        requesting = true;
        baiduNative = new BaiduNative(DeviceInfo.CONTEXT, adId, new BaiduNative.BaiduNativeNetworkListener() {
            @Override
            public void onNativeFail(NativeErrorCode code) {
                requesting = false;
                reportStatus("请求失败1");
                // When the SDK passes a null code, only the flag and status are updated and
                // feedListener is not called.
                if (code != null) {
                    Logger.print(TAG, "requestAD failed. onNativeFail reason: " + code.name());
                    // The detail report separates "no network" from SDK error codes, so offline
                    // failures can be told apart.
                    if (!NetworkUtils.isNetworkConnected(App.getContext())) {
                        reportDetail("请求失败-没网");
                    } else {
                        reportDetail(code.name());
                    }

                    if (feedListener != null) {
                        feedListener.onError(adId, code.name());
                    }
                }
            }

            @Override
            public void onNativeLoad(List<NativeResponse> refs) {
                requesting = false;

                // An empty or null result is recorded in the state and reported to feedListener
                // as an error.
                if (refs == null || refs.size() <= 0) {
                    reportStatus("请求失败2-返回广告个数0");
                    reportDetail("请求成功-广告个数0");
                    Logger.print(TAG, "onADLoaded  refs == null");
                    if (feedListener != null) {
                        feedListener.onError(adId, "no ad returned");
                    }
                    return;
                }
                reportStatus("请求成功");
                reportDetail("请求成功");
                Logger.print(TAG, "onADLoaded.===" + refs.size());
                List<AdBean> ads = new ArrayList<>();
                for (int ii = 0; ii < refs.size(); ++ii) {
                    NativeResponse nativeADDataRef = refs.get(ii);
                    // Each response is wrapped with this source's unitLimit and adId; its click
                    // listener only reports a click status.
                    AdBean adBean = new BaiduNativeAdData(nativeADDataRef, BaiduAdSource.this.unitLimit, BaiduAdSource.this.adId);
                    adBean.setClickListener(new AdBean.AdClickListener() {
                        @Override
                        public void onAdClick() {
                            reportStatus("点击");
                        }
                    });
                    ads.add(adBean);
                }
                if (feedListener != null) {
                    feedListener.onAdsLoaded(adId, ads);
                }

            }

        });

        // The request parameters are built after the loader and its callbacks exist, and
        // makeRequest then starts the asynchronous load.
        RequestParameters requestParameters = new RequestParameters.Builder().downloadAppConfirmPolicy(
                1).build();
        baiduNative.makeRequest(requestParameters);
    }


    /**
     * Tops the pool up to BANNER_POOL_SIZE. The shortfall is created: size 0 gives 2 new views,
     * size 1 gives 1, and size 2 or more gives none.
     */
    public void ensureAdViews(Activity activity, int width, int height) {
        if (adViews == null) {
            adViews = new ArrayList<>();
        }
        if (adViews.size() < BANNER_POOL_SIZE) {
            int createCount = BANNER_POOL_SIZE - adViews.size();
            for (int i = 0; i < createCount; i++) {
                adViews.add(new AdView(activity, adId));
            }
        }
    }

}
