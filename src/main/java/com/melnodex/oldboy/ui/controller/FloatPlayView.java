/*
 * Drives a floating playback widget in the host activity: a round cover or audio icon with a
 * progress ring that widens to reveal previous, pause, next and close buttons. The constructor
 * looks up every view from the host activity, so the activity's layout must already be in place.
 * Tapping the icon while collapsed widens it and posts a delayed message that collapses it again
 * after 5 seconds. Tapping it while expanded opens the full play page and collapses. Callers push
 * player changes in through onPlayStateChanged, refreshPlayState and the loading methods. Expanded
 * or collapsed is read back from the control row's visibility, which changes only when a width
 * animation finishes.
 */
package com.melnodex.oldboy.ui.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melnodex.common.util.DensityUtils2;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.advert.AdManager;
import com.melnodex.oldboy.data.CommonBean;
import com.melnodex.oldboy.data.PlayVideoLog;
import com.melnodex.oldboy.media.playback.PlayerManager;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.ui.utils.ImageLoader2;
import com.melnodex.oldboy.ui.utils.NotificationUtils;
import com.melnodex.oldboy.ui.view.MainActivity;
import com.melnodex.oldboy.ui.view.PortraitVideoPlayActivity;
import com.melnodex.oldboy.ui.view.VideoPlayActivity;
import com.melnodex.oldboy.ui.widget.VideoCirclePlay;

/**
 * 小窗体播放
 */
public class FloatPlayView implements View.OnClickListener, View.OnTouchListener {
    /**
     * Used both to find the widget's views and as the context for cover image loading.
     */
    private Activity hostActivity;
    private View rootView;

    private View topLayout;
    private View buttonLayout;
    private ImageView pauseIcon;
    private View controlLayout;
    private View floatView;

    private VideoCirclePlay circleProgress;
    private ImageView backPlayIcon;

    /**
     * Message code the handler treats as a request to collapse; it is the only code sent to this
     * handler.
     */
    private final int hideWhat = 10005;
    /**
     * A no-argument Handler binds to the looper of the thread that builds this object. Every
     * cancel below clears all pending messages with a null token, not only this code.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == hideWhat) {
                animateFloatView(true);
            }
        }
    };

    /**
     * bindViews runs immediately and calls setOnClickListener on looked-up views, so any missing
     * id throws a NullPointerException here.
     */
    public FloatPlayView(Activity activity, View rootView) {
        this.hostActivity = activity;
        this.rootView = rootView;
        bindViews();
    }

    /**
     * Sends -1 as the last play id when no current item exists. The target activity is picked by
     * the ad manager's portrait flag. It is started from MainActivity.Instance rather than the
     * host activity.
     */
    private void openPlayPage() {
        CommonBean playBean = PlayerManager.getInstance().getCurrentBean();
        int rid = -1;
        if (playBean != null) {
            rid = playBean.mRid;
        }
        Intent intent = new Intent(MainActivity.Instance, VideoPlayActivity.class);
        if (AdManager.getInstance().isPortrait()) {
            intent = new Intent(MainActivity.Instance, PortraitVideoPlayActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("last_play_id", rid);
        MainActivity.Instance.startActivity(intent);
    }

    /**
     * Animates the widget width over 300 ms: closing runs 270 to 65 dp and opening runs 65 to 270
     * dp. With the default accelerate-decelerate timing, the midpoint of a close has fraction 0.5,
     * so the int value is (int)(270 + 0.5 * -205) = 167 dp.
     */
    private void animateFloatView(boolean needClose) {
        if (floatView == null) {
            return;
        }
        int startWidth = 270;
        int endWidth = 65;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(startWidth, endWidth);
        if (!needClose) {
            valueAnimator = ValueAnimator.ofInt(endWidth, startWidth);
        }

        // Captures the direction in a final local so the end listener can read it.
        final boolean hide = needClose;

        // Only an opening attaches the touch listener, so touching the top area later collapses
        // the widget; closing disables that area.
        if (!hide) {
            topLayout.setEnabled(true);
            topLayout.setOnTouchListener(this);
        } else {
            topLayout.setEnabled(false);
        }
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is in dp and is converted to pixels on every frame before the
                // layout params are reapplied.
                int width = (Integer) animation.getAnimatedValue();
                if (floatView != null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatView
                            .getLayoutParams();
                    params.width = DensityUtils2.dpToPx(width);
                    floatView.setLayoutParams(params);
                }

            }
        });
        // The control row's visibility changes only here, at the end, so during the 300 ms it
        // still reflects the state before the animation. Rotation is re-synced to the player at
        // the same point.
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (controlLayout != null) {
                    boolean isPlaying = PlayerManager.getInstance().isPlaying();
                    if (isPlaying) {
                        startRotation(backPlayIcon);
                    } else {
                        backPlayIcon.clearAnimation();
                    }

                    // Collapsed shows the generic audio icon with no inset. Expanded shows the
                    // current cover, inset 8 dp inside the ring, but only when a current item
                    // exists.
                    if (hide) {
                        controlLayout.setVisibility(View.GONE);
                        backPlayIcon.setImageResource(R.drawable.icon_main_audio);
                        circleProgress.setPadding(0, 0, 0, 0);
                        backPlayIcon.setPadding(0, 0, 0, 0);
                    } else {
                        controlLayout.setVisibility(View.VISIBLE);

                        CommonBean bean = PlayerManager.getInstance().getCurrentBean();
                        if (bean != null) {
                            circleProgress.setPadding(DensityUtils2.dpToPx(8),
                                    DensityUtils2.dpToPx(8), DensityUtils2.dpToPx(8),
                                    DensityUtils2.dpToPx(8));
                            backPlayIcon.setPadding(DensityUtils2.dpToPx(8),
                                    DensityUtils2.dpToPx(8), DensityUtils2.dpToPx(8),
                                    DensityUtils2.dpToPx(8));
                            ImageLoader2.display(hostActivity, bean.mImgUrl, backPlayIcon,
                                    R.drawable.float_default);
                        }
                    }
                }
            }
        });
        valueAnimator.start();
    }

    private void bindViews() {
        backPlayIcon = (ImageView) hostActivity.findViewById(R.id.iv_back_play);
        backPlayIcon.setOnClickListener(this);
        hostActivity.findViewById(R.id.iv_main_pre).setOnClickListener(this);
        pauseIcon = (ImageView) hostActivity.findViewById(R.id.iv_main_pause);
        pauseIcon.setOnClickListener(this);
        hostActivity.findViewById(R.id.iv_main_next).setOnClickListener(this);
        hostActivity.findViewById(R.id.iv_main_close).setOnClickListener(this);
        controlLayout = hostActivity.findViewById(R.id.ll_play_ctrl);
        floatView = hostActivity.findViewById(R.id.rl_float_view);
        circleProgress = (VideoCirclePlay) hostActivity.findViewById(R.id.v_progress);
        buttonLayout = hostActivity.findViewById(R.id.rl_btn);
        topLayout = hostActivity.findViewById(R.id.rl_float_top);
    }

    /**
     * Clearing first stops repeated calls from stacking animations. The icon then turns 0 to 359
     * degrees about its centre every 5 seconds, linearly, forever.
     */
    private void startRotation(View playBtn) {
        if (playBtn == null) {
            return;
        }
        playBtn.clearAnimation();
        Animation mRotateAnimation = new RotateAnimation(0, 365 - 6, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lirInterpolator = new LinearInterpolator();
        mRotateAnimation.setDuration(5000);
        mRotateAnimation.setInterpolator(lirInterpolator);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setFillAfter(false);
        playBtn.startAnimation(mRotateAnimation);
    }

    /**
     * Clearing all pending messages first leaves exactly one live 5 second countdown, so each
     * button press restarts it.
     */
    private void scheduleAutoHide() {
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessageDelayed(hideWhat, 5000);
    }

    public void stopAnimation() {
        if (backPlayIcon != null) {
            backPlayIcon.clearAnimation();
        }

    }

    /**
     * Unlike stopAnimation, this also drops a pending collapse message, so no delayed collapse
     * reaches the views after the host is done with them.
     */
    public void release() {
        if (backPlayIcon != null) {
            backPlayIcon.clearAnimation();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Keeps the same icon mapping as onClick and setFloatVisible: pauseIcon shows icon_main_play
     * while playing and icon_main_pause otherwise.
     */
    public void onPlayStateChanged(int playState) {
        // 4: 正在播放
        if (playState == 4) {
            circleProgress.play();
            startRotation(backPlayIcon);
            if (controlLayout.getVisibility() == View.VISIBLE) {
                CommonBean commonBean = PlayerManager.getInstance().getCurrentBean();
                if (commonBean != null) {
                    ImageLoader2.display(hostActivity, commonBean.mImgUrl, backPlayIcon,
                            R.drawable.float_default);
                    circleProgress.setPadding(DensityUtils2.dpToPx(8),
                            DensityUtils2.dpToPx(8), DensityUtils2.dpToPx(8),
                            DensityUtils2.dpToPx(8));
                    backPlayIcon.setPadding(DensityUtils2.dpToPx(8),
                            DensityUtils2.dpToPx(8), DensityUtils2.dpToPx(8),
                            DensityUtils2.dpToPx(8));
                }
            } else {
                backPlayIcon.setImageResource(R.drawable.icon_main_audio);
                circleProgress.setPadding(0, 0, 0, 0);
                backPlayIcon.setPadding(0, 0, 0, 0);
            }
            pauseIcon.setImageResource(R.drawable.icon_main_play);
        } else {
            // When not playing, an expanded widget keeps its cover and only a collapsed one falls
            // back to the audio icon.
            if (controlLayout.getVisibility() == View.GONE) {
                backPlayIcon.setImageResource(R.drawable.icon_main_audio);
            }
            backPlayIcon.clearAnimation();
            pauseIcon.setImageResource(R.drawable.icon_main_pause);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_play:
                // Cancels the pending collapse so it cannot fire in the middle of the animation
                // started below.
                handler.removeCallbacksAndMessages(null);
                boolean needOpen = controlLayout.getVisibility() == View.VISIBLE;// 首次点击就是操作展开
                if (needOpen) {
                    openPlayPage();
                    animateFloatView(true);
                    AnalyticsManager.Ins_Analytics.sendEvent("main_float_icon_click",
                            "open_play_page");
                } else {
                    animateFloatView(false);
                    scheduleAutoHide();
                    AnalyticsManager.Ins_Analytics.sendEvent("main_float_icon_click",
                            "show_all_button");
                }
                break;
            case R.id.iv_main_pre:
                scheduleAutoHide();
                PlayerManager.getInstance().previous();
                AnalyticsManager.Ins_Analytics.sendEvent("main_float_pre");
                break;
            case R.id.iv_main_pause:
                scheduleAutoHide();
                // The icon is chosen from isPlaying right after the toggle, so it shows the state
                // the player reports.
                PlayerManager.getInstance().togglePlayPause();
                if (PlayerManager.getInstance().isPlaying()) {
                    pauseIcon.setImageResource(R.drawable.icon_main_play);
                } else {
                    pauseIcon.setImageResource(R.drawable.icon_main_pause);
                }
                AnalyticsManager.Ins_Analytics.sendEvent("main_float_pause_resume");
                break;
            case R.id.iv_main_next:
                scheduleAutoHide();
                PlayerManager.getInstance().next();
                AnalyticsManager.Ins_Analytics.sendEvent("main_float_next");
                break;
            // Hiding right after the collapse starts means the width still returns to 65 dp while
            // the view is gone, so the widget reappears at its small size.
            case R.id.iv_main_close:
                PlayerManager.getInstance().stop();
                PlayerManager.getInstance().setAutoPlay(false);
                NotificationUtils.getInstance().updateNotification(false);
                handler.removeCallbacksAndMessages(null);
                animateFloatView(true);
                setFloatVisible(false);
                PlayVideoLog.getInstance().report();
                AnalyticsManager.Ins_Analytics.sendEvent("main_float_close");
                break;
            default:
                break;
        }
    }

    /**
     * Any touch event on the top area cancels the countdown and starts a collapse. Returning false
     * leaves the event unconsumed for other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.rl_float_top) {
            handler.removeCallbacksAndMessages(null);
            animateFloatView(true);
        }
        return false;
    }

    /**
     * Showing an expanded widget hides its controls at once and runs a collapse, so it always
     * reappears collapsed. Rotation and the pause icon then follow isPlaying.
     */
    public void setFloatVisible(boolean isVisible) {
        floatView.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        if (isVisible) {
            if (controlLayout.getVisibility() == View.VISIBLE) {
                controlLayout.setVisibility(View.GONE);
                animateFloatView(true);
            }
            if (PlayerManager.getInstance().isPlaying()) {
                pauseIcon.setImageResource(R.drawable.icon_main_play);
                startRotation(backPlayIcon);
            } else {
                pauseIcon.setImageResource(R.drawable.icon_main_pause);
                backPlayIcon.clearAnimation();
            }
        } else {
            backPlayIcon.clearAnimation();
        }
    }

    public void hideLoading() {
        circleProgress.showPlayView();
    }

    public void showLoading() {
        circleProgress.showLoading();
    }

    /**
     * Unlike onPlayStateChanged, this always resets to the audio icon whether or not the widget is
     * expanded.
     */
    public void refreshPlayState() {
        backPlayIcon.setImageResource(R.drawable.icon_main_audio);
        if (PlayerManager.getInstance().isPlaying()) {
            circleProgress.play();
            pauseIcon.setImageResource(R.drawable.icon_main_play);
            startRotation(backPlayIcon);
        } else {
            pauseIcon.setImageResource(R.drawable.icon_main_pause);
            backPlayIcon.clearAnimation();
        }
    }
}
