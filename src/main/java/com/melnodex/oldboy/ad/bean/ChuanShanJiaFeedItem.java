/*
 * Adapts a ByteDance ad SDK TTFeedAd to the app's AdBean shape. Most getters forward straight to
 * the wrapped ad. getEcpm caches the price in the inherited ecpm field, and reportLoss reads that
 * field when it reports a lost bid. setAdListener stores the listener that registerView's click
 * callbacks read when a click happens, and it also routes the SDK's video events to that listener
 * and to analytics.
 */
package com.melnodex.oldboy.ad.bean;

import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

import java.util.List;

public class ChuanShanJiaFeedItem extends AdBean {
    public String logTag = "TTNativeAdData";
    private AdEventListener adListener;
    public TTFeedAd ttFeedAd;

    /**
     * adId and slotType keep whatever AdBean gives them by default; the three-argument form sets
     * them.
     */
    public ChuanShanJiaFeedItem(TTFeedAd ttFeedAd) {
        super();
        this.ttFeedAd = ttFeedAd;
    }

    public ChuanShanJiaFeedItem(TTFeedAd ttFeedAd, int slotType, String adId) {
        super();
        this.adId = adId;
        this.ttFeedAd = ttFeedAd;
        this.slotType = slotType;
    }

    @Override
    public String getDescription() {
        return ttFeedAd.getDescription();
    }

    @Override
    public String getPlatform() {
        return "tt";
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public String getImageUrl() {
        // Returns null when the SDK has no images at all, and only the first image is ever
        // considered.
        if (ttFeedAd.getImageList() == null || ttFeedAd.getImageList().isEmpty()) {
            return null;
        }
        TTImage image = ttFeedAd.getImageList().get(0);
        if (image != null && image.isValid()) {
            return image.getImageUrl();
        }
        return null;
    }

    @Override
    public int getPatternType() {
        return ttFeedAd.getImageMode();
    }

    @Override
    public float getEcpm() {
        // 价格以分为单位，只在尚未取得时读取一次
        if (ecpm <= 0) {
            Object value = ttFeedAd.getMediaExtraInfo().get("price");
            // A missing or non-Integer price returns 0 without caching anything, so the next call
            // tries again.
            if (!(value instanceof Integer)) {
                return 0;
            }
            // For example, a price of 1234 becomes 12.34f. A price of 0 leaves ecpm at 0, so the
            // map is read again on every call.
            ecpm = ((Integer) value) / 100f;
        }
        return ecpm;
    }

    @Override
    public String getTitle() {
        return ttFeedAd.getTitle();
    }

    @Override
    public int getSlotType() {
        return slotType;
    }

    @Override
    public double getVideoDuration() {
        return ttFeedAd.getVideoDuration();
    }

    @Override
    public View getVideoView() {
        return ttFeedAd.getAdView();
    }

    @Override
    public boolean isAppAd() {
        return ttFeedAd.getInteractionType() == 4;
    }

    @Override
    public void registerView(View view, List<View> views) {
        // With no wrapped ad, nothing is registered and clicks produce no callbacks.
        if (ttFeedAd == null) return;
        // The view must be a ViewGroup or the cast throws; the same list serves as both the
        // clickable and the creative views.
        ttFeedAd.registerViewForInteraction((ViewGroup) view, views, views, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                CustomToast.show("即将跳转详情页或者第三方应用");
                performClick(view);
                if (adListener != null) {
                    adListener.onAdClick();
                }
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                // Creative clicks are handled exactly like plain clicks: a toast, performClick,
                // then onAdClick.
                CustomToast.show("即将跳转详情页或者第三方应用");
                performClick(view);
                if (adListener != null) {
                    adListener.onAdClick();
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {

            }
        });
    }

    @Override
    public void reportWin() {
    }

    @Override
    public void reportLoss() {
        Logger.debug("FeedAdUnit3===", ecpm + "");
        // Trace: a cached ecpm of 12.34 is sent as 2468.0; if getEcpm never ran, the field's
        // current value is used as is.
        ttFeedAd.loss((double) (ecpm * 200F), "100", "");
    }

    @Override
    public void handleClick(View view) {
    }

    @Override
    public void setAdListener(AdEventListener listener) {
        this.adListener = listener;
        // Captured when the listener is set, so the loading time below counts from this call to
        // the first play start.
        final long startTime = System.currentTimeMillis();
        ttFeedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            @Override
            public void onVideoLoad(TTFeedAd ttFeedAd) {
                AnalyticsManager.Ins_Analytics.sendEvent("stream_video_play_event",
                        "视频加载成功");
                Logger.debug(logTag, "onVideoLoad");
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                // Only extraCode reaches the listener; errorCode is dropped.
                if (listener != null) listener.onAdFailed("reason--" + extraCode);
                AnalyticsManager.Ins_Analytics.sendEvent("stream_video_play_event",
                        "视频播放错误回调");
                Logger.debug(logTag, "onVideoError==" + extraCode);
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ttFeedAd) {
                if (listener != null) listener.onAdPresent();
                Logger.debug(logTag, "onVideoAdStartPlay==");
                AnalyticsManager.Ins_Analytics.sendEvent("stream_video_play_event",
                        "视频开始播放");
                AnalyticsManager.Ins_Analytics.sendEvent("stream_video_loading_time",
                        (System.currentTimeMillis() - startTime) / 1000 + "s");
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ttFeedAd) {
                Logger.debug(logTag, "onVideoAdPaused==");
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ttFeedAd) {
                Logger.debug(logTag, "onVideoAdContinuePlay==");
            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                if (listener != null) listener.onProgressUpdate(current, duration);
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ttFeedAd) {
                Logger.debug(logTag, "onVideoAdComplete==");
                // Reaching the end of the video is reported to the listener as a dismissal.
                if (listener != null) listener.onAdDismissed();
            }

        });
    }


}
