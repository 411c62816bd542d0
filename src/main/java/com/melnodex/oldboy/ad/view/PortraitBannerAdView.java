/*
 * Hosts a portrait banner ad and picks between two paths by the configured render type: a
 * self-rendered rotating picture ad (PortraitLoopStreamPicAdView) placed into adContainer, or a
 * banner that AdManager renders into adContainer itself. scheduleAd is the entry point: it checks
 * the ad switches and launch count, stores the activity, and posts MSG_LOAD_AD and MSG_SHOW_AD to
 * the handler, whose MSG_SHOW_AD case calls loadAd. On the first onAdPresent, setAdPanelVis(true)
 * grows the container from 0 to bannerHeight and adPanelShown becomes true, so later presents
 * neither re-animate nor resend the analytics event. reset, pause and setAdPanelVis(false) hide
 * the view and drop pending messages, and only reset and setAdPanelVis(false) clear adPanelShown.
 */
package com.melnodex.oldboy.ad.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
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
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;

/**
 * 竖屏横幅广告view
 */
public class PortraitBannerAdView extends RelativeLayout {

    private static final String TAG = PortraitBannerAdView.class.getSimpleName();
    private RelativeLayout adContainer;
    private ImageView closeButton;
    private PortraitLoopStreamPicAdView loopStreamAdView;

    private Activity activity;

    private boolean adPanelShown = false;

    private static final int MSG_LOAD_AD = 1;
    private static final int MSG_SHOW_AD = 2;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view. MSG_LOAD_AD only asks AdManager to preload, while MSG_SHOW_AD renders through
     * loadAd.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            switch (message.what) {
                case MSG_LOAD_AD:
                    AdManager.getInstance().loadPortraitBannerAd();
                    break;
                case MSG_SHOW_AD:
                    // When no activity has started, the show message is dropped and not re-posted.
                    // In this class only scheduleAd posts messages, so nothing retries until it is
                    // called again.
                    if (!App.getApp().hasStartedActivities()){
                        return;
                    }
                    loadAd(activity);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Only scheduleAd sets this, and only to true, so once the launch count qualifies it stays
     * true for the life of the view.
     */
    private boolean adEligible = false;
    private int bannerWidth;
    private int bannerHeight;
    private ImageView logoView;

    public PortraitBannerAdView(Context context) {
        this(context, null);
    }

    public PortraitBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.portrait_banner_ad_view, this);

        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        adContainer = (RelativeLayout) findViewById(R.id.ad_banner_layout);
        closeButton = (ImageView) findViewById(R.id.ad_close);
        logoView = (ImageView)findViewById(R.id.ad_logo_iv);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAdPanelVis(false);
            }
        });

        // Width is the full device width. The height is a fixed 95dp for the loop-stream type and
        // a 20:3 ratio otherwise.
        bannerWidth = DeviceInfo.WIDTH;
        if ("loop_stream_pic".equals(AdManager.getInstance().getPortraitBannerRenderType())){
            bannerHeight = DensityUtils2.dpToPx(95.0F);
            // The loop-stream child has its own close control (iv_close_ad), which reports back
            // through onAdDismissed.
            closeButton.setVisibility(View.GONE);
        } else {
            // The division runs first and is integer division. For example, 1080 / 20 = 54 and 54
            // * 3 = 162, while 1079 gives 53 * 3 = 159.
            bannerHeight = bannerWidth / 20 * 3;
        }
    }

    public boolean isAdShown(){
        return adPanelShown;
    }

    /**
     * Until the panel is shown, the view starts hidden here and becomes visible only when
     * setAdPanelVis(true) runs on the first onAdPresent.
     */
    private void loadAd(Activity activity) {
        if (activity == null) {
            return;
        }

        // The panel stays hidden until the first onAdPresent makes it visible. If an ad is already
        // showing, the view is left visible.
        if (!adPanelShown) {
            setVisibility(View.GONE);
        }

        adContainer.setVisibility(View.VISIBLE);

        // The else branch runs for any other render type, and also for loop_stream_pic when either
        // ad switch is off.
        if ("loop_stream_pic".equals(AdManager.getInstance().getPortraitBannerRenderType())
                && AdManager.getInstance().isAdEnabled() && AdManager.getInstance().isPortraitBannerAdEnabled()){
            // Built once with the activity of the first load and then reused on every later load.
            if (null == loopStreamAdView) {
                loopStreamAdView = new PortraitLoopStreamPicAdView(activity, AdUnitName.PORTRAIT_VIDEO_BANNER_AD);
            }
            loopStreamAdView.showAd(new AdEventListener() {
                @Override
                public void onAdPresent() {
                    setAdCloseVis(true);
                    if (!adPanelShown){
                        setAdPanelVis(true);
                        adPanelShown = true;
                        //ad display event
                        AnalyticsManager.Ins_Analytics.sendEvent("event_portrait_banner_ad_show");
                    }
                }

                @Override
                public void onCountdown(long l) {

                }

                @Override
                public void onAdDismissed() {
                    // The child's close button leads here. That resets the whole banner, which
                    // hides it, cancels pending messages and stops the child's timer.
                    reset();
                }

                @Override
                public void onProgressUpdate(long current, long max) {

                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onAdFailed(String reason) {

                }
            });
            // Clearing the container first means a repeated loadAd does not add the same child
            // again. Adding a view that already has a parent throws IllegalStateException.
            adContainer.removeAllViews();
            adContainer.addView(loopStreamAdView, bannerWidth, bannerHeight);
        } else {
            // Once a third-party banner is showing, it is not requested again. Only the close
            // button is refreshed.
            if (!adPanelShown) {
                if ("bd".equals(AdManager.getInstance().getPortraitBannerPlatform())
                        && "banner".equals(AdManager.getInstance().getPortraitBannerRenderType())) {
                    logoView.setImageResource(R.drawable.baidu_logo);
                }
                AdManager.getInstance().showPortraitBannerAd(activity, adContainer, bannerWidth, bannerHeight, new AdEventListener() {
                    @Override
                    public void onCountdown(long millisUntilFinished) {

                    }

                    @Override
                    public void onAdPresent() {
                        if (!adPanelShown) {
                            setAdPanelVis(true);
                            adPanelShown = true;
                            //ad display event
                            AnalyticsManager.Ins_Analytics.sendEvent("event_portrait_banner_ad_show");
                        }
                    }

                    @Override
                    public void onAdDismissed() {
                        // setAdPanelVis(false) hides the panel and then calls reset, so the next
                        // loadAd starts from the hidden state.
                        setAdPanelVis(false);
                    }

                    @Override
                    public void onProgressUpdate(long current, long max) {

                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdFailed(String reason) {

                    }
                });

            } else {
                setAdCloseVis(true);
            }
        }
    }

    /**
     * The argument is not read. The button becomes visible only for platform "bd" with render type
     * "banner", and any other combination leaves its visibility unchanged.
     */
    private void setAdCloseVis(boolean visible){
        String platform = AdManager.getInstance().getPortraitBannerPlatform();
        String renderType = AdManager.getInstance().getPortraitBannerRenderType();
        if ("bd".equals(platform) && "banner".equals(renderType)){
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clearing adPanelShown makes the next loadAd hide the view and animate it in again.
     * loopStreamAdView is kept and reused.
     */
    public void reset() {
        adPanelShown = false;
        if (null != adContainer){
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
        }
        setVisibility(View.GONE);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (loopStreamAdView != null){
            loopStreamAdView.reset();
        }
    }

    /**
     * Pending load and show messages are cancelled, but adPanelShown is kept. resume does not post
     * them again.
     */
    public void pause() {
        if (loopStreamAdView != null){
            loopStreamAdView.pauseTimer();
        }
        setVisibility(View.GONE);
        if (null != adContainer){
            adContainer.setVisibility(View.GONE);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Both views are made visible whether or not an ad has been presented.
     */
    public void resume() {
        if (loopStreamAdView != null){
            loopStreamAdView.resumeTimer();
        }
        setVisibility(View.VISIBLE);
        if (null != adContainer){
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    public void scheduleAd(Activity activity) {
        if (!AdManager.getInstance().isAdEnabled() || !AdManager.getInstance().isPortraitBannerAdEnabled()) {
            return;
        }

        // For example, with a launch count of 3 and a minimum of 3, the view becomes eligible.
        if (DataManager.getAppLaunchCount() >= AdManager.getInstance().getPortraitBannerMinLaunchCount()) {
            adEligible = true;
        }
        this.activity = activity;
        if (adEligible) {
            int adLoadDelay = 0;
            // A zero or negative configured delay means show at once. With a delay of 4, the load
            // message fires at 4000 ms and the show message at 9000 ms.
            if (AdManager.getInstance().getPortraitBannerDelaySeconds() > 0) {
                adLoadDelay = AdManager.getInstance().getPortraitBannerDelaySeconds();
            }
            if (adLoadDelay == 0) {
                // With no delay, no preload message is posted and loadAd requests the ad directly.
                handler.sendEmptyMessage(MSG_SHOW_AD);
            } else {
                handler.sendEmptyMessageDelayed(MSG_LOAD_AD, adLoadDelay * 1000);
                // show the ad 5s after loading it
                handler.sendEmptyMessageDelayed(MSG_SHOW_AD, (5 + adLoadDelay) * 1000);
            }
        }
    }

    public void setAdPanelVis(boolean visible) {
        if (visible) {
            // Expands the container from 0 to bannerHeight over 600 ms by rewriting its layout
            // height on each frame. The cast requires that adContainer's layout params are
            // RelativeLayout.LayoutParams.
            ValueAnimator animator = ValueAnimator.ofInt(0, bannerHeight);
            animator.setDuration(600);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int curHeight = (Integer) valueAnimator.getAnimatedValue();
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
                    params.height = curHeight;
                    adContainer.setLayoutParams(params);
                }
            });
            animator.start();
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // The close button and logo appear only once the panel is fully expanded.
                    setAdCloseVis(true);
                    logoView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            setVisibility(View.VISIBLE);
        } else {
            // reset repeats the hide and the message clearing, and it also empties the container
            // and clears adPanelShown.
            setVisibility(View.GONE);
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            reset();
        }
    }
}
