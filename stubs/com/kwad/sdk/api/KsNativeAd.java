/* Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api), which is not served: no ad or content is loaded; every request answers as a network with no fill. */
package com.kwad.sdk.api;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.kwad.sdk.api.model.AdExposureFailedReason;

import java.util.List;

/** A loaded native ad. The stand-in never loads one, so nothing implements this. */
public interface KsNativeAd {
    String getAdDescription();

    String getAppName();

    int getECPM();

    List<KsImage> getImageList();

    KsImage getVideoCoverImage();

    int getInteractionType();

    int getMaterialType();

    int getVideoDuration();

    View getVideoView(Context context, KsAdVideoPlayConfig config);

    void registerViewForInteraction(ViewGroup container, List<View> clickViews, AdInteractionListener listener);

    void setVideoPlayListener(VideoPlayListener listener);

    void setBidEcpm(int ecpm);

    void reportAdExposureFailed(int status, AdExposureFailedReason reason);

    interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);

        void onDownloadTipsDialogShow();

        void onDownloadTipsDialogDismiss();

        boolean handleDownloadDialog(DialogInterface.OnClickListener clickListener);
    }

    interface VideoPlayListener {
        void onVideoPlayReady();

        void onVideoPlayStart();

        void onVideoPlayPause();

        void onVideoPlayResume();

        void onVideoPlayComplete();

        void onVideoPlayError(int what, int extra);
    }
}
