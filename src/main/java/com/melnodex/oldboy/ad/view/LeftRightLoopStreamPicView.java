/*
 * Shows two native ad cards side by side, each refilled from AdManager on its own KwTimer tick.
 * startWithListener stores the host listener, hides the view and starts the right timer, plus the
 * left one when the left unit is enabled. Each tick fetches an ad for its unit, fills title, text,
 * image and platform logo, animates the card and registers the container for clicks. The first ad
 * from either side makes the view visible and reports onAdPresent once, and the first right-ad
 * click is forwarded once. hideAds and release stop and drop both timers and reset those flags,
 * while pauseTimers and resumeTimers keep them.
 */
package com.melnodex.oldboy.ad.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.KwTimer;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.advert.AdUnitName;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.ad.callback.AdEventListener;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.log.Logger;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

public class LeftRightLoopStreamPicView extends RelativeLayout implements View.OnClickListener {
    private KwTimer leftTimer;
    private KwTimer rightTimer;
    /**
     * Seconds between fetches, read once at construction; timers receive them multiplied by 1000.
     */
    private int leftInterval;
    private int rightInterval;
    private AdBean leftAd;
    private AdBean rightAd;
    private ImageView rightImage;
    private ImageView leftImage;
    private TextView rightTitle;
    private TextView leftTitle;
    private RelativeLayout leftCard;
    private RelativeLayout rightCard;
    private NativeAdContainer leftAdContainer;
    private NativeAdContainer rightAdContainer;
    private AdEventListener adListener;
    /**
     * Copied from isLeftAdEnabled; it decides whether the left timer runs and whether the card at
     * rl_ad_view_bd_left stays visible.
     */
    private boolean showBaiduLogo = false;
    private String logTag = "LeftRightLoopStreamPicView";
    private boolean seeMoreEnabled ;
    /**
     * Set by the first ad from either side, so the switch to VISIBLE and onAdPresent happen once
     * per start; hideAds and release clear it.
     */
    private boolean leftShown = false;
    /**
     * When true, newly fetched right ads get no click listener; it starts as the negation of
     * shouldTrackBannerClick and becomes true after the first tracked click.
     */
    private boolean rightClicked = false;
    private TextView leftContent;
    private TextView rightContent;
    private View leftSeeMore;
    private View rightSeeMore;
    private ImageView leftLogo;
    private ImageView rightLogo;

    public LeftRightLoopStreamPicView(Context context) {
        super(context);
        initViews(context);
    }

    public LeftRightLoopStreamPicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.left_right_loop_stream_pic_ad_view, this);
        leftAdContainer = findViewById(R.id.ndc_left_container);
        rightAdContainer = findViewById(R.id.ndc_right_container);
        leftCard = findViewById(R.id.rl_ad_view_tx_left);
        rightCard = findViewById(R.id.rl_ad_view_tx_right);
        leftImage = findViewById(R.id.iv_ad_pic_left_2);
        rightImage = findViewById(R.id.iv_ad_pic_right_2);
        leftTitle = findViewById(R.id.tv_title_left);
        rightTitle = findViewById(R.id.tv_title_right);
        leftContent = findViewById(R.id.tv_content_left);
        rightContent = findViewById(R.id.tv_content_right);
        rightSeeMore = findViewById(R.id.tv_right_see_more);
        leftSeeMore = findViewById(R.id.tv_left_see_more);
        seeMoreEnabled = AdManager.getInstance().isSeeMoreEnabled();
        // With see-more off, those views are hidden and the show methods register the whole card
        // as the click target; with it on, only the see-more view is registered.
        if(!seeMoreEnabled){
            rightSeeMore.setVisibility(GONE);
            leftSeeMore.setVisibility(GONE);
        }else{
            rightSeeMore.setOnClickListener(this);
            leftSeeMore.setOnClickListener(this);
        }
        leftLogo = findViewById(R.id.ad_logo_iv_left);
        rightLogo = findViewById(R.id.ad_logo_iv_right);
        View baiduCard = findViewById(R.id.rl_ad_view_bd_left);
        leftInterval = AdManager.getInstance().getLeftAdIntervalSeconds();
        rightInterval = AdManager.getInstance().getRightAdIntervalSeconds();
        showBaiduLogo = AdManager.getInstance().isLeftAdEnabled();
        if (!showBaiduLogo)
            baiduCard.setVisibility(GONE);

        // With click tracking off this starts true, so showRightAd never attaches its click
        // listener.
        rightClicked = !AdManager.getInstance().shouldTrackBannerClick();
    }

    public void startWithListener(AdEventListener adListener) {
        this.adListener = adListener;
        // Stays GONE until a tick returns an ad; ticks that return null leave it hidden.
        setVisibility(GONE);
        startRightTimer();
        if (showBaiduLogo)
            startLeftTimer();
    }

    private void startLeftTimer() {
        // The timer is made once and reused; hideAds and release null it, so the next start builds
        // a new one. An interval of 30 gives start(30000).
        if (leftTimer == null) {
            leftTimer = new KwTimer(new KwTimer.TickListener() {
                @Override
                public void onTimer() {
                    showLeftAd();
                }
            });
        }
        leftTimer.start(leftInterval * 1000);
    }

    private void startRightTimer() {
        if (rightTimer == null) {
            rightTimer = new KwTimer(new KwTimer.TickListener() {
                @Override
                public void onTimer() {
                    showRightAd();
                }
            });
        }
        rightTimer.start(rightInterval * 1000);
    }

    private void showLeftAd() {
        // A null ad leaves the previous left content on screen and makes no callback.
        leftAd = AdManager.getInstance().getNativeAd(AdUnitName.BANNER_STREAM_LEFT);
        if (leftAd == null) {
            return;
        }
        if (adListener != null && !leftShown) {
            leftShown = true;
            this.setVisibility(VISIBLE);
            adListener.onAdPresent();
        }

        Logger.debug(logTag,"-------getAd");
        leftTitle.setText(leftAd.getTitle());
        leftContent.setText(leftAd.getDescription());
        ImageView targetIv = null;
        leftCard.setVisibility(VISIBLE);
        // The card was made visible just above, so this branch always runs and targetIv is always
        // set.
        if (leftCard.getVisibility() == VISIBLE) {
            targetIv = leftImage;
            animateRandomly(leftCard);
        }
        // drop the previous platform logo appended as the last child
        int childCount = leftAdContainer.getChildCount();
        // With one child or none nothing is removed, and a last child that is not an ImageView is
        // kept.
        if(childCount > 1){
            View logoV = leftAdContainer.getChildAt(childCount - 1);
            if(logoV instanceof ImageView ){
                leftAdContainer.removeView(logoV);
            }
        }
        setAdLogo(leftAd.getPlatform(),true);
        // The placeholder drawable shows until the rounded image has loaded.
        ImageLoader2.loadRoundedBitmap(App.getContext(), leftAd.getImageUrl(), targetIv, R.drawable.default_dance_square_cover);
        List<View> clickSets = new ArrayList<>();
        if(seeMoreEnabled){
            clickSets.add(leftSeeMore);
        }else{
            clickSets.add(leftCard);
        }
        // Registered after the contents are filled, with the click target chosen above.
        leftAd.registerView(leftAdContainer, clickSets);
    }

    private void showRightAd() {
        rightAd = AdManager.getInstance().getNativeAd(AdUnitName.BANNER_STREAM_RIGHT);
        if (rightAd == null) {
            return;
        }
        // Uses the same once-only flag as the left side, so whichever side fills first makes the
        // view visible.
        if (adListener != null && !leftShown) {
            leftShown = true;
            this.setVisibility(VISIBLE);
            adListener.onAdPresent();
        }

        Logger.debug(logTag,"-------getAd");
        rightTitle.setText(rightAd.getTitle());
        rightContent.setText(rightAd.getDescription());
        ImageView targetIv = null;
        rightCard.setVisibility(VISIBLE);
        if (rightCard.getVisibility() == VISIBLE) {
            targetIv = rightImage;
            animateRandomly(rightCard);
        }

        // drop the previous platform logo appended as the last child
        int childCount = rightAdContainer.getChildCount();
        if(childCount > 1){
            View last = rightAdContainer.getChildAt(childCount - 1);
            if(last instanceof ImageView ){
                rightAdContainer.removeView(last);
            }
        }
        setAdLogo(rightAd.getPlatform(),false);
        ImageLoader2.loadRoundedBitmap(App.getContext(), rightAd.getImageUrl(), targetIv, R.drawable.default_dance_square_cover);
        List<View> clickSets = new ArrayList<>();
        if(seeMoreEnabled){
            clickSets.add(rightSeeMore);
        }else{
            clickSets.add(rightCard);
        }
        rightAd.registerView(rightAdContainer, clickSets);

        // Only until the first tracked click: afterwards, or when tracking is off, newly fetched
        // right ads get no listener.
        if (!rightClicked) {
            rightAd.setAdListener(new AdEventListener() {
                @Override
                public void onAdPresent() {

                }

                @Override
                public void onAdFailed(String errorMsg) {

                }

                @Override
                public void onCountdown(long leftTimeInSecond) {

                }

                @Override
                public void onProgressUpdate(long currentPosition, long duration) {

                }

                @Override
                public void onAdDismissed() {

                }

                @Override
                public void onAdClick() {
                    // Set before forwarding so later right ads skip the listener; the banner host
                    // enlarges its close button in response.
                    rightClicked = true;
                    if (adListener != null) {
                        adListener.onAdClick();
                    }
                }
            });
        }

    }

    private void animateRandomly(View target) {
        // Math.random() lies in [0,1), so multiplying by 6 and truncating gives 0 to 5, one value
        // per case; for example 0.55 gives 3.3, then 3, a fade-in. Each animation runs 1200 ms.
        int anim = (int) (Math.random() * 6);
        switch (anim) {
            case 0:
                scaleIn(target);
                break;
            case 1:
                slideInFromLeft(target);
                break;
            case 2:
                slideInFromTop(target);
                break;
            case 3:
                fadeIn(target);
                break;
            case 4:
                rotateIn(target);
                break;
            case 5:
                slideInFromRight(target);
                break;
        }

    }

    /**
     * Grows from zero to full size on both axes together.
     */
    private void scaleIn(View target) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(target, "scaleY", 0.0F, 1.0F);
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(target, "scaleX", 0.0F, 1.0F);
        set.play(animatorY).with(animatorX);
        set.setDuration(1200);
        set.start();
    }

    private void slideInFromRight(View target) {
        // Starts 480dp to the right, converted to pixels, and slides back to its resting position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", DensityUtils2.dpToPx(480f), 0);
        animator.setDuration(1200);
        animator.start();
    }

    private void slideInFromTop(View target) {
        // Starts 270dp above its resting position.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationY", -DensityUtils2.dpToPx(270f), 0);
        animator.setDuration(1200);
        animator.start();
    }

    private void slideInFromLeft(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "translationX", -DensityUtils2.dpToPx(480f), 0);
        animator.setDuration(1200);
        animator.start();
    }

    private void rotateIn(View target) {
        // One full clockwise turn.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "rotation", 0, 360);
        animator.setDuration(1200);
        animator.start();
    }

    private void fadeIn(View target) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, "alpha", 0, 1);
        animator.setDuration(1200);
        animator.start();
    }

    /**
     * Unlike hideAds, this also sends onAdDismissed; in the banner host that calls hideBanner,
     * which then runs hideAds on this view.
     */
    public void release() {
        this.setVisibility(GONE);
        if (adListener != null) {
            adListener.onAdDismissed();
        }
        if (rightTimer != null) {
            rightTimer.stop();
            rightTimer = null;
        }
        if (leftTimer != null) {
            leftTimer.stop();
            leftTimer = null;
        }
        rightClicked = !AdManager.getInstance().shouldTrackBannerClick();
        leftShown = false;
    }

    /**
     * Stops and drops both timers so the next startWithListener builds fresh ones, and resets the
     * flags so the next first ad again reports onAdPresent.
     */
    public void hideAds() {
        this.setVisibility(GONE);
        if (rightTimer != null) {
            rightTimer.stop();
            rightTimer = null;
        }
        if (leftTimer != null) {
            leftTimer.stop();
            leftTimer = null;
        }
        rightClicked = !AdManager.getInstance().shouldTrackBannerClick();
        leftShown = false;
    }

    /**
     * Keeps the timer objects so resumeTimers can restart them.
     */
    public void pauseTimers() {
        if (rightTimer != null) {
            rightTimer.stop();
        }
        if (leftTimer != null) {
            leftTimer.stop();
        }
    }

    /**
     * Restarts with the full interval, not the time left; timers dropped by hideAds or release
     * stay null, so nothing starts.
     */
    public void resumeTimers() {
        if (rightTimer != null) {
            rightTimer.start(rightInterval * 1000);
        }
        if (leftTimer != null) {
            leftTimer.start(leftInterval * 1000);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }
    /**
     * Unknown platform codes keep the default drawable set at the top; a null code throws
     * NullPointerException from the String switch.
     */
    public void setAdLogo(String platform,boolean isLeftAd){
        int resId = R.drawable.baidu_logo;
        switch (platform){
            case "bd":
                resId = R.drawable.baidu_logo;
                break;
            case "tt":
                resId = R.drawable.toutiao_ad_logo_1;
                break;
            case "ks":
                resId = R.drawable.ks_ad_logo;
                break;
            case "tx":
                resId = R.drawable.gdt_ad_logo;
                break;
            default:
                break;
        }
        if(isLeftAd){
            leftLogo.setImageResource(resId);
        }else{
            rightLogo.setImageResource(resId);
        }
        Logger.debug("LeftRightLoopStreamPicView",platform + isLeftAd);

    }
}
