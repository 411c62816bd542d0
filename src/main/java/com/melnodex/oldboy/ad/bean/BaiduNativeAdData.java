/*
 * Wraps a Baidu NativeResponse as an AdBean. Text and image come from the response, while ecpm is
 * only what setEcpm stored and there is no video view. registerView records the impression at once
 * and arms the given views so that a tap shows a toast and, half a second later, calls
 * performClick. That reaches handleClick, which routes app-download ads through a confirmation
 * dialog before the response receives the click.
 */
package com.melnodex.oldboy.ad.bean;

import android.app.Activity;
import android.view.View;

import com.baidu.mobad.feeds.NativeResponse;
import com.melnodex.base.utils.CustomToast;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.ad.utils.ApkInfo;
import com.melnodex.oldboy.ad.utils.ApkInfoConfirmDialog;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;

import java.util.List;

public class BaiduNativeAdData extends AdBean {
    public NativeResponse nativeResponse;
    private AdEventListener adListener;

    /**
     * Leaves adId null and slotType at the base default of 2.
     */
    public BaiduNativeAdData(NativeResponse response) {
        nativeResponse = response;
    }

    public BaiduNativeAdData(NativeResponse response, int slotType, String adId) {
        nativeResponse = response;
        this.adId = adId;
        // Non-positive slot types keep the default 2, so 0 or -1 never overwrite it.
        if (slotType > 0) this.slotType = slotType;
    }

    @Override
    public String getDescription() {
        return nativeResponse.getDesc();
    }

    @Override
    public String getAdId() {
        return adId;
    }

    @Override
    public String getImageUrl() {
        return nativeResponse.getImageUrl();
    }

    @Override
    public int getPatternType() {
        // Returns a fixed -1 regardless of the response.
        return -1;
    }

    @Override
    public float getEcpm() {
        return ecpm;
    }

    @Override
    public String getTitle() {
        return nativeResponse.getTitle();
    }

    @Override
    public int getSlotType() {
        return slotType;
    }

    @Override
    public double getVideoDuration() {
        return 0;
    }

    @Override
    public View getVideoView() {
        return null;
    }

    @Override
    public void handleClick(View view) {
        if (nativeResponse == null) {
            return;
        }
        // The listener hears the click before any dialog appears, so it fires even when the user
        // later cancels the download prompt.
        if (adListener != null) {
            adListener.onAdClick();
        }

        if (nativeResponse.isDownloadApp()) {
            final Activity activity = App.getApp().getCurrentActivity();
            // Without a current activity no dialog can be shown, and the response never receives
            // the click.
            if (activity == null) return;
            ApkInfo apkInfo = new ApkInfo();
            apkInfo.setData(nativeResponse);
            new ApkInfoConfirmDialog(activity, apkInfo, new DownloadConfirmCallBack() {
                @Override
                public void onConfirm() {
                    // The response receives the click only after the user confirms; cancelling
                    // does nothing.
                    nativeResponse.handleClick(view);
                }

                @Override
                public void onCancel() {
                }
            }).show();
        } else {
            nativeResponse.handleClick(view);
        }
    }

    @Override
    public boolean isAppAd() {
        return nativeResponse.isDownloadApp();
    }

    @Override
    public void registerView(View view, List<View> clickListenerViews) {
        if (nativeResponse == null) {
            return;
        }
        // The impression is recorded as soon as the views are registered.
        nativeResponse.recordImpression(view);
        if (clickListenerViews != null && !clickListenerViews.isEmpty()) {
            for (int i = 0; i < clickListenerViews.size(); i++) {
                final View clickedView = clickListenerViews.get(i);
                clickedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CustomToast.show("即将跳转详情页或者第三方应用");
                        // Posted 500 ms later on the container view; performClick receives
                        // clickedView, which is the view that was tapped.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                performClick(clickedView);
                            }
                        }, 500);
                    }
                });
            }
        }
    }

    @Override
    public void reportLoss() {

    }

    @Override
    public void reportWin() {

    }

    @Override
    public void setAdListener(AdEventListener listener) {
        adListener = listener;
    }

    @Override
    public String getPlatform() {
        return "bd";
    }
}
