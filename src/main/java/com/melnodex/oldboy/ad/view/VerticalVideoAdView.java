/*
 * Shows a single vertical video ad from AdManager as an overlay with a close button and a jumping
 * loading text, and marks itself finished after a short countdown. show stores the close listener,
 * binds the ad, and if one was found starts a two-second countdown on a KwTimer plus the loading
 * animation. Each tick lowers countdownSeconds; at -1 the view sets finished, posts a sticky
 * OpenEvent, and drops the timer. dismiss hides the view, stops the animation and timer, and calls
 * the close listener; bindAd also takes that path when no ad is available.
 */
package com.melnodex.oldboy.ad.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.KwTimer;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.ad.bean.AdBean;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.OpenEvent;
import com.melnodex.oldboy.ui.utils.AvatarLoader;
import com.melnodex.oldboy.ui.widget.jumpingbeans.JumpingBeans;
import com.melnodex.ui.widget.round.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖屏视频广告view
 */
public class VerticalVideoAdView extends RelativeLayout implements View.OnClickListener {

    public interface CloseListener {
        void onClose();
    }

    private RoundedImageView imageView;
    private ImageView closeView;
    private TextView titleView;
    private ImageView logoView;

    private JumpingBeans jumpingBeans;

    private AdBean adItem;
    private CloseListener closeListener;

    private Context context;

    /**
     * Set by startCountdown and decremented once per tick. Reaching -1 ends the countdown.
     */
    private int countdownSeconds = 0;

    private KwTimer countdownTimer;
    private boolean finished = false;

    private NativeAdContainer nativeContainer;
    private View adLayout;
    private View clickSeeMoreView;
    /**
     * Read once in initViews from isOnlyButtonClickable. It controls both whether the see-more
     * view is shown and whether the image and ad layout are clickable.
     */
    private boolean clickSeeMoreVisible;

    private KwTimer.TickListener countdownListener = new KwTimer.TickListener() {
        @Override
        public void onTimer() {
            countdownSeconds--;
            // Starting from 2, the ticks go 2→1, 1→0 and 0→-1, so finishing happens on the third
            // tick. The timer is then stopped, so it never goes below -1.
            if (countdownSeconds == -1) {
                finished = true;
                EventBus.postSticky(new OpenEvent());
                if (countdownTimer != null) {
                    countdownTimer.stop();
                    countdownTimer = null;
                }
            }
        }
    };

    public VerticalVideoAdView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public VerticalVideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void initViews() {
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating into this view attaches the layout as its child, so the later finds search
        // that layout.
        View view = inflater.inflate(R.layout.vertial_video_ad_view, this);

        titleView = (TextView) view.findViewById(R.id.tv_ad_title);

        clickSeeMoreView = view.findViewById(R.id.click_see_more);

        adLayout = view.findViewById(R.id.ad_layout);
        imageView = (RoundedImageView) view.findViewById(R.id.gdt_ad_img);

        nativeContainer = (NativeAdContainer) view.findViewById(R.id.main_layout);

        closeView = (ImageView) view.findViewById(R.id.ry_close_ad);
        closeView.setOnClickListener(this);

        logoView = (ImageView)view.findViewById(R.id.ad_logo_iv);

        clickSeeMoreVisible = AdManager.getInstance().isOnlyButtonClickable();
        if (!clickSeeMoreVisible) {
            clickSeeMoreView.setVisibility(GONE);
        } else {
            clickSeeMoreView.setVisibility(VISIBLE);
        }
    }


    private void bindAd() {
        adItem = AdManager.getInstance().getVerticalVideoAd();
        // With no ad, dismiss runs here, which calls the close listener. show then sees adItem
        // null and skips the countdown.
        if (adItem == null) {
            dismiss();
            return;
        }

        final List<View> clickableViews = new ArrayList<>();
        // The see-more view is always clickable. The image and ad layout are added only when
        // clicks are not restricted to that button.
        if (!clickSeeMoreVisible) {
            clickableViews.add(imageView);
            clickableViews.add(adLayout);
        }
        clickableViews.add(clickSeeMoreView);
        adItem.registerView(nativeContainer, clickableViews);

        titleView.setText(adItem.getTitle());
        // Each known platform code selects its own logo, and any other code leaves the layout's
        // default image.
        if ("bd".equals(adItem.getPlatform())) {
            logoView.setImageResource(R.drawable.baidu_logo_1);
        } else if ("tx".equals(adItem.getPlatform())) {
            logoView.setImageResource(R.drawable.gdt_ad_logo_1);
        } else if ("tt".equals(adItem.getPlatform())) {
            logoView.setImageResource(R.drawable.toutiao_ad_logo);
        } else if ("ks".equals(adItem.getPlatform())) {
            logoView.setImageResource(R.drawable.ks_ad_logo);
        }

        AvatarLoader.displayWithListener(adItem.getImageUrl(), imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The image becomes visible only after it finishes loading.
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

    }

    /**
     * True only after the countdown reaches -1. startCountdown sets it back to false, and dismiss
     * leaves it unchanged.
     */
    public boolean isFinished() {
        return finished;
    }

    /**
     * The timer is nulled here, so a later pauseCountdown or resumeCountdown does nothing until
     * show starts a new countdown.
     */
    public void dismiss() {
        setVisibility(GONE);
        setLoadingAnimation(R.id.loading_tv, false);
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    public void pauseCountdown() {
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }

    public void resumeCountdown() {
        if (countdownTimer != null) {
            // pause stops the timer and this resumes it with a 1000 ms interval. countdownSeconds
            // is kept, so the countdown continues from where it stopped.
            countdownTimer.resume(1000);
        }
    }

    public void show(CloseListener closeListener) {
        setVisibility(View.VISIBLE);
        // A null argument keeps any listener stored by an earlier call.
        if (closeListener != null) {
            this.closeListener = closeListener;
        }
        bindAd();
        if (adItem == null) {
            return;
        }
        startCountdown(2);
        setLoadingAnimation(R.id.loading_tv, true);
    }

    private void setLoadingAnimation(int resId, boolean start) {
        // Stopping acts only on the most recently built JumpingBeans. Starting twice without a
        // stop replaces the earlier reference.
        TextView view = (TextView) findViewById(resId);
        if (view != null) {
            if (start) {
                jumpingBeans = JumpingBeans.with(view)
                        .makeTextJump(0, view.getText().length())
                        .setIsWave(true)
                        .setLoopDuration(1000)
                        .build();
            } else {
                if (jumpingBeans != null) {
                    jumpingBeans.stopJumping();
                }
            }
        }
    }

    private void startCountdown(int seconds) {
        countdownSeconds = seconds;
        if (countdownTimer == null) {
            countdownTimer = new KwTimer(countdownListener);
        }
        countdownTimer.start(1000);
        // Cleared after starting, so isFinished reads false for the whole new countdown.
        finished = false;
    }

    @Override
    public void onClick(View view) {
        // Closing by hand goes through dismiss, so the close listener fires without the OpenEvent
        // being posted.
        if (view.getId() == R.id.ry_close_ad) {
            dismiss();
        }
    }
}
