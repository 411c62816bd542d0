/*
 * Drives a horizontal swipe that moves a RelativeLayout off screen to the right and brings it
 * back. handleTouch feeds raw touch events into a VelocityTracker and, when a horizontal drag is
 * released, calls slideOut or slideIn depending on the distance and the speed. slideOut animates
 * translationX from 0 to the longer screen side. slideIn snaps translationX back to 0 and plays a
 * reversed layout animation on the children. The isIdle flag, changed only in the two animation
 * end callbacks, decides which direction is accepted, each finished move posts a sticky
 * ToggleEvent, and neither move does anything until setSlideView has supplied a view.
 */
package com.melnodex.oldboy.live.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.LayoutAnimationController;
import android.widget.RelativeLayout;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.log.Logger;
import com.melnodex.oldboy.event.EventBus;
import com.melnodex.oldboy.event.model.ToggleEvent;

public class SlidePanel {
    private static final String TAG = "a";

    private Context context;
    /**
     * 视图整个侧划的偏移
     */
    private float screenWidth;

    /**
     * Animates the translationX of slideView from 0 to screenWidth; because its values are ints,
     * the cast in the update listener is valid.
     */
    private ValueAnimator slideAnimator;
    private float touchSlop;
    private boolean isDragging = false;
    private float downX; //按下的x坐标
    private float downY; //按下的y坐标

    private RelativeLayout slideView;

    /**
     * True at start and after the slide-in animation ends, false after the slide-out animation
     * ends; slideOut proceeds only when it is true, slideIn only when it is false.
     */
    private boolean isIdle = true;

    /**
     * Obtained lazily on the first touch event and recycled on up or cancel, so each gesture
     * starts with a fresh tracker.
     */
    private VelocityTracker mTracker;


    public SlidePanel(Context context) {
        this.context = context;
        // 确定滑动的距离
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenWidth = Math.max(screenWidth, screenHeight);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 侧滑动画
        slideAnimator = new ValueAnimator();
        slideAnimator.setInterpolator(new AnticipateOvershootInterpolator());
        slideAnimator.setDuration(200);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int curValue = (int) animation.getAnimatedValue();
                slideView.setTranslationX(curValue);
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Marks the view as slid out, so that the next accepted move is slideIn.
                isIdle = false;
                EventBus.postSticky(new ToggleEvent(true, true));
            }
        });
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        slideInAnimation.setDuration(150);
        slideInAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        layoutAnimController = new LayoutAnimationController(slideInAnimation);
        // Children play the slide-in animation in reverse layout order.
        layoutAnimController.setOrder(LayoutAnimationController.ORDER_REVERSE);
        slideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores the resting state so that slideOut is accepted again.
                isIdle = true;
                EventBus.postSticky(new ToggleEvent(false, true));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void slideOut() {
        if (!isIdle) {
            return;
        }
        // Starts only from translationX 0, so a call while the view is already off screen or
        // mid-animation does nothing.
        if (slideView != null && slideView.getTranslationX() == 0) {
            slideAnimator.setIntValues(0, (int) screenWidth);
            slideAnimator.start();
        }
    }

    public boolean isDragging() {
        return isDragging;
    }

    Animation slideInAnimation;
    LayoutAnimationController layoutAnimController;

    public boolean handleTouch(MotionEvent event) {
        // While the slide-out animator runs, every event is consumed and ignored, so no new
        // gesture can begin mid-animation.
        if (slideAnimator.isRunning()) {
            return true;
        }
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                mTracker.clear();
                mTracker.addMovement(event);
                break;
            case MotionEvent.ACTION_MOVE:
                mTracker.addMovement(event);
                float x = event.getRawX() - downX;
                float y = event.getRawY() - downY;
                // A drag is recognised once the horizontal move passes the system touch slop and
                // exceeds the vertical move; with a slop of 24, dx 30 and dy 10 start a drag,
                // while dx 30 and dy 40 do not.
                if (!isDragging && Math.abs(x) > touchSlop && Math.abs(x) > Math.abs(y)) {
                    isDragging = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                int distant = (int) (event.getRawX() - downX);
                mTracker.addMovement(event);
                // With a unit of 100 ms, getXVelocity is in pixels per 100 ms, so the threshold of
                // 1000 below means 10000 px per second, positive toward the right.
                mTracker.computeCurrentVelocity(100);
                float mVelocityX = mTracker.getXVelocity();
                Logger.debug(TAG, "mVelocityX is " + mVelocityX);
                if (isDragging) {
                    // On a 1080 px wide screen the threshold is 216: a release at +300, or a
                    // rightward fling faster than 1000, slides out; -300 slides in; +100 at low
                    // speed leaves the view where it is.
                    if (distant < context.getResources().getDisplayMetrics().widthPixels / 5 && !(mVelocityX > 1000)) {
                        if (distant < (0 - context.getResources().getDisplayMetrics().widthPixels / 5)) {
                            slideIn();
                        }
                    } else {
                        slideOut();
                    }
                    isDragging = false;
                }
                // Gesture state is cleared and the tracker released on every up or cancel, whether
                // or not a drag happened.
                downX = 0;
                downY = 0;
                mTracker.clear();
                mTracker.recycle();
                mTracker = null;
                break;
        }
        // Every event is reported as consumed.
        return true;
    }

    public void setSlideView(RelativeLayout view) {
        slideView = view;

    }

    public void slideIn() {
        if (isIdle) {
            return;
        }
        if (slideView != null && slideView.getTranslationX() > 0) {
            // The view is placed at screenWidth while the controller is reset and the layout
            // animation started, then it snaps back to 0, so the container returns at once and
            // only its children animate in.
            slideView.setLayoutAnimation(null);
            slideView.setTranslationX((int) screenWidth);
            slideView.setLayoutAnimation(layoutAnimController);
            slideView.startLayoutAnimation();
            slideView.setTranslationX(0);
        }
    }
}
