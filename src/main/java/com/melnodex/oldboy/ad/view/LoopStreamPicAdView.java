/*
 * Shows a full-area native ad that swaps in a new ad picture at fixed intervals under a one-tick
 * countdown, with a skip label and a back button. setAdName turns the ad unit into loop count,
 * interval and skip delay, and derives countdownSeconds and totalDuration from them. show starts a
 * KwTimer whose tick listener decrements the countdown. At each interval boundary the tick calls
 * showAd, which fetches an AdBean, fills texts and logos, animates the picture in and registers
 * clickable views. dismiss, reset and the skip click stop the timer; dismiss also notifies the
 * AdEventListener.
 */
package com.melnodex.oldboy.ad.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.KwTimer;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.base.log.AppLog;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 循环播放的图片广告视图
 */
public class LoopStreamPicAdView extends NativeAdContainer implements View.OnClickListener {

    private TextView countdownText;

    private TextView titleText;
    private ImageView picImage;
    private ImageView picImage2;
    private ImageView loadingImage;
    private TextView title2Text;
    private TextView content2Text;
    private TextView seeMoreText;
    private TextView seeMoreCenterText;
    private ImageView logoImage;
    private ImageView logoImage2;
    private TextView skipText;
    private View textAdView;
    private View backButton;

    /**
     * Defaults to 4, and intervalSeconds to 5, unless setAdName overrides them for one of its
     * three ad units.
     */
    private long loopCount = 4;// 循环播放图片广告的个数
    private int intervalSeconds = 5;// 循环播放图片广告的时间间隔
    /**
     * 1-based number of the ad slot the tick is on; a slot whose value passes loopCount is not
     * shown.
     */
    private int loopIndex = 0;
    /**
     * Number of ticks before the skip label becomes clickable; forced to 0 in ad-free mode.
     */
    private int skipSeconds;
    /**
     * Counts ticks for the skip delay; it stops advancing once the label reads "跳过" or while the
     * countdown label is hidden.
     */
    private int elapsedSeconds = 0;
    /**
     * Set only by the branch that offers skip at once, so that branch runs a single time.
     */
    private boolean skipEnabled = false;
    private AdUnitName adUnitName;
    private KwTimer timer;
    private AdEventListener listener;
    private AdBean adData;
    private long totalDuration;// 实际广告播出总时间
    private long countdownSeconds;// 剩余倒计时秒数
    /**
     * Read once in initViews from isClickLimited. It zeroes the skip delay and keeps the picture
     * and text views out of the clickable list.
     */
    private boolean isAdFree;

    private String tag = "LoopStreamPicAdView";

    /**
     * Only this constructor calls setAdName. A view built from XML keeps the default counts, a
     * null adUnitName and a countdownSeconds of 0.
     */
    public LoopStreamPicAdView(Context context, AdUnitName adName) {
        super(context);
        initViews(context);
        setAdName(adName);
    }

    public LoopStreamPicAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.loop_stream_pic_ad_view, this);

        countdownText = findViewById(R.id.tv_count_down);
        titleText = findViewById(R.id.tv_loop_ad_title);
        picImage = findViewById(R.id.iv_loop_ad_pic);
        textAdView = findViewById(R.id.rl_ad_view_tx);
        picImage2 = findViewById(R.id.iv_ad_pic_2);
        title2Text = findViewById(R.id.tv_title2);
        content2Text = findViewById(R.id.tv_content2);
        seeMoreText = findViewById(R.id.click_see_more);
        seeMoreCenterText = findViewById(R.id.click_see_more_center);
        loadingImage = findViewById(R.id.ad_loading_img_loop);
        logoImage = findViewById(R.id.ad_logo_iv);
        logoImage2 = findViewById(R.id.ad_logo2_iv);
        skipText = findViewById(R.id.tv_skip);

        backButton = findViewById(R.id.iv_back_loop);
        backButton.setOnClickListener(this);

        // Not re-read later, so changes to the click limit do not reach an existing view.
        isAdFree = AdManager.getInstance().isClickLimited();
    }

    /**
     * Each of the three handled units shows the picture layout. The portrait unit also hides the
     * top logo and the "see more" label.
     */
    private void setAdName(AdUnitName adName) {
        adUnitName = adName;
        // 播放几次、每次时间间隔、跳过时间
        switch (adUnitName) {
            case LONG_VIDEO_START_AD:
                loopCount = AdManager.getInstance().getStartAdLoopCount();
                intervalSeconds = AdManager.getInstance().getStartAdInterval();
                skipSeconds = AdManager.getInstance().getVideoAdSkipSeconds();
                setViewVisiable(true);
                break;
            case VIDEO_INSERT_AD: // 影片中插
                loopCount = AdManager.getInstance().getInsertAdLoopCount();
                intervalSeconds = AdManager.getInstance().getInsertAdInterval();
                skipSeconds = AdManager.getInstance().getVideoAdSkipSeconds();
                setViewVisiable(true);
                break;
            case PORTRAIT_VIDEO_START_AD:
                loopCount = AdManager.getInstance().getPortraitAdLoopCount();
                intervalSeconds = AdManager.getInstance().getPortraitAdInterval();
                skipSeconds = AdManager.getInstance().getPortraitAdSkipSeconds();
                setViewVisiable(true);
                logoImage.setVisibility(View.GONE);
                seeMoreText.setVisibility(GONE);
                break;
            default:
                break;
        }
        // A zero delay means the first tick shows a clickable "跳过", because elapsedSeconds 0 is
        // not below 0.
        if (isAdFree) {
            skipSeconds = 0;
        }
        // 计算实际广告播出总时间
        countdownSeconds = loopCount * intervalSeconds;
        totalDuration = loopCount * intervalSeconds;
    }

    /**
     * true selects the picture layout (countdown, title, skip, second logo); false selects the
     * text layout (textAdView and top logo).
     */
    private void setViewVisiable(boolean visiable) {
        if (visiable) {
            countdownText.setVisibility(VISIBLE);
            titleText.setVisibility(VISIBLE);
            seeMoreText.setVisibility(VISIBLE);
            skipText.setVisibility(VISIBLE);
            logoImage.setVisibility(GONE);
            logoImage2.setVisibility(VISIBLE);
            textAdView.setVisibility(GONE);
        } else {
            countdownText.setVisibility(GONE);
            titleText.setVisibility(GONE);
            seeMoreText.setVisibility(GONE);
            skipText.setVisibility(GONE);
            logoImage.setVisibility(VISIBLE);
            logoImage2.setVisibility(GONE);
            textAdView.setVisibility(VISIBLE);
        }
    }

    /**
     * The first ad is fetched by the timer's first tick, not here; onAdPresent fires right after
     * the timer starts.
     */
    public void show(AdEventListener listener) {
        this.listener = listener;
        setVisibility(View.VISIBLE);
        startCountdown();
        // Portrait ads show the centered prompt only in ad-free mode and otherwise leave it
        // unchanged; every other unit hides it.
        if (adUnitName == AdUnitName.PORTRAIT_VIDEO_START_AD) {
            if (isAdFree) {
                seeMoreCenterText.setVisibility(VISIBLE);
            }
        } else {
            seeMoreCenterText.setVisibility(GONE);
        }

        if (this.listener != null) {
            listener.onAdPresent();
        }
    }

    /**
     * Called by the tick on each interval boundary while loopIndex ≤ loopCount. It fills the
     * current slot with a fresh ad from AdManager.
     */
    private void showAd() {
        adData = AdManager.getInstance().getAd(adUnitName);
        // With no ad, the slot is not consumed and the view keeps its previous content.
        if (adData == null) {
            // 没有拿到广告,给一次播放机会
            if (loopIndex > 0) {
                // Undoing the increment makes the next boundary retry the same slot. Example: at
                // slot 2 with no ad, loopIndex goes back to 1, and 5 ticks later it becomes 2
                // again.
                loopIndex--;
            }
            // 倒计时已结束,关闭广告
            if (countdownSeconds < 0) {
                if (listener != null) {
                    listener.onAdDismissed();
                }
                dismiss();
            }
            return;
        }
        AppLog.d(tag, "-------getAd");
        // App-install ads get download wording; all other ads get "view details" wording.
        seeMoreText.setText(adData.isAppAd() ? "立即下载" : "查看详情");
        seeMoreCenterText.setText(adData.isAppAd() ? "点击下载应用" : "点击查看详情");

        titleText.setText(adData.getTitle());
        title2Text.setText(adData.getTitle());
        content2Text.setText(adData.getDescription());

        // The platform code picks the badge for both logo views. An unknown code leaves the
        // previous badge.
        if ("bd".equals(adData.getPlatform())) { // 百度
            logoImage.setImageResource(R.drawable.baidu_logo);
            logoImage2.setImageResource(R.drawable.baidu_logo);
        } else if ("tx".equals(adData.getPlatform())) {// 腾讯
            logoImage.setImageResource(R.drawable.gdt_ad_logo);
            logoImage2.setImageResource(R.drawable.gdt_ad_logo);
        } else if ("tt".equals(adData.getPlatform())) {// 头条
            logoImage.setImageResource(R.drawable.toutiao_ad_logo_1);
            logoImage2.setImageResource(R.drawable.toutiao_ad_logo_1);
        } else if ("ks".equals(adData.getPlatform())) {// 快手
            logoImage.setImageResource(R.drawable.ks_ad_logo);
            logoImage2.setImageResource(R.drawable.ks_ad_logo);
        }

        if (loopIndex < 0) return;
        View openView;
        final ImageView image;
        // The three configured units hide textAdView, so they animate and load into picImage. Only
        // the text layout uses picImage2 inside textAdView.
        if (textAdView.getVisibility() == View.VISIBLE) {
            image = picImage2;
            openView = textAdView;
            playRandomAnimation(openView);
        } else {
            image = picImage;
            openView = image;
            playRandomAnimation(openView);
        }

        // The loading image stays up until the picture finishes loading; failure and cancel
        // callbacks leave it showing.
        loadingImage.setVisibility(View.VISIBLE);

        setAdLogo(adData.getPlatform());
        AvatarLoader.displayIfValidWithListener(adData.getImageUrl(), image, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loadingImage.setVisibility(View.GONE);
                image.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // The two "see more" labels are always registered, so they stay clickable in ad-free mode,
        // while the picture and text block are registered only outside it.
        List<View> clickableList = new ArrayList<>();
        if (!isAdFree) {
            clickableList.add(image);
            clickableList.add(textAdView);
        }
        if (textAdView.getVisibility() == View.VISIBLE) {
            clickableList.add(image);
        }
        clickableList.add(seeMoreText);
        clickableList.add(seeMoreCenterText);
        adData.registerView(this, clickableList);
    }

    /**
     * Each tick first checks for a new ad slot, then updates the countdown and skip labels, then
     * decrements countdownSeconds. Example with 20 and an interval of 5: slots open at 20, 15, 10
     * and 5. At 0 loopIndex reaches 5, past loopCount 4, so nothing loads. At -1 the view is
     * dismissed.
     */
    private KwTimer.TickListener timerTask = new KwTimer.TickListener() {
        @Override
        public void onTick() {
            if (countdownSeconds % intervalSeconds == 0) { // 判断是否需要播图片广告
                loopIndex++;
                if (loopIndex <= loopCount) // 满足条件，并处于合法播放期
                {
                    showAd();
                }
            }

            // Dismiss happens on the tick after "0秒" is shown. Execution still falls through to
            // the decrement below.
            if (countdownSeconds == -1) { // 计数到底了
                dismiss();
            } else {// 还有计数
                // With the countdown hidden, only the countdown advances; the skip label and
                // elapsedSeconds are left alone.
                if (countdownText.getVisibility() == View.GONE) { // 倒计时标签不显示,只更新计数
                    countdownSeconds--;
                    return;
                }
                countdownText.setText(String.format(Locale.getDefault(), "%d秒", countdownSeconds));
                // When the skip delay is at least the whole ad duration, the clickable "跳过" is
                // offered on the first tick. skipEnabled keeps this branch from running again.
                if (skipSeconds >= totalDuration && !skipEnabled) { // 满足条件，最早出现跳过标签
                    skipText.setText("跳过");
                    animateWidth(skipText);
                    skipText.setTextColor(getResources().getColor(R.color.white));
                    skipText.setBackgroundResource(R.drawable.video_ad_skip_bg);
                    skipText.setOnClickListener(LoopStreamPicAdView.this);
                    skipEnabled = true;
                }
                // This matches the label text exactly, so once "跳过" is shown, later ticks only
                // decrement and never rewrite the label.
                if ("跳过".equals(skipText.getText().toString()))// 跳过标签显示
                {
                    countdownSeconds--;
                    return;
                }
                // Example with skipSeconds 3: ticks show "3秒跳过", "2秒跳过", "1秒跳过", then on the
                // fourth tick the white clickable "跳过".
                if (elapsedSeconds < skipSeconds) {// 处于倒计时跳过状态
                    skipText.setText(String.format(Locale.getDefault(), "%d秒跳过", skipSeconds - elapsedSeconds));
                } else {
                    skipText.setText("跳过");
                    animateWidth(skipText);
                    skipText.setTextColor(getResources().getColor(R.color.white));
                    skipText.setBackgroundResource(R.drawable.video_ad_skip_bg);
                    skipText.setOnClickListener(LoopStreamPicAdView.this);
                }
            }
            countdownSeconds--;
            elapsedSeconds++;
        }
    };

    /**
     * 隐藏广告
     */
    public void dismiss() {
        setVisibility(GONE);
        if (listener != null) {
            listener.onAdDismissed();
        }
        loopIndex = 0;
        if (timer != null) {
            timer.stop();
            timer = null;
        }

    }

    /**
     * Sets only the top logo. The platform must be non-null, because a switch on a null String
     * throws NullPointerException; unknown codes change nothing.
     */
    public void setAdLogo(String platform) {
        switch (platform) {
            case "bd":
                logoImage.setImageResource(R.drawable.baidu_logo);
                break;
            case "tx":
                logoImage.setImageResource(R.drawable.gdt_ad_logo);
                break;
            case "tt":
                logoImage.setImageResource(R.drawable.toutiao_ad_logo_1);
                break;
            case "ks":
                logoImage.setImageResource(R.drawable.ks_ad_logo);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Back finishes the portrait player if one exists. Skip is wired to this listener only
        // once its label reads "跳过".
        int id = view.getId();
        if (id == R.id.iv_back_loop) {
            PortraitVideoPlayActivity playActivity = PortraitVideoPlayActivity.Instance;
            if (playActivity != null) {
                playActivity.finish();
            }
        } else if (id == R.id.tv_skip) {
            dismiss();
        }
    }

    /**
     * Slides the view down from 270 dp above its place over 600 ms; the other entrance helpers
     * below work the same way on their own property.
     */
    private void slideInFromTop(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -DensityUtils2.dpToPx(270), 0);
        animator.setDuration(600);
        animator.start();
    }

    private void slideInFromRight(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", DensityUtils2.dpToPx(480), 0);
        animator.setDuration(600);
        animator.start();
    }

    private void fadeIn(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        animator.setDuration(600);
        animator.start();
    }

    private void slideInFromLeft(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", -DensityUtils2.dpToPx(480), 0);
        animator.setDuration(600);
        animator.start();
    }


    private void rotate(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0, 360);
        animator.setDuration(600);
        animator.start();
    }

    /**
     * Grows the view from zero on both axes together over 500 ms.
     */
    private void scaleIn(View view) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 0, 1);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 0, 1);

        set.play(scaleYAnimator).with(scaleXAnimator);
        set.setDuration(500);
        set.start();
    }

    /**
     * Reuses the existing timer, so after pauseTimer the same tick listener carries on with the
     * current counters.
     */
    private void startCountdown() {
        if (timer == null) {
            timer = new KwTimer(timerTask);
        }
        timer.start(1000);
    }

    private void startTimer() {
        if (timer == null) {
            timer = new KwTimer(new KwTimer.TickListener() {
                @Override
                public void onTick() {
                    showAd();
                }
            });
        }
        timer.start(intervalSeconds * 1000);
    }

    /**
     * Math.random() * 6 truncates to 0–5, so each of the six entrance animations can be picked.
     */
    private void playRandomAnimation(View view) {
        int random = (int) (Math.random() * 6);
        switch (random) {
            case 0:
                scaleIn(view);
                break;
            case 1:
                slideInFromLeft(view);
                break;
            case 2:
                slideInFromTop(view);
                break;
            case 3:
                fadeIn(view);
                break;
            case 4:
                rotate(view);
                break;
            case 5:
                slideInFromRight(view);
                break;
        }

    }

    /**
     * Full screen shows back and hides "see more". Windowed mode hides back and restores "see
     * more" only outside ad-free mode.
     */
    public void setScreenState(boolean isFullScreen) {
        if (isFullScreen) {
            backButton.setVisibility(VISIBLE);
            seeMoreText.setVisibility(GONE);
        } else {
            backButton.setVisibility(GONE);
            if (!isAdFree)
                seeMoreText.setVisibility(VISIBLE);
        }
    }


    /**
     * Like dismiss, but the listener is not told, and the countdown counters are left as they are.
     */
    public void reset() {
        setVisibility(GONE);
        loopIndex = 0;
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    /**
     * Keeps the timer object so resumeTimer can restart it; reset and dismiss discard it instead.
     */
    public void pauseTimer() {
        if (timer != null) {
            timer.stop();
        }
    }

    public void resumeTimer() {
        if (timer != null) {
            timer.start(1000);
        }
    }

    /**
     * Shrinks the label from 70 dp to 50 dp over 300 ms. Example: an animated value of 60 gives
     * 60/70 × dpToPx(70), which is about dpToPx(60).
     */
    private void animateWidth(TextView textView) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(70, 50);
        valueAnimator.setDuration(300);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int w = (int) animation.getAnimatedValue();
                double proportion = w * 1.0 / 70;
                if (textView != null) {
                    textView.setWidth((int) (DensityUtils2.dpToPx(70) * proportion));
                }

            }
        });
        valueAnimator.start();
    }
}
