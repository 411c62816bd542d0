/*
 * Loads and shows ads from the TTAdSdk SDK for one configured ad unit, acting as an AdProvider:
 * feed and stream lists through requestAd, banners, splash screens, and interstitials that are
 * either full-screen videos or express ads. Each load builds an AdSlot from adId and calls the
 * shared TTAdNative. On callback it reports status strings and passes results to the
 * AdFeedListener stored by requestAd, or to the AdBidListener given to loadInterstitial.
 * Interstitials need loadInterstitial before showInterstitial, because the load caches the ad in
 * fullScreenAd or expressAd and the show consumes it. One loading flag is shared by the feed,
 * stream, full-screen and express loads, so only one of them is in flight at a time.
 */
package com.melnodex.oldboy.advert;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.bean.AdConfig;
import com.melnodex.oldboy.ad.bean.AdProvider;
import com.melnodex.oldboy.ad.bean.ChuanShanJiaFeedItem;
import com.melnodex.oldboy.ad.bean.InterstitialIdPosData;
import com.melnodex.oldboy.ad.bean.StreamIdPosData;
import com.melnodex.oldboy.ad.callback.AdBidListener;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.ad.callback.AdFeedListener;
import com.melnodex.oldboy.ad.utils.AdClickReporter;
import com.melnodex.oldboy.data.global.AppState;
import com.melnodex.oldboy.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps per-unit state across calls: the SDK loader, the last cached interstitial, the bidding
 * settings copied from the config, and the loading guard.
 */
public class ChuanShanJiaAdLoader extends AdProvider {
    private static final String TAG = "ChuanShanJiaAdUtil";
    /**
     * Both constructors build this from the app context. showBanner replaces it with one built
     * from the activity, and every later load on this object then uses that replacement.
     */
    private TTAdNative adNative;
    private AdSlot adSlot;
    /**
     * Set only when a full-screen video finishes caching and set back to null right after it is
     * shown. reportLoss and showFullScreenVideo read it.
     */
    private TTFullScreenVideoAd fullScreenAd;
    /**
     * showBanner and loadInteractionExpress both write this field, so it holds whichever express
     * ad loaded last. Showing does not clear it.
     */
    private TTNativeExpressAd expressAd;
    private TTNativeAd nativeAd;
    /**
     * Stored by requestAd. Feed and stream callbacks read it when they fire, so a later requestAd
     * redirects results from a request that is still in flight.
     */
    private AdFeedListener feedListener;

    private boolean bidding = false; // 是否进行竞价
    /**
     * Compared against the SDK price divided by 100. For example, an SDK price of 1500 compares as
     * 15.0 against this floor.
     */
    private float bidFloor;

    /**
     * Set when an express interstitial loads, and set to 0 when it shows, fails to render or is
     * missing. With a value of 0, showExpressInterstitial sees the elapsed time as more than an
     * hour and treats the ad as expired.
     */
    private long loadTime;
    /**
     * Chosen in the constructor for the three interstitial units. true routes load and show to the
     * full-screen video path, false routes them to the express path.
     */
    private boolean fullScreenVideo;

    /**
     * Shared by loadFeedAd, loadStreamAd, loadFullScreenVideo and loadInteractionExpress. Each one
     * sets it before calling the SDK and clears it in its callbacks.
     */
    private boolean loading = false;

    // 信息流
    private void loadFeedAd(final int num) {
        // A request made while another is in flight returns without any callback, so the caller's
        // listener hears nothing for this call.
        if (loading) {
            return;
        }
        this.reportStatus("请求");
        this.reportDetail("请求");

        loading = true;
        // num becomes the requested ad count. requestAd passes priority here, which the
        // constructor caps at 3.
        adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 257)
                .setAdCount(num)
                .build();

        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                loading = false;
                ChuanShanJiaAdLoader.this.reportStatus("请求失败");
                // With no network, the detail gets a fixed no-network label instead of the SDK
                // message. reportError and the listener still receive the SDK message.
                if(!NetworkUtils.isNetworkAvailable(App.getContext())){
                    ChuanShanJiaAdLoader.this.reportDetail("请求失败-没网");
                }
                else{
                    ChuanShanJiaAdLoader.this.reportDetail(s);
                }
                ChuanShanJiaAdLoader.this.reportError(s);

                if (feedListener != null) {
                    feedListener.onError(adId, s);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                loading = false;
                if (list != null && list.size() > 0) {
                    // Under bidding, toNativeItems can drop every ad, so items may be empty. The
                    // listener still gets onAdsLoaded with that empty list rather than onError.
                    List<AdBean> items = toNativeItems(list);
                    if (feedListener != null) {
                        feedListener.onAdsLoaded(adId, items);
                    }
                    Logger.log("ChuanShanJiaAdUtil", "addNativeAdQueue===" + items.size());
                    ChuanShanJiaAdLoader.this.reportStatus("请求成功");
                    ChuanShanJiaAdLoader.this.reportDetail("请求成功");
                    return;
                }
                // When zero ads come back, feedListener gets an error.
                ChuanShanJiaAdLoader.this.reportStatus("请求失败-返回广告个数0");
                ChuanShanJiaAdLoader.this.reportDetail("请求成功-广告个数0");
                if (feedListener != null) {
                    feedListener.onError(adId, "广告个数0");
                }
            }
        });
    }

    public ChuanShanJiaAdLoader(AdUnitName provider, AdConfig unit, String adPos) {
        super(provider, unit, adPos);

        // For the pre-roll position, preRollVideo decides the placement. When it is false the
        // placement becomes "stream_video", and requestAd then uses loadFeedAd instead of
        // loadStreamAd.
        if ("tiepian_video".equals(adPos) && unit instanceof StreamIdPosData) {
            this.placement = ((StreamIdPosData) unit).preRollVideo ? "tiepian_video" : "stream_video";
        }

        if(provider == AdUnitName.LAUNCH_INTERSTITIAL_AD || provider == AdUnitName.FOREGROUND_INTERSTITIAL_AD || provider == AdUnitName.TAB_INTERSTITIAL_AD){
            // For these three units, unit must be an InterstitialIdPosData; any other config type
            // makes this cast throw ClassCastException.
            this.fullScreenVideo = ((InterstitialIdPosData) unit).isNewInterstitial;
        }

        adNative = TTAdSdk.getAdManager().createAdNative(App.getContext());
        // For example, a requestCount of 5 gives 3, and 2 stays 2. requestAd passes this value on
        // as the number of ads to request.
        this.priority = unit.requestCount > 3 ? 3 : unit.requestCount; // 请求个数最多为3

        // These two settings drive every price check. With bidding false, feed items are kept
        // whatever their price, and interstitials report a value of 0.
        this.bidding = unit.isBidding;
        this.bidFloor = unit.price;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void reportLoss() {
        // Only the cached full-screen video can report a loss. Once showFullScreenVideo has
        // cleared fullScreenAd, and for feed or express ads, this call does nothing.
        if (fullScreenAd != null) {
            fullScreenAd.loss((double) (bidFloor * 200), "100", "");
        }
    }

    @Override
    public void showBanner(final Activity activity, final ViewGroup container, int w, int h, final AdEventListener listener) {
        // Replaces the shared loader with one bound to the activity. Later feed, stream and
        // interstitial loads on this object also go through it.
        adNative = TTAdSdk.getAdManager().createAdNative(activity);
        // w and h are in dp and are converted to pixels for the express view size.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(DensityUtils2.dpToPx(w), DensityUtils2.dpToPx(h))
                .build();
        // Banner load errors and empty results end here without calling listener, so the caller
        // gets neither onAdPresent nor onAdFailed.
        adNative.loadBannerExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                expressAd = ads.get(0);
                // 30 * 1000 gives a 30000 ms carousel interval for the banner.
                expressAd.setSlideIntervalTime(30 * 1000);
                if (expressAd != null) {
                    // The view reaches the container only in onRenderSuccess, so nothing shows
                    // until rendering finishes.
                    expressAd.render();
                    expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                            CustomToast.show("即将跳转详情页或者第三方应用");
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                        }

                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            // Clearing the container first keeps a single banner in it when
                            // showBanner is called again.
                            container.removeAllViews();
                            container.addView(view);
                            if (listener != null) {
                                listener.onAdPresent();
                            }
                        }
                    });
                    // When the user picks a dislike reason, the banner is removed and the caller
                    // is told it was dismissed.
                    expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                        @Override
                        public void onShow() {
                        }

                        @Override
                        public void onSelected(int position, String value, boolean enforce) {
                            container.removeAllViews();
                            if (listener != null) {
                                listener.onAdDismissed();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
            }
        });
    }

    /**
     * Returns true once the request is handed to the SDK, not when the ad appears. Load errors and
     * timeouts after that point reach the listener through onAdFailed. false, with
     * onAdFailed, means building or sending the request threw.
     */
    @Override
    public boolean showSplash(final Activity activity, final ViewGroup container, final AdEventListener listener) {
        Logger.log(TAG, "showSplashAd");


        this.reportStatus("请求");
        try {
            // The image size requested is 1080 by 1920.
            AdSlot slot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
            // The last argument, 3000, is the load timeout in milliseconds. If it passes,
            // onTimeout fires and listener gets onAdFailed("timeout").
            adNative.loadSplashAd(slot, new TTAdNative.SplashAdListener() {
                @Override
                public void onError(int i, String s) {
                    Logger.log(TAG, "loadSplashAd :onError==" + s);
                    ChuanShanJiaAdLoader.this.reportStatus("请求失败1");
                    ChuanShanJiaAdLoader.this.reportError(s);
                    if (listener != null) {
                        listener.onAdFailed(s);
                    }
                }

                @Override
                public void onTimeout() {
                    Logger.log(TAG, "loadSplashAd :onError== time out");
                    ChuanShanJiaAdLoader.this.reportStatus("请求失败2-timeout");
                    ChuanShanJiaAdLoader.this.reportError("timeout");
                    if (listener != null) {
                        listener.onAdFailed("timeout");
                    }
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                    Logger.log(TAG, "loadSplashAd :onSplashAdLoad");
                    ChuanShanJiaAdLoader.this.reportStatus("请求成功");
                    View view = ttSplashAd.getSplashView();
                    // container must hold a child with id adContainer. If it does not,
                    // findViewById returns null and the next line throws NullPointerException
                    // inside this callback.
                    ViewGroup group = container.findViewById(R.id.adContainer);
                    group.removeAllViews();
                    group.addView(view);
                    // A skip and a countdown end both reach listener as onAdDismissed, so the
                    // caller handles them the same way; only the status label tells them apart.
                    ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int i) {
                            if (listener != null) {
                                listener.onAdClick();
                            }
                            ChuanShanJiaAdLoader.this.reportStatus("广告点击");
                        }

                        @Override
                        public void onAdShow(View view, int i) {
                            ChuanShanJiaAdLoader.this.reportStatus("广告展示");
                        }

                        @Override
                        public void onAdSkip() {
                            if (listener != null) {
                                listener.onAdDismissed();
                            }
                            ChuanShanJiaAdLoader.this.reportStatus("广告点击跳过");
                        }

                        @Override
                        public void onAdTimeOver() {
                            if (listener != null) {
                                listener.onAdDismissed();
                            }
                            ChuanShanJiaAdLoader.this.reportStatus("广告倒计时结束");
                        }
                    });

                    // onAdPresent fires once the view is attached and the listener is wired, which
                    // may be before the SDK's own onAdShow.
                    if (listener != null) {
                        listener.onAdPresent();
                    }
                }
            }, 3000);
            // true only means the request was handed over. Success or failure arrives later
            // through listener.
            return true;
        } catch (Exception e) {
            // Only exceptions thrown while building or sending the request reach this point;
            // failures inside the callbacks do not.
            if (listener != null) {
                listener.onAdFailed("show splash ad failed!");
            }
            this.reportStatus("请求失败3-异常");
            this.reportError("异常：" + e.getMessage());
        }

        return false;
    }

    @Override
    public void requestAd(AdFeedListener listener) {
        // The listener must be set before loading, because the load callbacks read feedListener
        // when they fire, not when the request starts.
        this.feedListener = listener;
        // placement was set by the constructor, and only the pre-roll placement uses the stream
        // API.
        if ("tiepian_video".equals(placement)) {
            loadStreamAd(priority);
        } else {
            loadFeedAd(priority);
        }
    }

    /**
     * Wraps each SDK ad in a ChuanShanJiaFeedItem that reports clicks. Under bidding, it keeps
     * only items priced above bidFloor. The result can be shorter than list, or empty.
     */
    private List<AdBean> toNativeItems(List<TTFeedAd> list) {

        List<AdBean> items = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            final TTFeedAd feedAd = (TTFeedAd) list.get(i);

            ChuanShanJiaFeedItem item = new ChuanShanJiaFeedItem(feedAd, unitLimit, this.adId);
            item.setClickListener(new AdBean.AdClickListener() {
                @Override
                public void onAdClick() {
                    reportStatus("点击");
                }
            });

            // Example: price 1500 gives fPrice 15.0 and setPrice(1500.0). If bidFloor is 12.0 the
            // item is kept with ecpm 15.0. If bidFloor is 15.0 or more, the item is dropped and
            // loss is reported.
            if(bidding){
                Object price = feedAd.getMediaExtraInfo().get("price");
                // When price is missing or not an Integer, the item is neither added nor reported
                // as a loss.
                if(price instanceof Integer){
                    float fPrice = ((int)price) / 100f;
                    feedAd.setPrice((double) (fPrice*100));
                    Logger.log(TAG, "FeedAdUnitV3===" + fPrice);
                    if(fPrice > bidFloor){
                        item.setEcpm(fPrice);
                        items.add(item);
                    }
                    else{
                        feedAd.loss((double) (bidFloor * 200), "100", "");
                    }
                }
            }
            else{
                items.add(item);
            }
        }
        return items;
    }

    // 全屏
    private void loadFullScreenVideo(Activity activity, final AdBidListener listener) {
        // Same shared guard as the feed loads: a call during any pending load returns with no
        // event sent to listener.
        if (loading) {
            return;
        }
        loading = true;

        this.reportStatus("请求");
        this.reportDetail("请求");
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adId)
                .setSupportDeepLink(true)
                .setAdLoadType(TTAdLoadType.LOAD)
                .build();

        // The listener is only told once the video is cached. onFullScreenVideoAdLoad just logs
        // status.
        adNative.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                loading = false;
                ChuanShanJiaAdLoader.this.reportStatus("请求失败");
                if(!NetworkUtils.isNetworkAvailable(App.getContext())){
                    ChuanShanJiaAdLoader.this.reportDetail("请求失败-没网");
                }
                else{
                    ChuanShanJiaAdLoader.this.reportDetail(message);
                }
                ChuanShanJiaAdLoader.this.reportError(message);
                loading = false;

                if (listener != null) {
                    listener.onEvent(adId, message);
                }
            }

            // A successful load alone does not notify listener. fullScreenAd stays unset until the
            // cached callback below.
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                loading = false;
                ChuanShanJiaAdLoader.this.reportStatus("请求成功");
                ChuanShanJiaAdLoader.this.reportDetail("请求成功");
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                loading = false;
                // The cached ad is stored before the price check, so even an ad that fails the
                // check stays available to showFullScreenVideo.
                fullScreenAd = ad;
                ChuanShanJiaAdLoader.this.reportStatus("缓存成功");
                ChuanShanJiaAdLoader.this.reportDetail("缓存成功");
                if(bidding){
                    Object price = fullScreenAd.getMediaExtraInfo().get("price");
                    if(price instanceof Integer){
                        float fPrice = ((int)price) / 100f;
                        Logger.log("AdUnitY", fPrice + "==穿山甲");
                        fullScreenAd.setPrice((double) (fPrice*100));
                        // A price equal to bidFloor passes here and goes to onValue. In
                        // toNativeItems, an equal price is dropped.
                        if(fPrice < bidFloor){
                            if (listener != null) {
                                listener.onEvent(adId, "cpm不达标");
                            }

                            // The loss is reported, but fullScreenAd keeps the ad.
                            fullScreenAd.loss((double) (bidFloor * 200), "100", "");
                            return;
                        }
                        if (listener != null) {
                            listener.onValue(adId, fPrice);
                        }
                    }
                    else{
                        // A missing or non-Integer price counts as below the floor, yet no loss is
                        // reported for it.
                        if (listener != null) {
                            listener.onEvent(adId, "cpm不达标");
                        }
                    }
                }
                else{
                    if (listener != null) {
                        // Without bidding, the ad is offered at value 0.
                        listener.onValue(adId, 0);
                    }
                }

            }

            @Override
            public void onFullScreenVideoCached() {
            }
        });
    }


    // 插屏
    private void loadInteractionExpress(Activity activity, final AdBidListener listener) {
        if (loading) {
            return;
        }
        loading = true;

        this.reportStatus("请求");
        this.reportDetail("请求");
        // The express view size requested is 300 by 300.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adId)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 300)
                .build();

        // Unlike the other loads, this onError clears loading only after the reports are made; the
        // guard still ends up cleared on every path.
        adNative.loadInteractionExpressAd(slot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                ChuanShanJiaAdLoader.this.reportStatus("请求失败");
                if(!NetworkUtils.isNetworkAvailable(App.getContext())){
                    ChuanShanJiaAdLoader.this.reportDetail("请求失败-没网");
                }
                else{
                    ChuanShanJiaAdLoader.this.reportDetail(message);
                }
                ChuanShanJiaAdLoader.this.reportError(message);
                loading = false;

                if (listener != null) {
                    listener.onEvent(adId, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                loading = false;
                if (list == null || list.size() == 0) {
                    ChuanShanJiaAdLoader.this.reportStatus("请求失败");
                    ChuanShanJiaAdLoader.this.reportError("返回广告个数为0");
                    ChuanShanJiaAdLoader.this.reportDetail("请求失败");
                    if (listener != null) {
                        listener.onEvent(adId, "广告个数0");
                    }
                    return;
                }
                // Starts the one-hour validity window that showExpressInterstitial checks.
                loadTime = System.currentTimeMillis();
                ChuanShanJiaAdLoader.this.reportStatus("请求成功");
                ChuanShanJiaAdLoader.this.reportDetail("请求成功");
                // Only the first returned ad is kept, and it overwrites any banner held in
                // expressAd.
                expressAd = list.get(0);

                if (listener != null) {
                    // Express interstitials always report 0, even when bidding is on.
                    listener.onValue(adId, 0);
                }
            }
        });
    }

    @Override
    public void loadInterstitial(Activity activity, AdBidListener listener) {
        // fullScreenVideo is fixed at construction, so load and show always pick the same path and
        // the same cached field.
        if(fullScreenVideo){
            loadFullScreenVideo(activity, listener);
        }
        else{
            loadInteractionExpress(activity, listener);
        }
    }

    @Override
    public void showInterstitial(Activity activity, AdEventListener listener) {
        if(fullScreenVideo){
            showFullScreenVideo(activity, listener);
        }
        else{
            showExpressInterstitial(activity, listener);
        }
    }

    private void showFullScreenVideo(Activity activity, final AdEventListener listener) {
        // A null here means no video has cached since the last show, or the load was skipped by
        // the loading guard.
        if (fullScreenAd != null) {
            // The interaction listener is attached before showFullScreenVideoAd so the show
            // callback is not missed.
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    loadTime = 0;
                    ChuanShanJiaAdLoader.this.reportStatus("展示");
                    if (listener != null) {
                        listener.onAdPresent();
                    }
                    // Only the tab interstitial updates its last-show time and notifies AdManager.
                    if(AdUnitName.TAB_INTERSTITIAL_AD == adUnitName){
                        AppState.lastShowTabInterstitialAdTime = System.currentTimeMillis();
                        AdManager.getInstance().onInterstitialShown();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    CustomToast.show("即将跳转详情页或者第三方应用");
                    ChuanShanJiaAdLoader.this.reportStatus("点击");
                    AdClickReporter.getInstance().reportAdClick(adUnitName);
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }

                @Override
                public void onAdClose() {
                    // Closing clears the global interstitial flag, so another interstitial can
                    // run.
                    AppState.isShowingInterAd = false;
                    ChuanShanJiaAdLoader.this.reportStatus("关闭");
                    if (listener != null) {
                        listener.onAdDismissed();
                    }
                }

                @Override
                public void onVideoComplete() {
                }

                @Override
                public void onSkippedVideo() {
                }
            });

            fullScreenAd.showFullScreenVideoAd(activity);
            // The win is reported only after the show call, using the raw integer price, for
            // example 1500 rather than 15.0.
            if(bidding){
                Object price = fullScreenAd.getMediaExtraInfo().get("price");
                if(price instanceof Integer){
                    fullScreenAd.win((double) (int) price); // 获取竞价价格，并回传服务器端
                }
            }
            // Clearing the ad makes each cached video show at most once. A repeat showInterstitial
            // fails with onAdFailed until the next load.
            fullScreenAd = null;
        } else {
            this.reportError("展示失败-对象为空");
            loadTime = 0;
            if (listener != null) {
                listener.onAdFailed("没有广告");
            }
            // The global flag is cleared on this failure path as well, so callers are not left
            // believing an interstitial is on screen.
            AppState.isShowingInterAd = false;
        }
    }

    private void showExpressInterstitial(Activity activity, final AdEventListener listener) {
        if (expressAd != null) {
            // 60 * 60 * 1000 is 3600000 ms. An ad loaded at 10:00 and shown at 11:01 is refused.
            // After a show, loadTime is 0, so showing the same ad again always counts as expired.
            if ((System.currentTimeMillis() - loadTime) > 60 * 60 * 1000) {
                this.reportStatus("展示时广告已过期");
                if (listener != null) {
                    listener.onAdFailed("展示时广告已过期");
                }
                AppState.isShowingInterAd = false;
                return;
            }
            // The last-show time is stamped before rendering, so it is updated even if rendering
            // later fails.
            AppState.lastShowInterstitialAdTime = System.currentTimeMillis();
            // Each show attaches a new listener, replacing the one set by any earlier show or by
            // showBanner.
            expressAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                @Override
                public void onAdDismiss() {
                    ChuanShanJiaAdLoader.this.reportStatus("关闭");
                    if (listener != null) {
                        listener.onAdDismissed();
                    }
                    AppState.isShowingInterAd = false;
                }

                @Override
                public void onAdClicked(View view, int type) {
                    CustomToast.show("即将跳转详情页或者第三方应用");
                    ChuanShanJiaAdLoader.this.reportStatus("点击");
                    AdClickReporter.getInstance().reportAdClick(adUnitName);
                    if (listener != null) {
                        listener.onAdClick();
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    loadTime = 0;
                    ChuanShanJiaAdLoader.this.reportStatus("展示");
                    if (listener != null) {
                        listener.onAdPresent();
                    }
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    ChuanShanJiaAdLoader.this.reportStatus("渲染失败");
                    ChuanShanJiaAdLoader.this.reportError(msg);
                    AppState.isShowingInterAd = false;
                    loadTime = 0;
                    if (listener != null) {
                        listener.onAdFailed("渲染失败");
                    }
                }

                @Override
                public void onRenderSuccess(View view, float w, float h) {
                    ChuanShanJiaAdLoader.this.reportStatus("渲染成功");
                    // The interstitial is shown only after rendering succeeds. render() below only
                    // starts rendering, and this callback does the display.
                    expressAd.showInteractionExpressAd(activity);
                    if(AdUnitName.TAB_INTERSTITIAL_AD == adUnitName){
                        AppState.lastShowTabInterstitialAdTime = System.currentTimeMillis();
                        AdManager.getInstance().onInterstitialShown();
                    }
                }
            });
            // Must come after the listener is set, since the show happens in the render callback.
            expressAd.render();
        } else {
            this.reportError("展示失败-对象为空");

            loadTime = 0;
            if (listener != null) {
                listener.onAdFailed("没有广告");
            }
            AppState.isShowingInterAd = false;
        }
    }

    /**
     * Builds only the SDK loader. bidding stays false, bidFloor stays 0 and fullScreenVideo stays
     * false, so interstitials take the express path and feed items are never price-filtered.
     */
    public ChuanShanJiaAdLoader(String provider, AdUnitName adUnitName, String adId) {
        super(provider, adUnitName, adId);
        adNative = TTAdSdk.getAdManager().createAdNative(App.getContext());
    }


    /**
     * Same flow as loadFeedAd but uses the stream API at 640 by 320. num is the ad count, and
     * requestAd passes priority. Its onError skips reportError and only reports status and detail.
     */
    public void loadStreamAd(final int num) {
        if (loading) {
            return;
        }
        this.reportStatus("请求");
        this.reportDetail("请求");

        loading = true;
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adId)
                .setImageAcceptedSize(640, 320)
                .setAdCount(num)
                .build();

        // Results go to feedListener, which requestAd sets. When this is called directly without
        // requestAd, results reach no listener.
        adNative.loadStream(slot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int i, String s) {
                loading = false;
                ChuanShanJiaAdLoader.this.reportStatus("请求失败");
                if(!NetworkUtils.isNetworkAvailable(App.getContext())){
                    ChuanShanJiaAdLoader.this.reportDetail("请求失败-没网");
                }
                else{
                    ChuanShanJiaAdLoader.this.reportDetail(s);
                }
                if (feedListener != null) {
                    feedListener.onError(adId, s);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                loading = false;
                // As in loadFeedAd, bidding can leave items empty, and it is still passed to
                // onAdsLoaded.
                if (list != null && list.size() > 0) {
                    List<AdBean> items = toNativeItems(list);
                    if (feedListener != null) {
                        feedListener.onAdsLoaded(adId, items);
                    }
                    Logger.log("ChuanShanJiaAdUtil", "addNativeAdQueue===" + items.size());
                    ChuanShanJiaAdLoader.this.reportStatus("请求成功");
                    ChuanShanJiaAdLoader.this.reportDetail("请求成功");
                    return;
                }
                // An empty or null list clears loading and is turned into a listener error, not an
                // empty success.
                ChuanShanJiaAdLoader.this.reportStatus("请求失败-返回广告个数0");
                ChuanShanJiaAdLoader.this.reportDetail("请求成功-广告个数0");
                if (feedListener != null) {
                    feedListener.onError(adId, "广告个数0");
                }
            }
        });
    }

}
