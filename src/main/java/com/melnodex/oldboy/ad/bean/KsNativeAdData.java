/*
 * Wraps a KsNativeAd from the kwad SDK as an AdBean. Text, image, pattern, duration and app-ad
 * status are read from the SDK ad, and ecpm is filled from the SDK on the first getEcpm call when
 * it has not been set. Clicks do not go through handleClick; they arrive through the interaction
 * listener that registerView attaches, which calls performClick so the app's click callback runs.
 * setAdListener maps video start, error and completion to the listener's present, failed and
 * dismissed events, and reportWin and reportLoss pass bidding results back to the SDK.
 */
package com.melnodex.oldboy.ad.bean;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.log.Logger;
import com.kwad.sdk.api.KsAdVideoPlayConfig;
import com.kwad.sdk.api.KsImage;
import com.kwad.sdk.api.KsNativeAd;
import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.List;

public class KsNativeAdData extends AdBean {
    private static final String logTag = KsNativeAdData.class.getSimpleName();

    private KsNativeAd ksNativeAd;
    private AdEventListener adListener;
    private AdUnitName adUnitName;

    /**
     * Leaves adId and adUnitName null and slotType at the default 2.
     */
    public KsNativeAdData(KsNativeAd ksNativeAd) {
        this.ksNativeAd = ksNativeAd;
    }

    public KsNativeAdData(AdUnitName adUnitName, KsNativeAd ksNativeAd, int slotType, String adId) {
        this.adUnitName = adUnitName;
        this.adId = adId;
        this.ksNativeAd = ksNativeAd;
        // Unlike the Baidu wrapper, any value, including 0 or a negative number, replaces the
        // default.
        this.slotType = slotType;
    }

    @Override
    public String getDescription() {
        return ksNativeAd.getAdDescription();
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public String getImageUrl() {
        // 素材类型1为视频，取视频封面
        if (ksNativeAd.getMaterialType() == 1) {
            KsImage image = ksNativeAd.getVideoCoverImage();
            if (image != null && image.isValid()) {
                return image.getImageUrl();
            }
        } else {
            // Non-video material uses the first image; a null list, an empty list or a null first
            // entry gives null.
            List<KsImage> imageList = ksNativeAd.getImageList();
            if (imageList != null && !imageList.isEmpty()) {
                KsImage image = imageList.get(0);
                if (image != null) {
                    return image.getImageUrl();
                }
            }
        }
        // Also reached when the video cover is missing or invalid.
        return null;
    }

    @Override
    public int getPatternType() {
        if (ksNativeAd.getMaterialType() == 1) {
            // Video material reports pattern 5, and everything else reports 0.
            return 5;
        }
        return 0;
    }

    @Override
    public float getEcpm() {
        if (ecpm <= 0) {
            // The SDK value is divided by 100, so an SDK ECPM of 1500 becomes 15.0. A positive
            // value from setEcpm is kept, and the SDK is not asked.
            ecpm = ksNativeAd.getECPM() / 100.0f;
        }
        return ecpm;
    }

    @Override
    public String getTitle() {
        return ksNativeAd.getAppName();
    }

    @Override
    public int getSlotType() {
        return slotType;
    }

    @Override
    public double getVideoDuration() {
        return ksNativeAd.getVideoDuration();
    }

    @Override
    public View getVideoView() {
        // A new config and video view are built on every call, with sound and dataFlowAutoStart
        // enabled.
        KsAdVideoPlayConfig videoPlayConfig = new KsAdVideoPlayConfig.Builder()
                .videoSoundEnable(true)
                .dataFlowAutoStart(true).build();
        return ksNativeAd.getVideoView(App.getContext(), videoPlayConfig);
    }

    @Override
    public boolean isAppAd() {
        // Interaction type 1 counts as an app ad; any other value does not.
        return ksNativeAd.getInteractionType() == 1;
    }

    /**
     * Does nothing; clicks reach performClick through the listener set in registerView, so this
     * step adds no platform action.
     */
    @Override
    public void handleClick(View view) {

    }

    @Override
    public void registerView(View view, List<View> clickListenerViews) {
        // A view that is not a ViewGroup is ignored and no interaction listener is attached, so
        // its clicks never reach performClick.
        if (view instanceof ViewGroup) {
            ksNativeAd.registerViewForInteraction((ViewGroup) view, clickListenerViews, new KsNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, KsNativeAd ad) {
                    // performClick runs handleClick, which does nothing here, and then the app's
                    // click listener, all before the toast appears.
                    performClick(view);
                    CustomToast.show("即将跳转详情页或者第三方应用");
                }

                @Override
                public void onAdShow(KsNativeAd ad) {

                }

                @Override
                public void onDownloadTipsDialogShow() {

                }

                @Override
                public void onDownloadTipsDialogDismiss() {

                }

                @Override
                public boolean handleDownloadDialog(DialogInterface.OnClickListener clickListener) {
                    return false;
                }
            });
        }
    }


    @Override
    public void reportLoss() {
        final AdExposureFailedReason adExposureFailedReason = new AdExposureFailedReason();
        // Reports the loss with winEcpm at twice this ad's ecpm, scaled by 100: ecpm 12.5 gives
        // 2500. This uses the field, which stays 0 unless setEcpm or getEcpm filled it.
        adExposureFailedReason.winEcpm = (int) (ecpm * 2 * 100);
        ksNativeAd.reportAdExposureFailed(2, adExposureFailedReason);
    }

    @Override
    public void reportWin() {
        // The winning bid sent back is the SDK's own ECPM, not the ecpm field.
        ksNativeAd.setBidEcpm(ksNativeAd.getECPM());
    }

    @Override
    public void setAdListener(final AdEventListener listener) {
        adListener = listener;

        // The callbacks call the listener passed in here and null-check it each time, so passing
        // null turns event forwarding off without failing.
        ksNativeAd.setVideoPlayListener(new KsNativeAd.VideoPlayListener() {
            @Override
            public void onVideoPlayStart() {
                if (listener != null) listener.onAdPresent();
                Logger.debug(logTag, "onVideoPlayStart");
            }

            @Override
            public void onVideoPlayPause() {

            }

            @Override
            public void onVideoPlayReady() {

            }

            @Override
            public void onVideoPlayError(int what, int extra) {
                if (listener != null) listener.onAdFailed("播放失败");
            }

            @Override
            public void onVideoPlayComplete() {
                if (listener != null) listener.onAdDismissed();
            }

            @Override
            public void onVideoPlayResume() {

            }

        });
    }

    @Override
    public String getPlatform() {
        return "ks";
    }
}
