/*
 * Hosts a banner slot that, after a configured delay, preloads banner ads and then inserts a
 * LeftRightLoopStreamPicView into its inner layout. startBanner checks the AdManager switches and
 * the launch count, then posts two delayed messages to messageHandler: a preload first, then a
 * show ten seconds later. showBanner attaches the reused stream view and listens to it, showing
 * the close button on the first ad and enlarging it after a click. Closing, ad dismissal and
 * setAdPanelVis(false) all end in hideBanner, which cancels pending messages and stops the stream
 * view's timers; pauseAds and resumeAds forward to those timers.
 */
package com.melnodex.oldboy.ad.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.ui.dialog.VipRecommendDialog;

public class BannerAdViewV2 extends RelativeLayout {
    private static final String TAG = BannerAdViewV2.class.getSimpleName();
    /**
     * startBanner posts both codes, and hideBanner clears every pending one.
     */
    private static final int MSG_REFRESH_AD = 0x1;
    private static final int MSG_SHOW_BANNER = 0x2;

    private RelativeLayout bannerLayout;
    private LeftRightLoopStreamPicView streamPicView;
    private ImageView closeButton;
    private Activity hostActivity;
    private int bannerWidth;
    private int bannerHeight;
    /**
     * Set by the first onAdPresent from the stream view and never reset in this class.
     */
    private boolean adPresented = false;

    /**
     * Built with no Looper argument, so it handles messages on the looper of the thread that
     * constructs this view, where the view calls below then run.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_AD:
                    AdManager.getInstance().preloadBannerAds();
                    break;
                case MSG_SHOW_BANNER:
                    // If no activity has started, the show message is dropped with no retry; only
                    // another startBanner call schedules a new one.
                    if (App.getApp().hasStartedActivities()) {
                        showBanner(hostActivity);
                    }
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Once startBanner sets this true it is never reset here, so later calls pass even if the
     * launch-count check would fail.
     */
    private boolean canShowBanner = false;

    public BannerAdViewV2(Context context) {
        this(context, null);
    }

    public BannerAdViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates into this view itself, so findViewById in initViews resolves against the
        // inflated children.
        inflater.inflate(R.layout.banner_ad_viewv2, this);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        bannerLayout = findViewById(R.id.ad_banner_layout);
        closeButton = findViewById(R.id.ad_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog comes first, then the panel is hidden; setAdPanelVis(false) ends in
                // hideBanner, which stops the stream view's timers.
                showCloseDialog();
                setAdPanelVis(false);
            }
        });
        if (DataManager.useDarkCloseButton())
            closeButton.setBackgroundColor(getResources().getColor(R.color.black));
        float mult = AdManager.getInstance().getBannerWidthRatio();
        // Compares the truncated screen-height product with 200dp in pixels; when larger, the
        // width is 1.1 times the product, otherwise 200dp. Example: HEIGHT 1920, ratio 0.5 and
        // 200dp = 600px give 960 > 600, so the width is 1056.
        bannerWidth = (int) (DeviceInfo.HEIGHT * mult) > DensityUtils2.dpToPx(200f) ? (int) (DeviceInfo.HEIGHT * mult * 1.1f) : DensityUtils2.dpToPx(200f);
        // The height is a fixed 66dp whichever width was chosen above.
        bannerHeight = DensityUtils2.dpToPx(66f);
    }

    private void showBanner(Activity activity) {
        if (activity == null) {
            return;
        }
        setVisibility(VISIBLE);
        // Sets the close button back to 18dp with 4dp margins and no padding, undoing the
        // enlargement made in onAdClick during an earlier show.
        RelativeLayout.LayoutParams params = (LayoutParams) closeButton.getLayoutParams();
        params.width = DensityUtils2.dpToPx(18f);
        params.height = DensityUtils2.dpToPx(18f);
        params.rightMargin = DensityUtils2.dpToPx(4f);
        params.topMargin = DensityUtils2.dpToPx(4f);
        closeButton.setLayoutParams(params);
        closeButton.setPadding(0,0,0,0);
        // The stream view is created once and reused; its context is the first activity passed
        // here.
        if (streamPicView == null) {
            streamPicView = new LeftRightLoopStreamPicView(activity);
        }

        // startWithListener keeps the stream view GONE until its first ad arrives, so these
        // callbacks only manage the close button and the hide path.
        streamPicView.startWithListener(new AdEventListener() {
            @Override
            public void onAdPresent() {
                if (!adPresented) {
                    adPresented = true;
                }
                closeButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAdFailed(String reason) {
            }

            @Override
            public void onCountdown(long leftTime) {

            }

            @Override
            public void onAdDismissed() {
                // Fired by the stream view's release(); hideBanner then calls hideAds, which does
                // not fire this callback again.
                hideBanner();
            }

            @Override
            public void onAdClick() {
                // After a click the close button grows to 20dp with 3dp margins and 1dp padding;
                // the next showBanner restores 18dp.
                LayoutParams params = (LayoutParams) closeButton.getLayoutParams();
                params.width = DensityUtils2.dpToPx(20f);
                params.height = DensityUtils2.dpToPx(20f);
                params.rightMargin = DensityUtils2.dpToPx(3f);
                params.topMargin = DensityUtils2.dpToPx(3f);
                closeButton.setLayoutParams(params);
                int px = DensityUtils2.dpToPx(1f);
                closeButton.setPadding(px,px,px,px);
                return;
            }

            @Override
            public void onProgressUpdate(long currentPosition, long duration) {

            }
        });
        // Clearing first detaches the reused stream view from the previous show, because addView
        // on a view that still has a parent throws IllegalStateException.
        bannerLayout.removeAllViews();
        bannerLayout.addView(streamPicView, bannerWidth, bannerHeight);
    }

    public void showCloseDialog() {
        // Skipped entirely when DataManager disallows toasts; otherwise shown on the current
        // activity, if there is one.
        if (!DataManager.canShowToast()) {
            return;
        }
        Activity activity = App.getApp().getCurrentActivity();
        if (activity != null) {
            VipRecommendDialog dialog = new VipRecommendDialog(activity);
            dialog.show();
        }
    }

    public void hideBanner() {
        // Removes the slot from layout; clearing all messages also cancels a pending show or
        // preload from startBanner.
        setVisibility(GONE);
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        if (streamPicView != null) {
            streamPicView.hideAds();
        }
    }

    public void pauseAds() {
        if (streamPicView != null) {
            streamPicView.pauseTimers();
        }
    }

    /**
     * Restarts the stream view's timers with their full interval; after hideBanner those timers
     * are null, so nothing restarts until showBanner runs again.
     */
    public void resumeAds() {
        if (streamPicView != null) {
            streamPicView.resumeTimers();
        }
    }

    public void startBanner(Activity activity) {
        if (AdManager.getInstance().isBannerAdEnabled() && AdManager.getInstance().isBannerAdAllowed()) {
            // Example: with a minimum of 3, the third launch and later qualify.
            if (DataManager.getLaunchCount() >= AdManager.getInstance().getBannerMinLaunchCount()) {
                canShowBanner = true;
            }
            if (canShowBanner) {
                hostActivity = activity;
                // A zero or negative configured delay counts as zero.
                int delay = 0;
                if (AdManager.getInstance().getBannerDelaySeconds() > 0) {
                    delay = AdManager.getInstance().getBannerDelaySeconds();
                }
                // The preload fires after delay seconds and the show ten seconds later; with a
                // delay of 5 that is 5000 ms and 15000 ms. Calling this twice queues both messages
                // twice.
                messageHandler.sendEmptyMessageDelayed(MSG_SHOW_BANNER, (delay + 10) * 1000);
                messageHandler.sendEmptyMessageDelayed(MSG_REFRESH_AD, delay * 1000);
            }
        }
    }

    /**
     * true only makes the slot visible and schedules nothing; false also cancels messages and
     * stops the stream view.
     */
    public void setAdPanelVis(boolean vis) {
        if (vis) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(INVISIBLE);
            if (messageHandler != null) {
                messageHandler.removeCallbacksAndMessages(null);
            }
            hideBanner();
        }
    }
}
