/*
 * Shows a short ad panel above a video before playback continues, then hands control back to the
 * player when the ad ends. loadAndShow picks one of three sources, in this order: an in-house app
 * promotion (shown through showAd), a third-party ad from AdManager, or nothing (dismiss). A
 * network ad is shown in one of three layouts: a looping picture view, a playable video view, or a
 * static image. Image and promotion ads end when a tick countdown runs out; video ads end on their
 * own callbacks. Every ending path goes through dismiss, which clears timers, messages and child
 * views and notifies the PlaybackListener. adShowing stops a second loadAndShow from starting
 * while one ad is in progress.
 */
package com.melnodex.oldboy.ad.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.CustomToast;
import com.melnodex.base.utils.KwTimer;
import com.melnodex.oldboy.device.dlna.errors.NetworkUtils;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.advert.AppMarketHelper;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.mgr.AccountManager;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.data.type.ListType;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.download.DownloadManager2;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.view.VideoPlayActivity;
import com.melnodex.oldboy.utils.CommonUtils;
import com.melnodex.oldboy.utils.UmengInitializer;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频页顶部的广告区域的view。包括广告展示，点击按钮，“跳过广告”等关闭广告的按钮。不包括全屏的开屏广告。
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings({"FieldCanBeLocal", "unused"})
public class VideoAdView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = VideoAdView.class.getSimpleName();
    // Message codes for the handler. Its handleMessage ignores every message, so anything queued
    // here is only cleared later by removeCallbacksAndMessages in dismiss and release.
    private static final int MSG_AD_TIMEOUT = 1001;
    private static final int MSG_AD_SHOW = 1003;
    private static final int MSG_AD_RETRY = 1004;

    // Ad unit of the last network-ad request. The video progress callback reads it to look up the
    // configured maximum duration.
    public AdUnitName adUnit = AdUnitName.NULL;
    private NativeAdContainer nativeAdContainer;
    private RelativeLayout adVideoContainer;
    private RelativeLayout loopStreamContainer;
    private RelativeLayout titleLayout = null;
    private TextView adTagTv, clickFullTv;
    private TextView itemTitleTv = null, clockTv = null;
    // TextView that timerCallback writes the countdown into. It is clockTv for image and promotion
    // ads, and countdownTv when a video ad runs the tick countdown.
    private TextView activeCountdownTv = null;
    private ImageView closeIv = null;
    // Delay passed to countdownTimer.start when a countdown begins.
    private long countdownDelay = 1000;
    // Ticks left in the current countdown. It keeps its value across pauseAd and resumeAd, so a
    // resumed countdown continues from where it stopped.
    private int remainingSeconds = 0;
    private ImageView adImg, emptyIv;
    private FrameLayout adContainer;
    private RelativeLayout mainLayout;
    private TextView adTitleTv, videoAdTitleTv;
    private TextView clickSeeMoreTv;
    private TextView countdownTv;
    // Network ad from the latest loadAndShow, or null when a promotion was shown or no ad was
    // returned. showTitle reads it to decide whether the title bar may reappear.
    private AdBean currentAd;
    private ToggleScreenSizeListener toggleListener;
    private PlaybackListener playbackListener;
    // Chooses the promotion target that clicks lead to. NORMAL_AD has no click case in onClick.
    private VideoAdType adType = VideoAdType.NORMAL_AD;
    private ImageView adLogoIv;
    private ImageView videoAdLogoIv;
    // Allows one market jump per loadAndShow. jumpToAppMarket clears it and loadAndShow sets it
    // again, so repeated taps do not open the market twice.
    private boolean canPromote = true;
    // Set to false once the user taps a download or see-more control. dismiss resets it to true
    // before passing it to the PlaybackListener.
    private boolean autoDismiss = true;
    // True from the start of loadAndShow until any dismissal path. While it is true, further
    // loadAndShow calls return at once.
    private boolean adShowing = false;
    // Set by hideTitle and cleared by showTitle. The image-ad layout reads it to decide whether
    // the title bar is shown.
    private boolean fullScreen = false;
    private boolean adPlayed = false;
    // Drives the image and promotion countdown through timerCallback. Created once in initViews.
    private KwTimer countdownTimer;
    // Handler declared as an anonymous subclass. It only holds delayed messages that dismiss and
    // release later drop.
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 消息只用于排队，这里不做处理
        }
    };

    private int insertDelay = 0;
    private int adCount = 0;

    // Cached from AdManager at each loadAndShow. When true, adImg and emptyIv are left out of the
    // views registered as ad click targets.
    private boolean hideAdMark = false;

    // Delegates to the two-argument constructor with no attributes, so both paths inflate and bind
    // views the same way.
    public VideoAdView(Context context) {
        this(context, null);
    }

    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates video_ad_view with this view as the parent, so the findViewById calls in
        // initViews resolve inside the inflated layout.
        inflater.inflate(R.layout.video_ad_view, this);
        initViews(context, attrs);
    }

    // Binds all child views and routes the clickable ones to onClick. It must run before any other
    // method, because every later method uses these fields without null checks (apart from
    // countdownTimer and the containers in dismiss and release).
    private void initViews(Context context, AttributeSet attrs) {
        mainLayout = findViewById(R.id.main_layout);
        titleLayout = findViewById(R.id.title_layout);
        titleLayout.setOnClickListener(this);
        adImg = findViewById(R.id.gdt_ad_img);
        adImg.setOnClickListener(this);
        itemTitleTv = findViewById(R.id.item_title_tv);

        clockTv = findViewById(R.id.clock_tv);
        closeIv = findViewById(R.id.ry_close_ad);
        adTagTv = findViewById(R.id.ad_tv);
        adLogoIv = findViewById(R.id.ad_logo_iv);
        videoAdLogoIv = findViewById(R.id.iv_ad_video_logo);

        emptyIv = findViewById(R.id.iv_empty);
        emptyIv.setOnClickListener(this);
        closeIv.setOnClickListener(this);

        clickFullTv = findViewById(R.id.click_ad_tv_full);

        adContainer = findViewById(R.id.fl_ad);

        clickFullTv.setOnClickListener(this);
        adTitleTv = findViewById(R.id.tv_ad_title);

        nativeAdContainer = findViewById(R.id.ad_layout);
        adVideoContainer = findViewById(R.id.fl_ad_container);
        loopStreamContainer = findViewById(R.id.rl_loop_stream_pic);
        videoAdTitleTv = findViewById(R.id.tv_video_ad_title);
        clickSeeMoreTv = findViewById(R.id.click_see_more);
        clickSeeMoreTv.setOnClickListener(this);
        countdownTv = findViewById(R.id.tv_video_ad_countdown);
        findViewById(R.id.iv_close_ad).setOnClickListener(this);
        // The timer calls timerCallback on each tick; startCountdown sets the number of ticks.
        countdownTimer = new KwTimer(timerCallback);

        // 默认使用normal层
        activeCountdownTv = clockTv;
    }

    // Opens the app-market page for the promoted app named by adType, or falls back to a download
    // dialog. For each promotion type it picks a package, market URL, download URL, name and
    // analytics event. Any other type clears the event and returns without acting. The toast is
    // shown and canPromote is cleared before that check.
    private void jumpToAppMarket() {
        // Stops a second market jump until loadAndShow sets canPromote again.
        if (!canPromote) {
            return;
        }
        CustomToast.show("即将跳转应用市场");
        canPromote = false;
        String packagname = "";
        String url = "";
        String downloadUrl = "";
        String name = "多太极";
        String event = "EVENT_PROMOTE_TAIJI_DOWN";
        // Each promotion case sends its analytics event before any market attempt, so the event is
        // recorded even if the market cannot be opened.
        switch (adType) {
            case KID_AD:
                url = AdManager.getInstance().getKidMarketUrl();
                packagname = "com.melnodex.child.story";
                name = "儿歌多多";
                event = "event_promote_down";
                downloadUrl = AdManager.getInstance().getKidDownloadUrl();
                AnalyticsManager.Ins_Analytics.sendEvent(event, name);
                break;
            case CARTOON_AD:
                url = AdManager.getInstance().getCartoonMarketUrl();
                packagname = "com.melnodex.duoduocartoon";
                name = "多多动画屋";
                event = "event_promote_down";
                downloadUrl = AdManager.getInstance().getCartoonDownloadUrl();
                AnalyticsManager.Ins_Analytics.sendEvent(event, name);
                break;
            case OLDBOY_AD:
                url = AdManager.getInstance().getOldboyMarketUrl();
                packagname = "com.melnodex.oldboy";
                event = "EVENT_PROMOTE_OLDBOY_DOWN";
                name = "广场舞多多";
                downloadUrl = AdManager.getInstance().getOldboyDownloadUrl();
                AnalyticsManager.Ins_Analytics.sendEvent(event, name);
                break;
            case OPERA_AD:
                url = AdManager.getInstance().getOperaMarketUrl();
                packagname = "com.melnodex.opera";
                event = "EVENT_PROMOTE_OPERA_DOWN";
                name = "戏曲多多";
                downloadUrl = AdManager.getInstance().getOperaDownloadUrl();
                AnalyticsManager.Ins_Analytics.sendEvent(event, name);
                break;
            case DJ_AD:
                url = AdManager.getInstance().getDjMarketUrl();
                packagname = "com.shoujiduoduo.dj";
                event = "event_promote_dj_down";
                name = "DJ多多";
                downloadUrl = AdManager.getInstance().getDjDownloadUrl();
                AnalyticsManager.Ins_Analytics.sendEvent(event, name);
                break;
            // The TAIJI case keeps the default name and event set above; only the package and URLs
            // are filled in here.
            case TAIJI_AD:
                url = AdManager.getInstance().getTaijiMarketUrl();
                packagname = "com.melnodex.taiji";
                AnalyticsManager.Ins_Analytics.sendEvent(event, name);
                downloadUrl = AdManager.getInstance().getTaijiDownloadUrl();
                break;
            // Clearing event here makes the isEmpty check below return before any market or dialog
            // call.
            default:
                downloadUrl = "";
                event = "";
                name = "";
                packagname = "";
                break;
        }
        if (TextUtils.isEmpty(event)) {
            return;
        }
        // For three of the promotion types a disabled-market setting skips the market entirely and
        // goes straight to the download dialog. The other types always try the market first.
        if ((!AdManager.getInstance().isOperaMarketEnabled() && adType == VideoAdType.OPERA_AD) ||
                (!AdManager.getInstance().isOldboyMarketEnabled() && adType == VideoAdType.OLDBOY_AD) ||
                (!AdManager.getInstance().isTaijiMarketEnabled() && adType == VideoAdType.TAIJI_AD)) {
            // 应用市场不可用
            AppMarketHelper.showDownloadDialog(VideoPlayActivity.Instance, downloadUrl, packagname, name, event);
            return;
        }
        // A successful market open records the package through UmengInitializer.updateChannel. A
        // failed open falls back to the same download dialog used when the market is disabled.
        boolean success = AppMarketHelper.openMarketDetail(packagname, url, event);
        if (success) {
            UmengInitializer.updateChannel(packagname);
        }

        if (!success) {
            AppMarketHelper.showDownloadDialog(VideoPlayActivity.Instance, downloadUrl, packagname, name, event);
        }
    }

    // Shows and starts, or hides and stops, the frame animation of the ImageView with this id.
    // Nothing happens if the view is missing or its drawable is not an AnimationDrawable, so
    // callers can call it without checking.
    private void setLoadingAnim(int id, boolean show) {
        ImageView loadingIV = this.findViewById(id);
        // Checks the drawable type before the cast below, which would otherwise throw for a plain
        // image.
        if (loadingIV == null || !(loadingIV.getDrawable() instanceof AnimationDrawable)) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) (loadingIV.getDrawable());
        if (show) {
            loadingIV.setVisibility(View.VISIBLE);
            animationDrawable.start();
        } else {
            loadingIV.setVisibility(View.GONE);
            animationDrawable.stop();
        }
    }

    // Displays an in-house promotion: the current title, a promotion name and either a remote
    // image or a built-in icon chosen by adType. It then starts the tick countdown for duration
    // ticks. The panel stays invisible behind the loading animation until an image is ready.
    private void showAd(String imgUrl, String itemTitle, String adTitle, int duration) {
        this.setVisibility(View.VISIBLE);
        // Hides the panel first so a half-loaded image is not seen. The image callback or the
        // no-image branch shows it again.
        this.setAdPanelVis(false);
        setLoadingAnim(R.id.ad_loading_img, true);
        itemTitleTv.setText(itemTitle);
        clickFullTv.setText("点击下载");
        adLogoIv.setVisibility(View.GONE);
        adTagTv.setVisibility(View.VISIBLE);
        adTitleTv.setText(adTitle);

        // With no URL there is nothing to wait for, so the panel is shown and the loading
        // animation stopped right away.
        if (StringUtils.isEmpty(imgUrl)) {
            // 没有图片也要显示，没有图片资源在显示的时候就没有显示动画，因此不用处理。
            setAdPanelVis(true);
            setLoadingAnim(R.id.ad_loading_img, false);
            // Zero means no built-in icon. TAIJI_AD has no case here, so adImg keeps whatever
            // image it already had.
            int res = 0;
            switch (adType) {
                case KID_AD:
                    res = R.drawable.icon_kid_song;
                    break;
                case CARTOON_AD:
                    res = R.drawable.icon_kid_cartoon;
                    break;
                case OLDBOY_AD:
                    res = R.drawable.icon_oldboy;
                    break;
                case OPERA_AD:
                    res = R.drawable.icon_opera;
                    break;
                case DJ_AD:
                    res = R.drawable.icon_dj;
                    break;
            }
            if (res != 0) {
                adImg.setImageResource(res);
            }
        } else {
            // The panel is revealed only in onLoadingComplete. A failed load is just logged, so
            // the panel stays hidden, but the countdown below still runs and ends the ad.
            AvatarLoader.displayImage(imgUrl, adImg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String uri, View view, FailReason failReason) {
                    Logger.log(TAG, uri + " load failed: " + failReason);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    setLoadingAnim(R.id.ad_loading_img, false);
                    setAdPanelVis(true);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
        // Promotions always count down in clockTv, which undoes any switch to countdownTv made by
        // an earlier video ad.
        activeCountdownTv = clockTv;
        startCountdown(duration);
    }

    // Shrinks the button's width from 153 dp to 72 dp over 300 ms. Each animated integer is
    // divided by 153 to get a fraction of the full 153 dp width in pixels. For example, the final
    // value 72 gives 72/153 ≈ 0.47, so about 72 dp.
    private void animateWidth(final TextView button) {
        ValueAnimator widthAnimator = ValueAnimator.ofInt(153, 72);
        widthAnimator.setDuration(300);
        widthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Casts the boxed Integer from ofInt, then widens it to double so the division
                // below is not integer division.
                double curValue = (Integer) animation.getAnimatedValue();
                double percent = curValue * 1.0 / 153.0;
                if (button != null) {
                    // Converts the full width to pixels once per frame. Scaling it by the fraction
                    // keeps the result in pixels on any screen density.
                    double fullWidth = com.melnodex.common.util.DensityUtils2.dip2px(153.0F);
                    button.setWidth((int) (fullWidth * percent));
                }
            }
        });
        widthAnimator.start();
    }

    // Listener handed to AdManager when a network ad is requested, and also called directly by the
    // skip button. It tracks adShowing and dismisses on end or failure; click, countdown and
    // progress events are ignored.
    public AdEventListener adCallback = new AdEventListener() {

        @Override
        public void onAdPresent() {
            // Marks the ad as showing again once the network layer reports it on screen.
            adShowing = true;
        }

        @Override
        public void onAdClick() {

        }

        @Override
        public void onCountdown(long joinTime) {

        }

        @Override
        public void onProgressUpdate(long curTime, long totalTime) {

        }

        // Dismissed and failed ads take the same exit, so playback resumes either way.
        @Override
        public void onAdDismissed() {
            adShowing = false;
            dismiss();
        }

        @Override
        public void onAdFailed(String s) {
            adShowing = false;
            dismiss();
        }
    };

    // Runs on each countdown tick. It first decrements remainingSeconds, then shows the new value,
    // or dismisses once it passes zero.
    private KwTimer.TimerListener timerCallback = new KwTimer.TimerListener() {
        @Override
        public void onTimer() {
            remainingSeconds--;

            // The test is for -1 rather than 0, so a value of zero is still shown. With duration
            // 3, ticks one to three show 2, 1 and 0, and the fourth tick dismisses.
            if (remainingSeconds == -1) {
                adShowing = false;
                dismiss();
            } else {
                activeCountdownTv.setText(String.format(Locale.getDefault(), "广告倒计时%d秒", remainingSeconds));
            }
        }
    };

    // Starts a countdown of duration ticks. It sets timerRunning so resumeAd knows a countdown was
    // active, and stores duration as the starting value that timerCallback decrements.
    private void startCountdown(int duration) {
        timerRunning = true;
        this.remainingSeconds = duration;
        countdownTimer.start(countdownDelay);
    }

    // Tears the view down without notifying the PlaybackListener, unlike dismiss. It also calls
    // dismiss on a looping picture child before removing it and clears pendingView. It resets the
    // same flags as dismiss except autoDismiss.
    public void release() {
        this.setVisibility(GONE);
        adShowing = false;
        adPlayed = false;
        // Clearing timerRunning stops a later resumeAd from restarting the countdown after
        // teardown.
        if (countdownTimer != null) {
            timerRunning = false;
            countdownTimer.stop();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        // The looping picture view is always added as the only child, so index 0 is the one to
        // stop.
        if (loopStreamContainer != null) {
            View vImage = loopStreamContainer.getChildAt(0);
            if (vImage instanceof LoopStreamPicAdView) {
                ((LoopStreamPicAdView) vImage).dismiss();
            }
            loopStreamContainer.removeAllViews();
        }
        if (pendingView != null) {
            pendingView = null;
        }
    }

    // True while an ad is in progress, from loadAndShow until a dismissal path clears it.
    public boolean isAdShowing() {
        return adShowing;
    }

    // Common exit for every ad type and every end path. It hides the view, stops the countdown,
    // tells the PlaybackListener to continue, drops queued messages and removes the ad child
    // views. Calling it again only repeats the same resets and calls.
    public void dismiss() {
        this.setVisibility(GONE);
        adShowing = false;
        adPlayed = false;
        // autoDismiss is reset before the listener call below, so onPlaybackChanged always
        // receives true from this method.
        autoDismiss = true;
        if (countdownTimer != null) {
            timerRunning = false;
            countdownTimer.stop();
        }
        // onStart runs before onPlaybackChanged. Both run on every dismissal, including when no ad
        // was ever shown, such as when video ads are disabled.
        if (playbackListener != null) {
            playbackListener.onStart();
            playbackListener.onPlaybackChanged(autoDismiss);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        if (loopStreamContainer != null) {
            loopStreamContainer.removeAllViews();
        }
    }

    // Stops the countdown only while the view is visible, and pauses the timer of a looping
    // picture child. remainingSeconds is kept for resumeAd.
    public void pauseAd() {
        if (countdownTimer != null && this.getVisibility() == View.VISIBLE) {
            countdownTimer.stop();
        }
        if (loopStreamContainer != null) {
            View vImage = loopStreamContainer.getChildAt(0);
            if (vImage instanceof LoopStreamPicAdView) {
                ((LoopStreamPicAdView) vImage).pauseTimer();
            }
        }
    }

    // Restarts a paused countdown from the kept remainingSeconds, with a fixed delay of 1000.
    public void resumeAd() {
        // timerRunning is false after dismiss or release, so an ad that already ended is not
        // restarted by a later resume.
        if (countdownTimer != null &&
                this.getVisibility() == View.VISIBLE && timerRunning) {
            countdownTimer.start(1000L);
        }
        if (loopStreamContainer != null) {
            View vImage = loopStreamContainer.getChildAt(0);
            if (vImage instanceof LoopStreamPicAdView) {
                ((LoopStreamPicAdView) vImage).resumeTimer();
            }
        }
    }

    // Dispatches taps: close controls dismiss, the empty overlay toggles screen size, and the
    // download or see-more controls lead to the app market for promotion ads.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ry_close_ad:
                adShowing = false;
                dismiss();
                break;

            case R.id.iv_empty:
                if (toggleListener != null) {
                    toggleListener.onToggle();
                }
                break;

            // When the ad mark is hidden, taps on the image do nothing. Otherwise they fall
            // through and act like the download buttons. AdManager is asked live here, not through
            // the cached hideAdMark.
            case R.id.gdt_ad_img:
                if (AdManager.getInstance().isHideAdMark()) {
                    // 不能在图片上响应点击事件
                    return;
                }
            // fall through
            case R.id.click_ad_tv_full:
            case R.id.click_see_more:
                // Records that the user chose to act on the ad. This is set for every ad type,
                // even though only promotion types take any further action below.
                autoDismiss = false;
                switch (adType) {
                    case KID_AD:
                    case CARTOON_AD:
                    case OLDBOY_AD:
                    case OPERA_AD:
                    case DJ_AD:
                    case TAIJI_AD:
                        // If download confirmation is enabled, the market jump waits for the
                        // positive button. The dialog cannot be cancelled by an outside touch, and
                        // the negative button does nothing.
                        if (AdManager.getInstance().isDownloadConfirmEnabled()) {
                            // 下载前提示
                            new AlertDialog.Builder(VideoPlayActivity.Instance)
                                    .setTitle("温馨提示")
                                    .setMessage("确认要下载吗？")
                                    .setNegativeButton("暂不下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            jumpToAppMarket();
                                        }
                                    }).show().
                                    setCanceledOnTouchOutside(false);
                        } else {
                            jumpToAppMarket();
                        }
                        break;
                }
                break;
            // Routes through adCallback, so skipping clears adShowing and dismisses like any other
            // ad end.
            case R.id.tv_skip:
                if (adCallback != null) {
                    adCallback.onAdDismissed();
                }
                break;
            case R.id.iv_close_ad:
                adShowing = false;
                dismiss();
                break;
        }
    }

    // Entry point for each playback. It tells the listener playback is held, then tries the
    // promotions that match the content and ends at the first one shown. Otherwise it asks
    // AdManager for a network ad and lays it out by pattern type: looping pictures, a playable
    // video view, or a static image with a countdown. With no ad it dismisses at once, which lets
    // playback continue.
    public void loadAndShow(Activity activity, CommonBean bean, AdUnitName adUnit, PlaybackListener callback) {
        // Only one ad at a time: a call made while adShowing is true is ignored, and its listener
        // is not stored.
        if (adShowing) {
            return;
        }
        // Stored before any early return, so dismiss can always reach the caller's listener.
        playbackListener = callback;

        canPromote = true;
        autoDismiss = true;
        adShowing = true;

        // The countdown is 3 ticks when DownloadManager2 reports bean.mRid as completed and 5
        // ticks otherwise. Promotions and the image layout both use this value.
        int duration = DownloadManager2.getInstance().isCompleted(bean.mRid) ? 3 : 5;
        String title = PlayerManager.getInstance().getCurrentTitle();
        // Reports playback as held before any checks, so even the disabled path below ends with
        // dismiss notifying the listener.
        if (playbackListener != null) {
            playbackListener.onPlaybackChanged(false);
        }

        // With video ads switched off, nothing is shown and dismiss hands playback straight back.
        if (!AdManager.getInstance().isVideoAdEnabled()) {
            this.dismiss();
            return;
        }

        // Cached once per load. The click lists built below use this value, while onClick asks
        // AdManager again.
        hideAdMark = AdManager.getInstance().isHideAdMark();
        // For two specific mPid values, app promotions are tried in a fixed order. Each needs its
        // promotion switch on and the target package not installed. The first match is shown and
        // the method returns, so the network ad is skipped.
        if (bean.mPid == 80000069) {
            if (AdManager.getInstance().isKidPromoteEnabled() && !CommonUtils.isPackageInstalled("com.melnodex.child.story")) {
                adType = VideoAdType.KID_AD;
                showAd(AdManager.getInstance().getKidAdImage(), title, "儿歌多多", duration);
                AnalyticsManager.Ins_Analytics.sendEvent("event_promote_app", "儿歌多多");
                return;
            }
            if (AdManager.getInstance().isCartoonPromoteEnabled() && !CommonUtils.isPackageInstalled("com.melnodex.duoduocartoon")) {
                adType = VideoAdType.CARTOON_AD;
                showAd(AdManager.getInstance().getCartoonAdImage(), title, "多多动画屋", duration);
                AnalyticsManager.Ins_Analytics.sendEvent("event_promote_app", "多多动画屋");
                return;
            }
        } else if (bean.mPid == 80000214) {
            if (AdManager.getInstance().isDjPromoteEnabled() && !CommonUtils.isPackageInstalled("com.shoujiduoduo.dj")) {
                adType = VideoAdType.DJ_AD;
                showAd(AdManager.getInstance().getDjAdImage(), title, "DJ多多", duration);
                AnalyticsManager.Ins_Analytics.sendEvent("event_promote_app", "DJ多多");
                return;
            }
        }

        // The list type, together with an account-level hide flag, picks one more possible
        // promotion. This step is reached only when no mPid promotion was shown.
        if (bean.mListType == ListType.Music && !AccountManager.isMusicPromoteHidden()) {
            if (AdManager.getInstance().isOperaPromoteEnabled() && !CommonUtils.isPackageInstalled("com.melnodex.opera")) {
                adType = VideoAdType.OPERA_AD;
                showAd(AdManager.getInstance().getOperaAdImage(), title, "戏曲多多", duration);
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_PROMOTE_OPERA_DISPLAY", "戏曲多多");
                return;
            }
        } else if (bean.mListType == ListType.Dance && !AccountManager.isDancePromoteHidden()) {
            if (AdManager.getInstance().isOldboyPromoteEnabled() && !CommonUtils.isPackageInstalled("com.melnodex.oldboy")) {
                adType = VideoAdType.OLDBOY_AD;
                showAd(AdManager.getInstance().getOperaAdImage(), title, "广场舞多多", duration);
                AnalyticsManager.Ins_Analytics.sendEvent("EVENT_PROMOTE_OLDBOY_DISPLAY", "广场舞多多");
                return;
            }
        }
        // Remembered for the video progress callback, which reads it for the duration cap.
        this.adUnit = adUnit;
        // An insert ad is requested only once DataManager's play count reaches the configured
        // minimum. Below that, currentAd stays null and the method ends in dismiss.
        if (adUnit == AdUnitName.VIDEO_INSERT_AD) {
            currentAd = null;
            // 判断本次播放广告是否限制了次数
            if (DataManager.getPlayCount() >= AdManager.getInstance().getInsertAdMinPlayCount()) {
                insertDelay = AdManager.getInstance().getInsertAdDelay();
                currentAd = AdManager.getInstance().getInsertAd(activity, adCallback);
            }
        } else {
            // Every other unit asks for a regular video ad for this bean, without a play-count
            // check.
            insertDelay = AdManager.getInstance().getVideoAdDelay();
            currentAd = AdManager.getInstance().getVideoAd(bean, activity, adCallback);
        }

        // The network-ad path resets adType to NORMAL_AD, so the download buttons no longer start
        // a market jump. The promotion tag is hidden in favour of a platform logo.
        if (currentAd != null) {
            adType = VideoAdType.NORMAL_AD;
            setVisibility(VISIBLE);
            setAdPanelVis(false);
            itemTitleTv.setText(title);
            adTagTv.setVisibility(View.GONE);
            adLogoIv.setVisibility(View.VISIBLE);
            // Chooses the logo for both the image and the video layout from the platform code. An
            // unmatched code leaves whatever logo was set before.
            if ("bd".equals(currentAd.getPlatform())) {
                adLogoIv.setImageResource(R.drawable.baidu_logo);
                videoAdLogoIv.setImageResource(R.drawable.baidu_logo);
            } else if ("tx".equals(currentAd.getPlatform())) {
                adLogoIv.setImageResource(R.drawable.gdt_ad_logo);
                videoAdLogoIv.setImageResource(R.drawable.gdt_ad_logo);
            } else if ("tt".equals(currentAd.getPlatform())) {
                adLogoIv.setImageResource(R.drawable.toutiao_ad_logo_1);
                videoAdLogoIv.setImageResource(R.drawable.toutiao_ad_logo_1);
            } else if ("ks".equals(currentAd.getPlatform())) {
                adLogoIv.setImageResource(R.drawable.ks_ad_logo);
                videoAdLogoIv.setImageResource(R.drawable.ks_ad_logo);
            }
            // 轮播的图片广告
            if (currentAd.getPatternType() == 1008) {
                adLogoIv.setVisibility(GONE);
                // Looping picture ads run in their own child view. The panel is revealed only on
                // its onAdPresent, and its dismissal goes through this view's dismiss.
                LoopStreamPicAdView vLoopStream = new LoopStreamPicAdView(activity, adUnit);
                vLoopStream.show(new AdEventListener() {
                    @Override
                    public void onAdPresent() {
                        setAdPanelVis(true);
                        setLoadingAnim(R.id.ad_loading_img, false);
                    }

                    @Override
                    public void onAdDismissed() {
                        dismiss();
                    }

                    @Override
                    public void onAdFailed(String s) {

                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onCountdown(long joinTime) {

                    }

                    @Override
                    public void onProgressUpdate(long curTime, long totalTime) {

                    }
                });
                // The container is cleared before adding, so it holds only this view, as pauseAd,
                // resumeAd and release expect at index 0.
                loopStreamContainer.setVisibility(VISIBLE);
                loopStreamContainer.removeAllViews();
                loopStreamContainer.addView(vLoopStream);
                return;
            } else {
                adLogoIv.setVisibility(VISIBLE);
            }
            // Everything from here down applies to non-looping ads. The title is set for both the
            // video and the image layout.
            adTitleTv.setText(currentAd.getTitle());
            View view = currentAd.getVideoView();
            // The video layout is used only for pattern types 5 or 15 that provide a video view,
            // and only on Wi-Fi or when the weak-network strategy is not "tiepian_video". In every
            // other case the ad falls back to the static image layout.
            if ((currentAd.getPatternType() == 5 || currentAd.getPatternType() == 15) && view != null
                    && (NetworkUtils.isWifi(getContext()) || !"tiepian_video".equals(AdManager.getInstance().getWeakNetworkStrategy()))) {
                // 有视频布局，展示视频布局广告
                countdownTv.setVisibility(GONE);
                setLoadingAnim(R.id.ad_loading_img, false);
                // A video view that already has a parent is not added again. Only the delayed
                // message, button text and listener setup below are repeated for it.
                if (view.getParent() == null) {
                    if (currentAd.getPatternType() == 5 || currentAd.getPatternType() == 15) {
                        // Full-screen video ads are pinned to the top with no margin and sized
                        // from DeviceInfo, using HEIGHT as the width and WIDTH as the height.
                        if (AdManager.getInstance().isFullScreenVideoAd(adUnit)) {
                            videoAdTitleTv.setText("即将播放：" + title);
                            RelativeLayout.LayoutParams param = (LayoutParams) adVideoContainer.getLayoutParams();
                            param.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            param.width = DeviceInfo.HEIGHT;
                            param.height = DeviceInfo.WIDTH;
                            param.topMargin = 0;
                            adVideoContainer.setLayoutParams(param);
                        } else {
                            videoAdTitleTv.setText(currentAd.getTitle());
                            // Inline video ads sit below the title bar in a 480 by 270 dp box, a
                            // 16:9 frame, with a 5 dp top margin.
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) adVideoContainer.getLayoutParams();
                            param.addRule(ALIGN_PARENT_TOP, 0);
                            param.addRule(BELOW, titleLayout.getId());
                            param.width = com.melnodex.common.util.DensityUtils2.dip2px(getContext(), 480);
                            param.height = com.melnodex.common.util.DensityUtils2.dip2px(getContext(), 270);
                            param.topMargin = com.melnodex.common.util.DensityUtils2.dip2px(getContext(), 5);
                            adVideoContainer.setLayoutParams(param);
                        }
                        if ((adUnit == AdUnitName.LONG_VIDEO_START_AD) && !NetworkUtils.isWifi(getContext()) && "tiepian_video".equals(AdManager.getInstance().getWeakNetworkStrategy())) {
                            activeCountdownTv = countdownTv;
                            activeCountdownTv.setVisibility(VISIBLE);
                            startCountdown(duration);
                        }
                        adVideoContainer.setVisibility(VISIBLE);
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                        // The see-more button is always a click target. The video view itself and
                        // the emptyIv overlay are visible and clickable only on Wi-Fi. emptyIv is
                        // registered only when the ad mark is not hidden.
                        List<View> clickViews = new ArrayList<View>();
                        clickViews.add(clickSeeMoreTv);
                        if (!NetworkUtils.isWifi(getContext())) {
                            emptyIv.setVisibility(GONE);
                        } else {
                            emptyIv.setVisibility(VISIBLE);
                            clickViews.add(view);
                        }
                        if (!hideAdMark) {
                            clickViews.add(emptyIv);
                        }
                        // Click targets are registered on this whole view for video ads, unlike
                        // the image layout, which uses the native container for "tx" ads.
                        currentAd.registerView(this, clickViews);
                        AnalyticsManager.Ins_Analytics.sendEvent("stream_video_play_event", "展示视频");
                    }

                    // Queued only so that dismiss or release can drop it. handleMessage takes no
                    // action on it.
                    handler.sendEmptyMessageDelayed(MSG_AD_TIMEOUT, 1000);
                    String text = "查看详情";
                    if (currentAd.isAppAd()) {
                        text = "立即下载";
                    } else {
                        text = "查看详情";
                    }
                    clickSeeMoreTv.setText(text);
                    setAdPanelVis(false);
                    // The video ad's own listener replaces the tick countdown once progress
                    // arrives. End and failure both dismiss, and progress updates the
                    // remaining-time label.
                    currentAd.setAdListener(new AdEventListener() {

                        @Override
                        public void onAdPresent() {
                            setLoadingAnim(R.id.ad_loading_img, false);
                        }

                        @Override
                        public void onAdDismissed() {
                            setLoadingAnim(R.id.ad_loading_img, false);
                            AnalyticsManager.Ins_Analytics.sendEvent("stream_video_play_event", "播放结束");
                            dismiss();
                        }

                        @Override
                        public void onAdFailed(String s) {
                            setLoadingAnim(R.id.ad_loading_img, false);
                            dismiss();
                        }

                        @Override
                        public void onAdClick() {

                        }

                        @Override
                        public void onCountdown(long joinTime) {

                        }

                        @Override
                        public void onProgressUpdate(long curTime, long totalTime) {
                            // The first progress report stops the tick timer, so from then on the
                            // remaining time shown comes from the player's position.
                            if (countdownTimer != null) {
                                countdownTimer.stop();
                            }
                            countdownTv.setVisibility(VISIBLE);
                            // A positive maximum from AdManager caps playback time in seconds;
                            // zero or less shows the full remaining time.
                            int adTotalTime = AdManager.getInstance().getVideoAdMaxDuration(VideoAdView.this.adUnit);
                            if (adTotalTime > 0) {
                                // 只播放配置的时长，超过后结束广告
                                int transTime = (int) (totalTime / 1000);
                                // Both times are truncated to whole seconds, so 12.9 s counts as
                                // 12.
                                int transCurTime = (int) (curTime / 1000);
                                // A video longer than the cap shows the time left until the cap.
                                // Example: total 30000 ms, cap 15 and current 12000 ms give 30 >
                                // 15 and 12 <= 15, so "15 - 12 = 3" seconds are shown. At current
                                // 16000 ms, 16 > 15 ends the ad.
                                if (transTime > adTotalTime && transCurTime <= adTotalTime) {
                                    countdownTv.setText(String.format("广告剩余%d秒", adTotalTime - transCurTime));
                                } else if (transCurTime > adTotalTime) {
                                    AnalyticsManager.Ins_Analytics.sendEvent("stream_video_play_event", "播放结束");
                                    dismiss();
                                } else {
                                    // Here the video is no longer than the cap, so the label shows
                                    // the real remaining time. Example: total 10000 ms at current
                                    // 4000 ms shows 6 seconds.
                                    countdownTv.setText(String.format("广告剩余%d秒", (totalTime - curTime) / 1000));
                                }
                            } else {
                                countdownTv.setText(String.format("广告剩余%d秒", (totalTime - curTime) / 1000));
                            }
                        }
                    });
                }
            } else {
                // Static image layout: the loading animation runs until the image loads, and the
                // button text depends on whether the ad is an app ad.
                setLoadingAnim(R.id.ad_loading_img, true);
                String text = "查看详情";
                if (currentAd.isAppAd()) {
                    text = "点击下载";
                } else {
                    text = "查看详情";
                }
                clickFullTv.setText(text);
                // The image is a click target only when the ad mark is not hidden; the download
                // button always is. "tx" ads register against the native container, and all others
                // against this view.
                if (currentAd != null) {
                    List<View> clicks = new ArrayList<>();
                    if (!hideAdMark) {
                        clicks.add(adImg);
                    }
                    clicks.add(clickFullTv);
                    if (currentAd.getPlatform().equals("tx")) {
                        currentAd.registerView(this.nativeAdContainer, clicks);
                    } else {
                        currentAd.registerView(this, clicks);
                    }
                }
                // Follows the last showTitle or hideTitle call, so an image ad shown in full
                // screen does not bring the title bar back.
                if (fullScreen) {
                    titleLayout.setVisibility(GONE);
                } else {
                    titleLayout.setVisibility(VISIBLE);
                }
                adVideoContainer.setVisibility(GONE);
                loopStreamContainer.setVisibility(GONE);
                // The panel is revealed only when the image finishes loading. A failed load leaves
                // it hidden, but the countdown below still ends the ad.
                AvatarLoader.displayImage(currentAd.getImageUrl(), adImg, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        setLoadingAnim(R.id.ad_loading_img, false);
                        setAdPanelVis(true);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

                // Image ads count down in clockTv, which resets any switch to countdownTv left by
                // an earlier video ad.
                activeCountdownTv = clockTv;
                startCountdown(duration);
            }
        } else {
            // No network ad was returned, so playback is handed back at once through dismiss.
            this.dismiss();
        }
    }

    // Set by startCountdown and cleared by dismiss and release. resumeAd restarts the timer only
    // while it is true.
    private boolean timerRunning = false;

    // Only ever cleared, by release.
    private View pendingView;

    // Uses INVISIBLE rather than GONE, so the panel keeps its space in the layout while hidden and
    // showing it later does not move the views around it.
    public void setAdPanelVis(final boolean vis) {
        if (vis) {
            nativeAdContainer.setVisibility(VISIBLE);
        } else {
            nativeAdContainer.setVisibility(INVISIBLE);
        }
    }

    /**
     * 横屏和竖屏之间的切换
     */
    public interface ToggleScreenSizeListener {
        /**
         * Called when the emptyIv overlay is tapped.
         */
        void onToggle();
    }

    /**
     * 视频开始播放和暂停的监听
     */
    public interface PlaybackListener {
        /**
         * Called by dismiss before onPlaybackChanged, each time an ad ends.
         */
        void onStart();

        /**
         * Receives false when loadAndShow starts. From dismiss it receives autoDismiss, which
         * dismiss has just reset to true.
         */
        void onPlaybackChanged(boolean start);
    }

    // NORMAL_AD marks a network ad; each of the other values names one app promotion, which
    // selects the icon, URLs and analytics event.
    enum VideoAdType {NORMAL_AD, KID_AD, CARTOON_AD, OLDBOY_AD, OPERA_AD, TAIJI_AD, DJ_AD}

    // The listener is kept until replaced; passing null turns off the emptyIv toggle action.
    public void setToggleScreenSizeListener(ToggleScreenSizeListener listener) {
        this.toggleListener = listener;
    }

    // Leaves full-screen mode. The title bar returns only when a network ad is current, so it
    // stays hidden after a promotion.
    public void showTitle() {
        fullScreen = false;
        // currentAd is null after a promotion or a failed request, so in that case the title is
        // not shown.
        if (currentAd != null) {
            titleLayout.setVisibility(VISIBLE);
        }
    }

    // Enters full-screen mode: it hides the title at once and zeroes mainLayout's padding. The
    // later image layout reads fullScreen to keep the title hidden.
    public void hideTitle() {
        fullScreen = true;
        titleLayout.setVisibility(GONE);
        // showTitle does not restore this padding.
        mainLayout.setPadding(0, 0, 0, 0);
    }
}
