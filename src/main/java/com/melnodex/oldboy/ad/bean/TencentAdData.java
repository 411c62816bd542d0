/*
 * Wraps a qq.e NativeUnifiedADData as an AdBean and binds it into the app's ad layout.
 * registerView finds a NativeAdContainer, binds the ad with the clickable views and listens for
 * clicks. For pattern type 2 it also attaches a MediaView whose playback start, completion and
 * error become the listener's present, dismissed and failed events. ecpm is read lazily from the
 * SDK, bidding results go back through win and loss notifications, and destroyAd, resumeAd and
 * pauseAd pass lifecycle calls on to the SDK object.
 */
package com.melnodex.oldboy.ad.bean;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.log.Logger;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class TencentAdData extends AdBean {
    public NativeUnifiedADData nativeAd;
    public String logTag = "TTNativeAdData";
    private AdEventListener adListener;
    private AdUnitName adUnitName;

    public TencentAdData(NativeUnifiedADData unifiedADData, int slotType, AdUnitName adUnitName, String adId) {
        this.adId = adId;
        nativeAd = unifiedADData;
        this.slotType = slotType;
        this.adUnitName = adUnitName;
    }

    /**
     * Leaves adId and adUnitName null and slotType at the default 2; with a null adUnitName, video
     * bound in registerView autoplays muted.
     */
    public TencentAdData(NativeUnifiedADData unifiedADData) {
        nativeAd = unifiedADData;
    }

    @Override
    public String getDescription() {
        return nativeAd.getDesc();
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public String getImageUrl() {
        return nativeAd.getImgUrl();
    }

    @Override
    public int getPatternType() {
        return nativeAd.getAdPatternType();
    }

    @Override
    public float getEcpm() {
        if (ecpm <= 0) {
            // An SDK ECPM of 800 becomes 8.0. Once a positive value is stored, by this call or by
            // setEcpm, the SDK is not asked again.
            ecpm = nativeAd.getECPM() / 100.0f;
        }
        return ecpm;
    }

    @Override
    public String getTitle() {
        return nativeAd.getTitle();
    }

    @Override
    public int getSlotType() {
        return slotType;
    }

    @Override
    public double getVideoDuration() {
        // The division happens in the type the SDK returns and only then widens to double.
        return nativeAd.getVideoDuration() / 1000;
    }

    @Override
    public View getVideoView() {
        return null;
    }

    @Override
    public boolean isAppAd() {
        return nativeAd.isAppAd();
    }

    @Override
    public void handleClick(View view) {
    }

    @Override
    public void registerView(View view, List<View> clickableViews) {
        if (nativeAd == null) {
            return;
        }

        ViewGroup realContainer;
        // The passed view may itself be the container; otherwise the container is looked up inside
        // it by ll_real_ad_content.
        if (view instanceof NativeAdContainer) {
            realContainer = (NativeAdContainer) view;
        } else {
            realContainer = (ViewGroup) view.findViewById(R.id.ll_real_ad_content);
        }
        // A missing child, or one of another ViewGroup type, ends binding silently, with no click
        // or video listeners attached.
        if (realContainer == null || !(realContainer instanceof NativeAdContainer)) {
            return;
        }

        // Binding needs the current activity; without one the ad stays unbound.
        Activity activity = App.getContext().getCurrentActivity();
        if (activity == null) {
            return;
        }
        nativeAd.bindAdToView(activity, (NativeAdContainer) realContainer, null, clickableViews);

        nativeAd.setNativeAdEventListener(new NativeADEventListener() {
            @Override
            public void onADExposed() {
                Logger.debug(logTag, "gdt_show");
            }

            @Override
            public void onADClicked() {
                CustomToast.show("即将跳转详情页或者第三方应用");
                Logger.debug(logTag, "gdt_click");

                // performClick runs the empty handleClick and the app's click listener, and
                // adListener is then told separately, so both callbacks fire for a single click.
                performClick(null);
                if (adListener != null) adListener.onAdClick();
            }

            @Override
            public void onADError(AdError adError) {

            }

            @Override
            public void onADStatusChanged() {

            }
        });

        // Only the container's direct children are checked for ImageViews.
        for (int i = 0; i < realContainer.getChildCount(); i++) {
            View child = realContainer.getChildAt(i);
            if (child instanceof ImageView) {
                realContainer.removeView(child);
            }
        }

        // Pattern type 2 is the only case bound to a MediaView; for other patterns no media
        // listener is set, so present, dismissed and failed never fire from here.
        if (nativeAd.getAdPatternType() == 2) {
            MediaView mediaView = (MediaView) realContainer.findViewById(R.id.item_video);
            if (mediaView == null) {
                // Without an item_video MediaView the video is not bound, and playback events are
                // not forwarded.
                return;
            }
            // For example, an ad in PORTRAIT_VIDEO_START_AD autoplays with sound, while one in any
            // other unit, or with a null unit, autoplays muted.
            boolean muted = adUnitName != AdUnitName.PORTRAIT_VIDEO_START_AD && adUnitName != AdUnitName.VIDEO_INSERT_AD; //其它广告不带声音
            nativeAd.bindMediaView(mediaView, new VideoOption.Builder()
                            .setAutoPlayMuted(muted)
                            .setAutoPlayPolicy(0)
                            .setNeedCoverImage(true)
                            .build(),
                    new NativeADMediaListener() {
                        @Override
                        public void onVideoInit() {
                            Log.d(logTag, "onVideoInit: ");
                        }

                        @Override
                        public void onVideoLoading() {
                            Log.d(logTag, "onVideoLoading: ");
                        }

                        @Override
                        public void onVideoReady() {
                            Log.d(logTag, "onVideoReady: ");
                        }

                        @Override
                        public void onVideoLoaded(int i) {
                            Log.d(logTag, "onVideoLoaded: ");
                        }

                        @Override
                        public void onVideoStart() {
                            Log.d(logTag, "onVideoStart: ");
                            if (adListener != null) adListener.onAdPresent();
                        }

                        @Override
                        public void onVideoPause() {
                            Log.d(logTag, "onVideoPause: ");
                        }

                        @Override
                        public void onVideoResume() {
                            Log.d(logTag, "onVideoResume: ");
                        }

                        @Override
                        public void onVideoCompleted() {
                            Log.d(logTag, "onVideoCompleted: ");
                            if (adListener != null) adListener.onAdDismissed();
                        }

                        @Override
                        public void onVideoClicked() {

                        }

                        @Override
                        public void onVideoError(AdError adError) {
                            if (adListener != null) adListener.onAdFailed("error");
                        }

                        @Override
                        public void onVideoStop() {

                        }
                    });

        }
    }

    @Override
    public void setAdListener(AdEventListener listener) {
        adListener = listener;
    }

    @Override
    public String getPlatform() {
        return "tx";
    }

    @Override
    public void reportLoss() {
        // The loss price is twice this ad's ecpm times 100, cast to int, so ecpm 8.0 sends 1600.
        // It uses the stored field, which is 0 if it was never set or read.
        nativeAd.sendLossNotification((int) (ecpm * 2 * 100), 1, "");
    }

    @Override
    public void reportWin() {
        // The win notification carries the SDK's own ECPM, not the ecpm field, which setEcpm may
        // have changed.
        nativeAd.sendWinNotification(nativeAd.getECPM());
    }

    public String getEcpmLevel() {
        return nativeAd.getECPMLevel();
    }

    public void destroyAd() {
        nativeAd.destroy();
    }

    public void resumeAd() {
        nativeAd.resume();
    }

    public void pauseAd() {
        nativeAd.pauseVideo();
    }
}
