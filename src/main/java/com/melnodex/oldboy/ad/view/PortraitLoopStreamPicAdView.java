/*
 * Shows one native picture ad at a time inside a NativeAdContainer and fetches a new one from
 * AdManager each time its KwTimer fires. showAd reads the config, stores the listener and starts
 * the timer; nothing is fetched until the timer first fires. Each loadAd binds the text, picture,
 * action label and platform logo, plays one of six random entry animations, and registers the
 * clickable views with the ad item. The listener's onAdPresent fires only on the first successful
 * load after a reset, tracked by adPresented. The close button opens a recommendation dialog and
 * reports onAdDismissed.
 */
package com.melnodex.oldboy.ad.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.KwTimer;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.StringUtils;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.data.mgr.DataManager;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.ui.dialog.VipRecommendDialog;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 单图循环广告view
 */
public class PortraitLoopStreamPicAdView extends NativeAdContainer implements View.OnClickListener {

    private View contentLayout;
    private TextView titleView;
    private ImageView picView;
    private ImageView logoView;
    private Button actionButton;

    private AdEventListener adListener;
    /**
     * The timer interval in seconds. showAd overwrites it from config, and it is multiplied by
     * 1000 when starting or resuming the timer.
     */
    private int refreshSeconds = 10;
    private KwTimer countdownTimer;
    /**
     * Read in showAd and applied on every later loadAd.
     */
    private boolean clickAreaDisabled;

    private AdBean adItem;
    private AdUnitName adUnitName = AdUnitName.PORTRAIT_VIDEO_BANNER_AD;
    private String TAG = "PortraitLoopStreamPicAdView";

    /**
     * Cleared only by reset, so onAdPresent fires once per show cycle even though loadAd runs on
     * every tick.
     */
    private boolean adPresented = false;

    public PortraitLoopStreamPicAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    /**
     * Constructor used from code, binding the view to a specific ad unit.
     */
    public PortraitLoopStreamPicAdView(Context context, AdUnitName adUnitName) {
        super(context);
        this.adUnitName = adUnitName;

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.portrait_loop_stream_pic_ad_view, this);

        contentLayout = findViewById(R.id.ll_real_ad_content);

        titleView = (TextView) findViewById(R.id.tv_title);

        findViewById(R.id.iv_close_ad).setOnClickListener(this);
        logoView = (ImageView)findViewById(R.id.ad_logo_iv);
        picView = (ImageView) findViewById(R.id.iv_ad_pic);
        actionButton = (Button) findViewById(R.id.gdt_ad_detail_tv);
    }

    private void loadAd() {
        adItem = AdManager.getInstance().getNativeAd(adUnitName);
        // With no ad available, the previous ad stays on screen and onAdPresent is not fired.
        if (adItem == null) {
            return;
        }

        if (adListener != null && !adPresented){
            adPresented = true;
            adListener.onAdPresent();
        }
        setVisibility(View.VISIBLE);
        Logger.debug(TAG, "-------getAd");

        // Uses the description when it is non-empty and falls back to the title otherwise.
        titleView.setText(StringUtils.isEmpty(adItem.getDescription()) ? adItem.getTitle() : adItem.getDescription());
        ImageView pic = picView;
        // random animation
        playRandomAnimation(contentLayout);
        // App ads get a download label, and all others get a view label.
        if (adItem.isAppAd()) {
            actionButton.setText("下载");
        } else {
            actionButton.setText("查看");
        }
        setAdLogo(adItem.getPlatform());

        // The picture is made visible only when the image finishes loading. A failure leaves its
        // visibility unchanged.
        AvatarLoader.displayIfValidWithListener(adItem.getImageUrl(), pic, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                pic.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        final List<View> clickableViews = new ArrayList<>();

        // The action button is always clickable. The picture and content area are added only when
        // the config does not restrict clicks to the button.
        if (!clickAreaDisabled) {
            clickableViews.add(pic);
            clickableViews.add(contentLayout);
        }
        clickableViews.add(actionButton);

        adItem.registerView(this, clickableViews);
    }

    private void playRandomAnimation(View targetView) {
        // Math.random() is in [0,1), so the cast yields 0 to 5 with equal chance. For example,
        // 0.55 * 6 = 3.3 gives 3, which selects fadeIn.
        int animationType = (int) (Math.random() * 6);
        switch (animationType) {
            case 0:
                scaleIn(targetView);
                break;
            case 1:
                slideInFromLeft(targetView);
                break;
            case 2:
                slideInFromTop(targetView);
                break;
            case 3:
                fadeIn(targetView);
                break;
            case 4:
                rotateIn(targetView);
                break;
            case 5:
                slideInFromRight(targetView);
                break;

        }
    }

    /**
     * Each entry animation lasts 600 ms and ends at the neutral value (scale 1, translation 0,
     * alpha 1), so the content always finishes in place.
     */
    private void scaleIn(View targetView) {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(targetView, "scaleY", 0.0f, 1.0f);
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(targetView, "scaleX", 0.0f, 1.0f);
        animatorSet.play(scaleYAnimator).with(scaleXAnimator);
        animatorSet.setDuration(600);
        animatorSet.start();
    }

    private void slideInFromLeft(View targetView) {
        // The 480dp start offset is converted to pixels so the slide distance is the same on every
        // screen density.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationX", - DensityUtils2.dpToPx(480), 0);
        animator.setDuration(600);
        animator.start();
    }

    private void slideInFromTop(View targetView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationY", - DensityUtils2.dpToPx(270), 0);
        animator.setDuration(600);
        animator.start();
    }

    private void fadeIn(View targetView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "alpha", 0, 1.0f);
        animator.setDuration(600);
        animator.start();
    }

    private void rotateIn(View targetView) {
        // A full turn from 0 to 360 degrees leaves the view upright at the end.
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "rotation", 0, 360);
        animator.setDuration(600);
        animator.start();
    }

    private void slideInFromRight(View targetView) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationX", DensityUtils2.dpToPx(480), 0);
        animator.setDuration(600);
        animator.start();
    }

    private void startTimer() {
        // The timer is created lazily and reused. Every showAd call restarts it with the current
        // interval.
        if (countdownTimer == null) {
            countdownTimer = new KwTimer(new KwTimer.TickListener() {
                @Override
                public void onTimer() {
                    loadAd();
                }
            });
        }
        countdownTimer.start(refreshSeconds * 1000);
    }

    /**
     * Nulling the timer makes the next showAd build a fresh one. Clearing adPresented lets the
     * next load fire onAdPresent again.
     */
    public void reset(){
        setVisibility(GONE);

        adPresented = false;

        if (countdownTimer != null){
            countdownTimer.stop();
            countdownTimer = null;
        }
    }

    public void showExitDialog(){
        // Gated by DataManager.canShowToast. The dialog uses App's current activity rather than
        // the activity this view was built with.
        if (!DataManager.canShowToast()){
            return;
        }
        Activity activity = App.getApp().getCurrentActivity();
        if (activity != null){
            new VipRecommendDialog(activity).show();
        }
    }

    /**
     * Stops the timer but keeps the object so resumeTimer can restart it. After reset the timer is
     * null, so both pause and resume do nothing.
     */
    public void pauseTimer() {
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }

    public void resumeTimer() {
        if (countdownTimer != null) {
            countdownTimer.start(refreshSeconds * 1000);
        }
    }

    public void showAd(AdEventListener adEventListener){
        // Checks the same two ad switches as PortraitBannerAdView.loadAd, so a direct call is also
        // a no-op while ads are off.
        if (!AdManager.getInstance().isAdEnabled() || !AdManager.getInstance().isPortraitBannerAdEnabled()) {
            return;
        }

        refreshSeconds = AdManager.getInstance().getPortraitBannerRefreshSeconds();
        adListener = adEventListener;

        setVisibility(VISIBLE);
        startTimer();

        clickAreaDisabled = AdManager.getInstance().isOnlyButtonClickable();
        actionButton.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The dialog is shown before the dismissal is reported. PortraitBannerAdView handles that
        // dismissal by resetting itself and this view.
        if (id == R.id.iv_close_ad){
            showExitDialog();
            if (adListener != null){
                adListener.onAdDismissed();
            }
        }
    }

    /**
     * Each known platform code selects its own logo, and an unknown code leaves the previous logo.
     * A null platform makes the String switch throw NullPointerException.
     */
    public void setAdLogo(String platform){
        switch (platform) {
            case "bd":
                logoView.setImageResource(R.drawable.baidu_logo_1);
                break;
            case "tx":
                logoView.setImageResource(R.drawable.gdt_ad_logo_1);
                break;
            case "tt":
                logoView.setImageResource(R.drawable.toutiao_ad_logo);
                break;
            case "ks":
                logoView.setImageResource(R.drawable.ks_ad_logo);
                break;
        }
    }
}
