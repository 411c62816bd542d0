/*
 * Shows a pre-roll ad panel over a portrait video player and removes it again, either as a
 * promotion for another app or as a third-party native ad fetched from AdManager. showAd checks
 * the promotion rules first, then picks a display path by the ad's pattern type: a rotating
 * picture view, a platform video view, a Tencent media view, or a loaded image. Video ads are
 * bound later by a MSG_SHOW_AD message, which also starts the skip and countdown timers. The
 * KwTimer tick listeners update the clock and skip button and close the panel when the countdown
 * runs out. closeAd and reset undo the shared state: timers, pending handler work, child views and
 * the skip button's look. The set*Screen methods store screenState, which showAd and the handler
 * read, so calling one before showAd decides which buttons the ad starts with.
 */
package com.melnodex.oldboy.ad.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.advert.AppMarketHelper;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.bean.TencentAdData;
import com.melnodex.oldboy.ad.callback.AdCallback;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.ad.callback.AdLoadListener;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.type.ListType;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.dialog.VipRecommendDialog;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.mine.VipActivity;
import com.melnodex.oldboy.ui.widget.jumpingbeans.JumpingBeans;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.UmengInitializer;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 竖屏的广告界面
 */
public class PortraitVideoAdView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = PortraitVideoAdView.class.getSimpleName();
    private static final int MSG_PREPARE_AD = 1001;
    /**
     * Assigned in showAd only when a third-party ad is requested. The handler and the progress
     * listener read it to look up the skip-after limit for this unit.
     */
    public AdUnitName adUnitName = AdUnitName.NULL;
    private View loadingView;
    private TextView clockTv = null;
    private TextView skipTv;
    private TextView seeMoreCenterTv;
    private ImageView closeAdView = null;

    /**
     * Period handed to adTimer.start in startCountdown. resumeTimers passes a literal 1000 instead
     * of this field.
     */
    private long countdownInterval = 1000; // 显示广告的秒间隔
    /**
     * Remaining countdown value. It drops by one per tick and the panel closes when it reaches -1.
     * For example, a start of 5 shows 4, 3, 2, 1, 0 and the sixth tick closes.
     */
    private int countdownSeconds = 0;
    /**
     * Read once from AdManager in initViews. It is the number of skip-timer ticks that show the
     * VIP text before the button turns into 跳过. At zero or below, the handler hides the skip
     * button and shows the close icon.
     */
    private int skipSeconds;
    /**
     * Set by the handler to the video length, capped by the unit's skip-after limit. The skip tick
     * compares against it.
     */
    private int adDuration;        // 广告时长
    /**
     * Counts skip-timer ticks. closeAd and reset set it back to 0.
     */
    private int skipElapsed;    // 广告播放时间
    private NativeAdContainer nativeAdContainer;
    private MediaView mediaView;
    private ImageView adImageView;
    private FrameLayout adFrame;
    private TextView seeMoreTv;
    private View backFinishView;
    private ImageView adLogoView;
    private TextView adTitleTv;
    private View adLabelView;
    private RelativeLayout loopStreamLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout adPanelLayout;
    private View fullScreenView;
    private TextView itemTitleTv;

    private View pendingView;
    private ImageView adEmptyView;

    /**
     * Which ad is on screen. Promotion kinds drive the download flow in onClick and
     * jumpToPromoteApp, while NORMAL_AD marks a third-party ad.
     */
    private VideoAdType adType = VideoAdType.NORMAL_AD;
    /**
     * One-shot guard so that one showAd leads to at most one market jump. showAd sets it again.
     */
    private boolean promoteArmed = true;
    /**
     * Cleared by a detail click. closeAd and showAd set it back to true.
     */
    private boolean autoClosable = true;

    private JumpingBeans loadingAnimator;

    /**
     * Countdown timer built in the constructor around countdownTickListener.
     */
    private KwTimer adTimer;
    /**
     * True from the start of showAd until closeAd or reset. While it is set, repeated showAd calls
     * return at once.
     */
    private boolean adShowing = false;
    /**
     * Set to 0 by setFullScreen, 3 by setHalfScreen and 1 by setSmallScreen. showAd and the bind
     * paths only test for 3.
     */
    private int screenState;
    private boolean pendingStart = false;

    /**
     * Kept after a pattern-1008 ad is shown so that pause, resume and screen-size changes reach
     * it.
     */
    private LoopStreamPicAdView loopStreamAdView;
    private ToggleScreenSizeListener toggleListener;
    private AdLoadListener adPresenter;
    /**
     * Current third-party ad, replaced on each showAd that gets past the promotion checks.
     */
    private AdBean adData;
    private static final int MSG_SHOW_AD = 1002;
    /**
     * Runs MSG_SHOW_AD and the delayed image-bind runnable. closeAd and reset clear both with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_AD) {
                // A hidden loading view means loading already ended, for example through a failure
                // or dismissal callback. In that case the late message does nothing.
                if (loadingView.getVisibility() == View.GONE) {
                    return;
                }
                setLoadingVisible(R.id.loading_tv, false);
                if (adData == null) {
                    return;
                }
                // tt and ks supply their own video view, which is put into adFrame. A tx pattern-2
                // ad plays in the layout's mediaView instead.
                if ("tt".equals(adData.getPlatform()) || "ks".equals(adData.getPlatform())) {
                    View adView = adData.getVideoView();
                    adFrame.setVisibility(VISIBLE);
                    adFrame.removeAllViews();
                    adFrame.addView(adView);
                }
                adEmptyView.setVisibility(VISIBLE);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(seeMoreTv);
                clickableViews.add(seeMoreCenterTv);
                boolean isStrictMode = AdManager.getInstance().isStrictMode();
                // In strict mode the empty overlay is left out, so only the two detail buttons
                // count as ad clicks.
                if (!isStrictMode) {
                    clickableViews.add(adEmptyView);
                }
                adData.registerView(nativeAdContainer, clickableViews);
                AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_ad_event", "展示视频");
                // Example: a limit of 15 with a 30 s video gives 15, and with a 10 s video gives
                // 10. A limit of 0 or less uses the full 30.
                int skipAfter = AdManager.getInstance().getSkipAfterSeconds(adUnitName);
                int totalSeconds = (int) adData.getVideoDuration();
                if (skipAfter <= 0) {
                    adDuration = totalSeconds;
                } else {
                    adDuration = (totalSeconds <= skipAfter) ? totalSeconds : skipAfter;
                }
                clockTv.setText(String.format("%d秒", adDuration));
                // The VIP skip countdown runs only outside strict mode with a positive
                // skipSeconds. Otherwise the plain close icon is offered from the start.
                if (!isStrictMode && skipSeconds > 0) {
                    startSkipTimer();
                    skipTv.setVisibility(VISIBLE);
                    closeAdView.setVisibility(GONE);
                } else {
                    skipTv.setVisibility(GONE);
                    closeAdView.setVisibility(VISIBLE);
                }

                // Only tx and ks start the local countdown that ends in closeAd. For tt the clock
                // keeps the text set above unless an ad listener changes it.
                if ("tx".equals(adData.getPlatform()) || "ks".equals(adData.getPlatform())) {
                    startCountdown(adDuration);
                }
            }
        }
    };
    /**
     * Marks that the skip button was turned into 跳过 early because skipSeconds already reached
     * adDuration. closeAd and reset clear it.
     */
    private boolean skipReady = false;
    private boolean timerRunning = false;
    private KwTimer skipTimer;
    /**
     * Ticks once per second. Example with skipSeconds 5 and adDuration 15: ticks one to five show
     * 会员免广告5 down to 会员免广告1, and the sixth tick turns the button into 跳过 and stops. With
     * adDuration 3 the first tick sets 跳过 through the first block, and the text check then stops
     * the timer.
     */
    private KwTimer.TickListener skipTickListener = new KwTimer.TickListener() {
        @Override
        public void onTick() {
            // A hidden skip button means skip is not in use, so the tick changes nothing.
            if (skipTv.getVisibility() == View.GONE) {
                return;
            }
            if (skipSeconds >= adDuration && !skipReady) {
                skipTv.setText("跳过");
                animateSkipButton(skipTv);
                skipTv.setTextColor(getResources().getColor(R.color.white));
                skipTv.setBackgroundResource(R.drawable.video_ad_skip_bg);
                skipTv.setOnClickListener(PortraitVideoAdView.this);
                skipReady = true;
            }
            // The button text doubles as the state. Once it reads 跳过, any further tick only stops
            // the timer.
            if (!"跳过".equals(skipTv.getText().toString())) {
                if (skipElapsed < skipSeconds) {
                    skipTv.setText(String.format(Locale.getDefault(), "会员免广告%d", skipSeconds - skipElapsed));
                } else {
                    skipTv.setText("跳过");
                    animateSkipButton(skipTv);
                    skipTv.setTextColor(getResources().getColor(R.color.white));
                    skipTv.setBackgroundResource(R.drawable.video_ad_skip_bg);
                    skipTv.setOnClickListener(PortraitVideoAdView.this);
                    skipTimer.stop();
                }
                // Incremented after the text is set, so the first tick shows the full skipSeconds.
                skipElapsed++;
            } else {
                skipTimer.stop();
            }
        }
    };

    /**
     * Counts the countdown down and closes the panel one tick after 0 has been shown.
     */
    private KwTimer.TickListener countdownTickListener = new KwTimer.TickListener() {
        @Override
        public void onTick() {
            countdownSeconds--;
            if (countdownSeconds == -1) {
                closeAd();
            } else {
                clockTv.setText(String.format(Locale.getDefault(), "广告%d秒", countdownSeconds));
            }
        }
    };
    /**
     * Told about visibility changes. showAd replaces it on each accepted call.
     */
    private AdCallback adCallback = null;

    public PortraitVideoAdView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view and creates the countdown timer before the views are
     * bound.
     */
    public PortraitVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.protrait_video_ad_view, this);
        adTimer = new KwTimer(countdownTickListener);
        initViews(context, attrs);
    }

    /**
     * Binds the views and routes their clicks to onClick. skipSeconds is read only here, so later
     * AdManager changes are not seen by this instance.
     */
    private void initViews(final Context context, AttributeSet attrs) {

        nativeAdContainer = findViewById(R.id.main_layout);
        nativeAdContainer.setOnClickListener(this);
        adImageView = findViewById(R.id.gdt_ad_img);
        mediaView = findViewById(R.id.item_video);
        adImageView.setOnClickListener(this);
        clockTv = findViewById(R.id.clock_tv);
        skipTv = findViewById(R.id.tv_skip);
        skipTv.setOnClickListener(this);
        seeMoreCenterTv = findViewById(R.id.click_see_more_center);
        seeMoreCenterTv.setOnClickListener(this);
        closeAdView =  findViewById(R.id.ry_close_ad);
        closeAdView.setOnClickListener(this);
        adLogoView = findViewById(R.id.ad_logo_iv);
        adTitleTv = findViewById(R.id.tv_ad_title);
        adFrame = findViewById(R.id.fl_ad);
        adEmptyView = findViewById(R.id.iv_empty);
        adEmptyView.setOnClickListener(this);
        adLabelView = findViewById(R.id.tv_ad);

        loopStreamLayout = findViewById(R.id.rl_loop_stream_pic);
        adPanelLayout = findViewById(R.id.rl_ad_view);
        titleLayout = findViewById(R.id.title_layout);
        itemTitleTv = findViewById(R.id.item_title_tv);

        loadingView = findViewById(R.id.rl_loading);
        loadingView.setOnClickListener(this);
        seeMoreTv = findViewById(R.id.click_see_more);
        seeMoreTv.setOnClickListener(this);
        fullScreenView = findViewById(R.id.iv_full);
        fullScreenView.setOnClickListener(this);
        backFinishView = findViewById(R.id.btn_back_finish);
        backFinishView.setOnClickListener(this);

        skipSeconds = AdManager.getInstance().getSkipSeconds();
    }

    /**
     * Sends the user to the market page or a download dialog for the promoted app. It disarms
     * promoteArmed before the switch, so even a NORMAL_AD call uses up the shot. NORMAL_AD falls
     * to the default case, which empties eventKey and returns.
     */
    private void jumpToPromoteApp() {
        if (!promoteArmed) {
            return;
        }
        CustomToast.show("即将跳转应用市场");
        promoteArmed = false;
        String uri = "";
        String downloadUrl = "";
        // These starting values are what the TAIJI_AD case uses, since that case does not reassign
        // them.
        String eventKey = "EVENT_PROMOTE_TAIJI_DOWN";
        String appName = "多太极";
        String packageName = "";
        switch (adType) {
            case KID_AD:
                uri = AdManager.getInstance().getKidMarketUrl();
                downloadUrl = AdManager.getInstance().getKidDownloadUrl();
                appName = "儿歌多多";
                eventKey = "event_promote_down";
                AnalyticsManager.Ins_Analytics.sendEvent(eventKey, appName);
                packageName = "com.melnodex.child.story";
                break;
            case CARTOON_AD:
                uri = AdManager.getInstance().getCartoonMarketUrl();
                downloadUrl = AdManager.getInstance().getCartoonDownloadUrl();
                appName = "多多动画屋";
                eventKey = "event_promote_down";
                AnalyticsManager.Ins_Analytics.sendEvent(eventKey, appName);
                packageName = "com.melnodex.duoduocartoon";
                break;
            case OPERA_AD:
                uri = AdManager.getInstance().getOperaMarketUrl();
                downloadUrl = AdManager.getInstance().getOperaDownloadUrl();
                appName = "戏曲多多";
                eventKey = "EVENT_PROMOTE_OPERA_DOWN";
                AnalyticsManager.Ins_Analytics.sendEvent(eventKey, appName);
                packageName = "com.melnodex.opera";
                break;
            case OLDBOY_AD:
                uri = AdManager.getInstance().getOldboyMarketUrl();
                downloadUrl = AdManager.getInstance().getOldboyDownloadUrl();
                appName = "广场舞多多";
                eventKey = "EVENT_PROMOTE_OLDBOY_DOWN";
                AnalyticsManager.Ins_Analytics.sendEvent(eventKey, appName);
                packageName = "com.melnodex.oldboy";
                break;
            case TAIJI_AD:
                uri = AdManager.getInstance().getTaijiMarketUrl();
                downloadUrl = AdManager.getInstance().getTaijiDownloadUrl();
                AnalyticsManager.Ins_Analytics.sendEvent(eventKey, appName);
                packageName = "com.melnodex.taiji";
                break;
            case DJ_AD:
                uri = AdManager.getInstance().getDjMarketUrl();
                downloadUrl = AdManager.getInstance().getDjDownloadUrl();
                appName = "DJ多多";
                eventKey = "event_promote_dj_down";
                AnalyticsManager.Ins_Analytics.sendEvent(eventKey, appName);
                packageName = "com.shoujiduoduo.dj";
                break;
            default:
                eventKey = "";
                appName = "";
                break;
        }

        if (TextUtils.isEmpty(eventKey)) {
            return;
        }
        // When the market switch is off for the opera, oldboy or taiji promotion, the download
        // dialog is shown instead of the market.
        if ((!AdManager.getInstance().isOperaMarketEnabled() && adType == VideoAdType.OPERA_AD)
                || (!AdManager.getInstance().isOldboyMarketEnabled() && adType == VideoAdType.OLDBOY_AD)
                || (!AdManager.getInstance().isTaijiMarketEnabled() && adType == VideoAdType.TAIJI_AD)
        ) {
            AppMarketHelper.showDownloadDialog(PortraitVideoPlayActivity.Instance, downloadUrl, packageName, appName,
                    eventKey);
            return;
        }

        // The channel is updated only after the market page opens. If it fails to open, the same
        // download dialog is the fallback.
        boolean openMarketOk = AppMarketHelper.openMarketDetail(packageName, uri, eventKey);
        if (openMarketOk) {
            UmengInitializer.updateChannel(packageName);
        }
        if (!openMarketOk) {
            AppMarketHelper.showDownloadDialog(PortraitVideoPlayActivity.Instance, downloadUrl, packageName, appName,
                    eventKey);
        }
    }

    /**
     * Does nothing unless tvId resolves to a TextView in this view. Showing starts a repeating
     * bounce over the whole text, and hiding stops the last animator built.
     */
    private void setLoadingVisible(int tvId, boolean visible) {
        TextView tv = findViewById(tvId);
        if (tv != null) {
            if (visible) {
                loadingView.setVisibility(VISIBLE);
                loadingAnimator = JumpingBeans.with(tv)
                        .setRange(0, tv.getText().length())
                        .setRepeat(true)
                        .setInterval(1000)
                        .build();
            } else {
                loadingView.setVisibility(GONE);
                if (loadingAnimator != null) {
                    loadingAnimator.stop();
                }
            }
        }
    }

    /**
     * Shows a promotion with the panel invisible while loading. Without an image URL, an icon
     * picked by adType is shown at once. With one, the panel appears only when the load completes,
     * and a failed load just logs and leaves the loading view up.
     */
    private void showPromoteAd(String imgUrl, String playName, String newTxt, int duration) {
        setVisibility(View.VISIBLE);
        adLabelView.setVisibility(VISIBLE);
        setAdPanelVis(false);
        setLoadingVisible(R.id.loading_tv, true);
        adLogoView.setVisibility(GONE);
        adTitleTv.setText(newTxt);
        if (StringUtils.isEmpty(imgUrl)) {
            setAdPanelVis(true);
            setLoadingVisible(R.id.loading_tv, false);
            switch (adType) {
                case KID_AD:
                    adImageView.setImageResource(R.drawable.icon_kid_song);
                    break;
                case CARTOON_AD:
                    adImageView.setImageResource(R.drawable.icon_kid_cartoon);
                    break;
                case OPERA_AD:
                    adImageView.setImageResource(R.drawable.icon_opera);
                    break;
                case OLDBOY_AD:
                    adImageView.setImageResource(R.drawable.icon_oldboy);
                    break;
                case DJ_AD:
                    adImageView.setImageResource(R.drawable.icon_dj);
                    break;
            }
        } else {
            AvatarLoader.displayImage(imgUrl, adImageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    Logger.e(TAG, imageUri + " load failed: " + failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setLoadingVisible(R.id.loading_tv, false);
                    setAdPanelVis(true);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
        // The countdown starts at once, whether or not the image has arrived.
        startCountdown(duration);
    }

    /**
     * Shrinks the skip button from 70dp to 50dp wide over 300 ms. The width is dpToPx(70) ×
     * value/70, so an animated value of 60 gives a ratio of about 0.857, which is 60dp in pixels.
     */
    private void animateSkipButton(final TextView skipButton) {
        ValueAnimator animator = ValueAnimator.ofInt(70, 50);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int maxWidth = (Integer) animation.getAnimatedValue();
                double ratio = maxWidth * 1.0 / 70;
                if (skipButton != null) {
                    skipButton.setWidth((int) (DensityUtils2.dpToPx(70) * ratio));
                }
            }
        });
        animator.start();
    }


    /**
     * Creates the skip timer on first use and reuses it afterwards.
     */
    private void startSkipTimer() {
        if (skipTimer == null) {
            skipTimer = new KwTimer(skipTickListener);
        }
        skipTimer.start(1000);
    }

    /**
     * timerRunning lets resumeTimers tell whether a countdown needs restarting.
     */
    private void startCountdown(int duration) {
        timerRunning = true;
        this.countdownSeconds = duration;
        adTimer.start(countdownInterval);
    }


    /**
     * Hides and tears down like closeAd, with these differences: it does not notify adCallback or
     * reset autoClosable, it dismisses a LoopStreamPicAdView child before removing it, and it
     * clears pendingView.
     */
    public void reset() {
        setVisibility(GONE);
        adShowing = false;
        skipReady = false;

        if (adTimer != null) {
            adTimer.stop();
            timerRunning = false;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (adFrame != null) {
            adFrame.removeAllViews();
        }
        if (loopStreamLayout != null) {
            View child = loopStreamLayout.getChildAt(0);
            if (child instanceof LoopStreamPicAdView) {
                ((LoopStreamPicAdView) child).dismiss();
            }
            loopStreamLayout.removeAllViews();
        }
        if (pendingView != null) {
            pendingView = null;
        }
        if (skipTimer != null) {
            skipTimer.stop();
        }
        skipElapsed = 0;
        if (skipTv != null) {
            skipTv.setText("");
            skipTv.setWidth(DensityUtils2.dpToPx(100));
            skipTv.setTextColor(getResources().getColor(R.color.mask70whitebg));
            skipTv.setBackgroundResource(R.drawable.video_ad_skip_bg_gray);
        }
        // A Tencent pattern-2 video is paused rather than left playing behind the hidden panel.
        if (adData != null && "tx".equals(adData.getPlatform())
                && adData.getPatternType() == 2) {
            if (adData instanceof TencentAdData) {
                ((TencentAdData) adData).pauseAd();
            }
        }
    }

    public boolean isAdShowing() {
        return adShowing;
    }

    /**
     * Only logged-in users see the VIP dialog. It attaches to the app's current activity and does
     * nothing if there is none.
     */
    public void showTipDialog() {
        if (!DataManager.isLoggedIn()) {
            return;
        }
        Activity curActivity = App.getApp().getCurrentActivity();
        if (curActivity != null) {
            VipRecommendDialog dlg = new VipRecommendDialog(curActivity);
            dlg.show();
        }
    }

    /**
     * Ends the ad and restores defaults. Because autoClosable is set to true just above, both
     * callback calls below pass false.
     */
    public void closeAd() {
        setVisibility(GONE);
        adShowing = false;
        skipReady = false;
        autoClosable = true;
        if (adTimer != null) {
            adTimer.stop();
            timerRunning = false;
        }
        if (adCallback != null) {
            adCallback.onAdVisibilityChanged(false);
            adCallback.onAdVisibilityChanged(!autoClosable);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (adFrame != null) {
            adFrame.removeAllViews();
        }
        if (loopStreamLayout != null) {
            loopStreamLayout.removeAllViews();
        }
        if (skipTimer != null) {
            skipTimer.stop();
        }
        skipElapsed = 0;
        if (skipTv != null) {
            skipTv.setText("");
            skipTv.setWidth(DensityUtils2.dpToPx(100));
            skipTv.setTextColor(getResources().getColor(R.color.mask70whitebg));
            skipTv.setBackgroundResource(R.drawable.video_ad_skip_bg_gray);
        }
        if (adData != null && "tx".equals(adData.getPlatform())
                && adData.getPatternType() == 2) {
            if (adData instanceof TencentAdData) {
                ((TencentAdData) adData).pauseAd();
            }
        }
    }

    /**
     * Stops the ad timers only while the panel is visible. timerRunning is kept so that
     * resumeTimers knows whether to restart the countdown.
     */
    public void pauseTimers() {
        if (adTimer != null && getVisibility() == VISIBLE) {
            adTimer.stop();
        }
        if (loopStreamAdView != null) {
            loopStreamAdView.pauseTimer();
        }
        if (skipTimer != null && getVisibility() == VISIBLE) {
            skipTimer.stop();
        }
    }

    /**
     * Restarts the countdown only if it was running when paused. If the skip timer had already
     * stopped at 跳过, its next tick sees that text and stops it again.
     */
    public void resumeTimers() {
        if (adTimer != null && getVisibility() == VISIBLE && timerRunning) {
            adTimer.start(1000);
        }
        if (loopStreamAdView != null) {
            loopStreamAdView.resumeTimer();
        }
        if (skipTimer != null && getVisibility() == VISIBLE) {
            skipTimer.start(1000);
        }
        if (adData != null && "tx".equals(adData.getPlatform())
                && adData.getPatternType() == 2) {
            if (adData instanceof TencentAdData) {
                ((TencentAdData) adData).resumeAd();
            }
        }
    }

    /**
     * Chooses and starts one ad for this item. A second call while one is showing is ignored. The
     * callback hears true before the ads-enabled check, so disabled ads produce a true and then
     * the false calls from closeAd.
     */
    public void showAd(final Activity activity, CommonBean bean, AdUnitName adUnitName, AdCallback callback) {
        if (isAdShowing()) {
            return;
        }
        adCallback = callback;
        promoteArmed = true;
        autoClosable = true;
        adShowing = true;
        // Items that have finished downloading get 3 countdown seconds and others get 5. Only the
        // promotion and image paths use this value.
        int duration = DownloadManager2.getInstance().isCompleted(bean.mRid) ? 3 : 5;
        String playName = PlayerManager.getInstance().getCurrentName();
        if (adCallback != null) {
            adCallback.onAdVisibilityChanged(true);
        }
        if (!AdManager.getInstance().isAdEnabled()) {
            closeAd();
            return;
        }
        boolean isStrictMode = AdManager.getInstance().isStrictMode();
        itemTitleTv.setText("即将播放：" + playName);
        adEmptyView.setVisibility(GONE);
        seeMoreTv.setText("查看详情");
        seeMoreCenterTv.setText("点击查看详情");
        skipTv.setVisibility(GONE);
        // In half-screen state the bottom detail button is hidden and the back button shown. The
        // centre detail button appears there only in strict mode.
        if (screenState == 3) {
            if (isStrictMode) {
                seeMoreCenterTv.setVisibility(VISIBLE);
            }
            seeMoreTv.setVisibility(GONE);
            backFinishView.setVisibility(VISIBLE);
        } else {
            seeMoreCenterTv.setVisibility(GONE);
            seeMoreTv.setVisibility(VISIBLE);
            backFinishView.setVisibility(GONE);
        }
        // The promotions are tried in a fixed order: the playlist-id checks first, then the
        // list-type checks. Each applies only when its switch is on and the target package is not
        // installed. A matching promotion returns before any third-party ad is requested.
        if (bean.mPid == 80000069) {
            if (AdManager.getInstance().isKidAdEnabled() && !CommonUtils.isPackageInstalled("com.melnodex.child.story")) {
                adType = VideoAdType.KID_AD;
                showPromoteAd(AdManager.getInstance().getKidAdImage(), playName, "儿歌多多", duration);
                AnalyticsManager.Ins_Analytics.sendEvent("event_promote_app", "儿歌多多");
                return;
            } else if (AdManager.getInstance().isCartoonAdEnabled() && !CommonUtils.isPackageInstalled("com.melnodex.duoduocartoon")) {
                adType = VideoAdType.CARTOON_AD;
                showPromoteAd(AdManager.getInstance().getCartoonAdImage(), playName, "多多动画屋", duration);
                AnalyticsManager.Ins_Analytics.sendEvent("event_promote_app", "多多动画屋");
                return;
            }
        } else if (bean.mPid == 80000214) {
            if (AdManager.getInstance().isDjAdEnabled() && !CommonUtils.isPackageInstalled("com.shoujiduoduo.dj")) {
                adType = VideoAdType.DJ_AD;
                showPromoteAd(AdManager.getInstance().getDjAdImage(), playName, "DJ多多", duration);
                AnalyticsManager.Ins_Analytics.sendEvent("event_promote_app", "DJ多多");
                return;
            }
        }
        // Reached when the id checks above did not return. Account settings can hide the music and
        // dance promotions.
        if (bean.mListType == ListType.Music) {
            if (!AccountManager.isMusicPromoteHidden()) {
                if (AdManager.getInstance().isOperaAdEnabled() && !CommonUtils.isPackageInstalled("com.melnodex.opera")) {
                    adType = VideoAdType.OPERA_AD;
                    showPromoteAd(AdManager.getInstance().getPromoteImage(), playName, "戏曲多多", duration);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_PROMOTE_OPERA_DISPLAY", "戏曲多多");
                    return;
                }
            }
        } else if (bean.mListType == ListType.Dance) {
            if (!AccountManager.isDancePromoteHidden()) {
                if (AdManager.getInstance().isOldboyAdEnabled() && !CommonUtils.isPackageInstalled("com.melnodex.oldboy")) {
                    adType = VideoAdType.OLDBOY_AD;
                    showPromoteAd(AdManager.getInstance().getPromoteImage(), playName, "广场舞多多", duration);
                    AnalyticsManager.Ins_Analytics.sendEvent("EVENT_PROMOTE_OLDBOY_DISPLAY", "广场舞多多");
                    return;
                }
            }
        }
        this.adUnitName = adUnitName;
        // Insert units load through the activity, and every other unit takes the prepared normal
        // ad. A null result closes the panel at once.
        if (adUnitName == AdUnitName.VIDEO_INSERT_AD) {
            adData = AdManager.getInstance().loadInsertAd(activity, null);
        } else {
            adData = AdManager.getInstance().getNormalAd();
        }

        if (adData == null) {
            closeAd();
            return;
        }
        PlayVideoLog.getInstance().setPlayAd(1);
        adType = VideoAdType.NORMAL_AD;
        setVisibility(VISIBLE);
        adLabelView.setVisibility(GONE);
        adLogoView.setVisibility(VISIBLE);
        // Picks the platform logo. Any other platform keeps whatever image the logo view already
        // had.
        if ("bd".equals(adData.getPlatform())) {
            adLogoView.setImageResource(R.drawable.baidu_logo);
        } else if ("tx".equals(adData.getPlatform())) {
            adLogoView.setImageResource(R.drawable.gdt_ad_logo);
        } else if ("tt".equals(adData.getPlatform())) {
            adLogoView.setImageResource(R.drawable.toutiao_ad_logo_1);
        } else if ("ks".equals(adData.getPlatform())) {
            adLogoView.setImageResource(R.drawable.ks_ad_logo);
        }
        seeMoreTv.setText(adData.isAppAd() ? "立即下载" : "查看详情");
        seeMoreCenterTv.setText(adData.isAppAd() ? "点击下载应用" : "点击查看详情");

        loopStreamLayout.setVisibility(GONE);

        // 轮播图片广告
        if (adData.getPatternType() == 1008) {
            closeAdView.setVisibility(GONE);
            adTitleTv.setVisibility(GONE);
            clockTv.setVisibility(GONE);
            seeMoreTv.setVisibility(GONE);
            seeMoreCenterTv.setVisibility(GONE);
            backFinishView.setVisibility(GONE);
            adLogoView.setVisibility(GONE);

            loopStreamAdView = new LoopStreamPicAdView(activity, adUnitName);
            loopStreamAdView.setScreenState(screenState == 3);
            loopStreamAdView.show(new AdEventListener() {
                @Override
                public void onCountdown(long milliseconds) {

                }

                @Override
                public void onProgressUpdate(long current, long total) {

                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onAdDismissed() {
                    closeAd();
                }

                @Override
                public void onAdFailed(String msg) {

                }

                @Override
                public void onAdPresent() {
                    setLoadingVisible(R.id.loading_tv, false);
                }
            });

            loopStreamLayout.setVisibility(VISIBLE);
            loopStreamLayout.removeAllViews();
            loopStreamLayout.addView(loopStreamAdView);

            return;
        }

        final int finalDuration = duration;
        closeAdView.setVisibility(VISIBLE);
        adTitleTv.setVisibility(VISIBLE);
        clockTv.setVisibility(VISIBLE);
        adTitleTv.setText(adData.getTitle());
        View adView = adData.getVideoView();
        // The listener is attached only when the video view has no parent yet. Only pattern 5
        // posts MSG_SHOW_AD, so a pattern-15 view is not inserted here, and its loading view stays
        // until a dismissal or failure callback.
        if ((adData.getPatternType() == 5 || adData.getPatternType() == 15)
                && adView != null) {
            setLoadingVisible(R.id.loading_tv, true);
            if (adView.getParent() == null) {
                if (adData.getPatternType() == 5) {
                    if (screenState == 3) {
                        // In half-screen state the bind waits 500 ms. In other states it runs on
                        // the next handler turn.
                        handler.sendEmptyMessageDelayed(MSG_SHOW_AD, 500);
                    } else {
                        handler.sendEmptyMessage(MSG_SHOW_AD);
                    }
                }
                adData.setAdListener(new AdEventListener() {
                    @Override
                    public void onCountdown(long milliseconds) {

                    }

                    // Example with a limit of 15: total 30000 and current 4000 show 11秒, and
                    // current 16000 closes the panel. With total 10000 the limit does not apply,
                    // so current 4000 shows 6秒.
                    @Override
                    public void onProgressUpdate(long current, long total) {
                        clockTv.setVisibility(VISIBLE);
                        int skipAfter = AdManager.getInstance().getSkipAfterSeconds(PortraitVideoAdView.this.adUnitName);
                        if (skipAfter > 0) {
                            int totalSeconds = (int) (total / 1000);
                            int currentSeconds = (int) (current / 1000);
                            if (totalSeconds > skipAfter && currentSeconds <= skipAfter) {
                                clockTv.setText(String.format("%d秒", skipAfter - currentSeconds));
                                return;
                            } else if (currentSeconds > skipAfter) {
                                AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_ad_event", "播放结束");
                                closeAd();
                                return;
                            }
                        }
                        clockTv.setText(String.format("%d秒", (total - current) / 1000));
                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onAdDismissed() {
                        setLoadingVisible(R.id.loading_tv, false);
                        AnalyticsManager.Ins_Analytics.sendEvent("portrait_video_ad_event", "播放结束");
                        closeAd();
                    }

                    @Override
                    public void onAdFailed(String s) {
                        setLoadingVisible(R.id.loading_tv, false);
                        closeAd();
                    }

                    @Override
                    public void onAdPresent() {

                    }
                });
            }
        } else if (adData.getPatternType() == 2 && adData.getPlatform().equals("tx")) {
            setLoadingVisible(R.id.loading_tv, true);
            if (screenState == 3) {
                handler.sendEmptyMessageDelayed(MSG_SHOW_AD, 500);
            } else {
                handler.sendEmptyMessage(MSG_SHOW_AD);
            }
            adData.setAdListener(new AdEventListener() {
                @Override
                public void onCountdown(long milliseconds) {

                }

                @Override
                public void onProgressUpdate(long current, long total) {

                }

                @Override
                public void onAdClick() {

                }

                @Override
                public void onAdDismissed() {
                    setLoadingVisible(R.id.loading_tv, false);
                    closeAd();
                }

                @Override
                public void onAdFailed(String s) {
                    setLoadingVisible(R.id.loading_tv, false);
                    closeAd();
                }

                @Override
                public void onAdPresent() {

                }
            });
            mediaView.setVisibility(VISIBLE);

        } else {
            setLoadingVisible(R.id.loading_tv, true);
            // For image ads, binding waits 500 ms on the handler, so a close or reset during that
            // wait removes it. The countdown starts after the image load is requested, even if the load
            // later fails.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A reset or close clears pending runnables but not adData, so this check only
                    // guards a null ad.
                    if (adData == null) {
                        return;
                    }
                    List<View> clickableViews = new ArrayList<>();
                    // Strict mode drops the image itself from the clickable views, leaving the two
                    // detail buttons.
                    if (!isStrictMode) {
                        clickableViews.add(adImageView);
                    }
                    clickableViews.add(seeMoreTv);
                    clickableViews.add(seeMoreCenterTv);
                    adData.registerView(nativeAdContainer, clickableViews);
                    mediaView.setVisibility(GONE);
                    adEmptyView.setVisibility(GONE);
                    AvatarLoader.displayImage(adData.getImageUrl(), adImageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            setLoadingVisible(R.id.loading_tv, false);
                            setAdPanelVis(true);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                    startCountdown(finalDuration);
                }
            }, 500);
        }
    }

    /**
     * Sets screenState 0, shows the title and gives the panel a fixed 480dp width with full
     * height. The detail button is shown unless the current ad is a pattern-1008 third-party ad.
     */
    public void setFullScreen() {
        screenState = 0;
        titleLayout.setVisibility(VISIBLE);
        fullScreenView.setVisibility(GONE);
        backFinishView.setVisibility(GONE);
        if (loopStreamAdView != null) {
            loopStreamAdView.setScreenState(false);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                DensityUtils2.dpToPx(480),
                -1);
        // If adData is null and adType is NORMAL_AD, the detail button keeps its previous
        // visibility.
        if ((adData != null && adData.getPatternType() != 1008)
                || adType != VideoAdType.NORMAL_AD) {
            seeMoreTv.setVisibility(VISIBLE);
        }
        seeMoreCenterTv.setVisibility(GONE);
        adPanelLayout.setLayoutParams(layoutParams);
    }

    /**
     * Sets screenState 3 and fills the parent. The back button is shown for every ad except
     * pattern-1008 ads, and the centre detail button only in strict mode.
     */
    public void setHalfScreen() {
        screenState = 3;
        titleLayout.setVisibility(GONE);
        seeMoreTv.setVisibility(GONE);
        if (loopStreamAdView != null) {
            loopStreamAdView.setScreenState(true);
        }
        if ((adData != null && adData.getPatternType() != 1008)
                || adType != VideoAdType.NORMAL_AD) {
            if (AdManager.getInstance().isStrictMode()) {
                seeMoreCenterTv.setVisibility(VISIBLE);
            }
            backFinishView.setVisibility(VISIBLE);
        } else {
            seeMoreCenterTv.setVisibility(GONE);
            backFinishView.setVisibility(GONE);
        }
        fullScreenView.setVisibility(VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -1,
                -1);
        adPanelLayout.setLayoutParams(layoutParams);
    }

    /**
     * Sets screenState 1, fills the parent and hides the title, back and full-screen controls.
     */
    public void setSmallScreen() {
        screenState = 1;
        titleLayout.setVisibility(GONE);
        backFinishView.setVisibility(GONE);
        fullScreenView.setVisibility(GONE);
        if ((adData != null && adData.getPatternType() != 1008)
                || adType != VideoAdType.NORMAL_AD) {
            seeMoreTv.setVisibility(VISIBLE);
        }
        if (loopStreamAdView != null) {
            loopStreamAdView.setScreenState(false);
        }
        seeMoreCenterTv.setVisibility(GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                -1,
                -1);
        adPanelLayout.setLayoutParams(layoutParams);
    }

    /**
     * Cases fall through on purpose. An image click outside strict mode acts as a detail click,
     * and a skip click that reads 跳过 acts as a close click. Clicks on the loading view or the
     * empty overlay match no case and do nothing here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gdt_ad_img:
                if (AdManager.getInstance().isStrictMode()) {
                    return;
                }
            case R.id.click_see_more_center:
            case R.id.click_see_more:
                // Promotion types start the download flow. A NORMAL_AD detail click only clears
                // autoClosable here.
                autoClosable = false;
                switch (adType) {
                    case TAIJI_AD:
                    case KID_AD:
                    case CARTOON_AD:
                    case OPERA_AD:
                    case OLDBOY_AD:
                    case DJ_AD:
                        // When confirmation is enabled, the jump waits for the positive button.
                        // Declining does nothing, and touching outside cannot dismiss the dialog.
                        if (AdManager.getInstance().isConfirmDownloadEnabled()) {
                            new AlertDialog.Builder(PortraitVideoPlayActivity.Instance).setTitle("温馨提示")
                                    .setMessage("确认要下载吗？")
                                    .setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            jumpToPromoteApp();
                                        }
                                    }).show().setCanceledOnTouchOutside(false);
                        } else {
                            jumpToPromoteApp();
                        }
                        break;
                }
                break;
            case R.id.tv_skip:
                // Before it turns into 跳过, the skip button opens the VIP page and leaves the ad
                // running.
                if (!"跳过".equals(skipTv.getText().toString())) {
                    AnalyticsManager.Ins_Analytics.sendEvent("ENTER_VIP_PAGE_FROM", "会员免广告提示");
                    VipActivity.start(getContext());
                    return;
                }
                // 显示“跳过”时按关闭广告处理
            case R.id.ry_close_ad:
                // A close shows the VIP dialog to logged-in users, then ends the ad.
                AnalyticsManager.Ins_Analytics.sendEvent("event_tiepian_ad_close_click");
                showTipDialog();
                closeAd();
                break;
            case R.id.btn_back_finish:
                if (PortraitVideoPlayActivity.Instance != null) {
                    PortraitVideoPlayActivity.Instance.finish();
                }
                break;
            case R.id.iv_full:
                if (toggleListener != null) {
                    toggleListener.onFullScreenClick();
                }
                break;
            case R.id.main_layout:
                if (toggleListener != null) {
                    toggleListener.onContainerClick();
                }
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE, so the hidden panel keeps its layout space while loading.
     */
    public void setAdPanelVis(boolean visible) {
        if (visible) {
            adPanelLayout.setVisibility(VISIBLE);
        } else {
            adPanelLayout.setVisibility(INVISIBLE);
        }
    }


    public void setToggleScreenSizeListener(ToggleScreenSizeListener listener) {
        toggleListener = listener;
    }

    /**
     * onFullScreenClick is fired by the full-screen icon and onContainerClick by the main
     * container.
     */
    public interface ToggleScreenSizeListener {
        void onFullScreenClick();

        void onContainerClick();
    }

    /**
     * NORMAL_AD marks a third-party ad. The other values are promotions handled by
     * jumpToPromoteApp.
     */
    enum VideoAdType {
        NORMAL_AD, KID_AD, CARTOON_AD, OLDBOY_AD, OPERA_AD, TAIJI_AD, DJ_AD
    }
}
