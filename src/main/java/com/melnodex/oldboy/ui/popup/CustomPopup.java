/*
 * Bottom sheet popup configured through Builder. showPopup wraps the given content view in an
 * inflated root layout, pins it to the bottom, slides it up and shows the window at the bottom of
 * the activity's decor view. Dismissal, through dismiss or a tap on the root, slides the content
 * back down and closes the window at the end of that animation if the activity is not finishing.
 * In full-height mode the window fills the screen, and the root's black background fades with the
 * slide.
 */
package com.melnodex.oldboy.ui.popup;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.melnodex.oldboy.DeviceInfo;
import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.utils.RecyclerViewUtils;

/**
 * 自定义处理动画的弹出框
 *
 */
public class CustomPopup extends PopupWindow {

    /**
     * Used both as the animation length and as the minimum gap between two slide animations.
     */
    private final static int ANIMATION_DURATION = 400;

    protected Builder builder;
    private FrameLayout contentContainer;
    private RelativeLayout root;
    private long lastAnimTime = 0;

    protected CustomPopup(Builder builder) {
        this.builder = builder;
    }

    private void onOutsideClick(View v) {
        if (builder.contentView == null) return;
        animateSlide(false, contentContainer, builder.height, root);
    }

    private void onSlideUpdate(final int height, final View root, ValueAnimator animator) {
        float value = (float) animator.getAnimatedValue();
        if (builder.fullHeight) {//全屏背景颜色透明效果，随着全屏动画改变背景颜色
            // Alpha runs from 153 at value 0 (255 - 0.4 * 255) down to 0 at value == height, so
            // the dim background clears as the content slides out.
            int alpha = (int) (255 - (0.4f + (value / height) * 0.6f) * 255);
            root.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        }
        // The real close runs only on the frame where the animated value equals height, the last
        // one; super.dismiss is used because this class's dismiss only starts the animation.
        if (Float.compare(value, height) == 0) {
            if (builder.activity != null && !builder.activity.isFinishing()) {
                try {
                    super.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 显示与消失的动画
     *
     * @param height   :contentView的实际高度
     */
    private void animateSlide(boolean show, final View content, final int height, final View boxLayout) {
        // Any slide requested within 400 ms of the previous one is dropped, including a dismiss
        // right after showing, which then leaves the popup open.
        if (System.currentTimeMillis() - lastAnimTime < ANIMATION_DURATION) {
            return;
        }

        lastAnimTime = System.currentTimeMillis();
        if (show) {
            // Slides up from height to 0; in full-height mode the background goes from transparent
            // to alpha 153.
            ObjectAnimator animator = ObjectAnimator.ofFloat(content, "translationY", height, 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            if (builder.fullHeight) {//全屏状态
                animator.addUpdateListener(animation -> {
                    float value = (float) animation.getAnimatedValue();
                    int alpha = (int) (255 - (0.4f + (value / height) * 0.6f) * 255);
                    boxLayout.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                });
            }
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(content, "translationY", 0, height);
            animator.setDuration(ANIMATION_DURATION);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            // Only the hide animation carries onSlideUpdate, which closes the window when the
            // slide ends.
            animator.addUpdateListener(animation -> onSlideUpdate(height, boxLayout, animation));
            animator.start();
        }
    }

    @Override
    public void dismiss() {
        // Before showPopup has built the views, dismiss does nothing.
        if (contentContainer != null && root != null && builder.contentView != null) {
            animateSlide(false, contentContainer, builder.height, root);
        }
    }

    public void showPopup() {
        if (builder == null || builder.activity == null) return;

        //载入popup根目录，参考popup_bottom.xml
        root = (RelativeLayout) View.inflate(builder.activity, R.layout.popup_bottom, null);
        //contentContainer为根目录下的一个layout
        contentContainer = (FrameLayout) root.findViewById(R.id.content_parent_fl);
        //如果未指定高度，则测量contentView
        if (builder.height <= 0) {
            // A height of 0 or less means the content view is measured, and that height is stored
            // back into the builder.
            RecyclerViewUtils.measureView(builder.contentView);
            builder.height = builder.contentView.getMeasuredHeight();
        }
        //将builder中的contentview放到contentContainer中，即popup_bottom根目录下
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceInfo.WIDTH, builder.height);

        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        contentContainer.setLayoutParams(params);
        // The content view must not already have a parent, otherwise addView throws.
        contentContainer.addView(builder.contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //对contentContainer做出动画
        animateSlide(true, contentContainer, builder.height, root);
        //将root点击事件改为动画消失事件
        root.setOnClickListener(v -> onOutsideClick(v));
        //为PopupWindow设置成员contentView为root
        super.setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full height makes the window cover the screen so the root's dim background fills it;
        // otherwise the window is only as tall as the content.
        if (builder.fullHeight) {//全屏状态
            //设置popupwindow的高度
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            setHeight(builder.height);
        }
        setTouchable(true);
        setFocusable(true);
        // The window itself does not react to outside touches; taps on the root view go to
        // onOutsideClick instead.
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //在Window下方展示
        if (builder.activity.getWindow() != null) {
            try {
                showAtLocation(builder.activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setContentView(View contentView) {
        // Only stores the view in the builder for showPopup to use; it does not change the
        // window's content and is ignored when builder is null.
        if (builder != null) {
            builder.contentView = contentView;
        }
    }

    public static class Builder {

        //activity
        protected Activity activity;

        //contentView
        protected View contentView;

        //contentViewHeight
        protected int height;

        /**
         * Set to true by the constructor; height starts at 0, which makes showPopup measure the
         * content.
         */
        protected boolean fullHeight;

        public Builder(@NonNull final Activity activity) {
            this.activity = activity;
            this.fullHeight = true;
        }

        public CustomPopup build() {
            return new CustomPopup(this);
        }

        /**
         * 设置要展示的contentview
         */
        public Builder setContentView(final View contentView) {
            this.contentView = contentView;
            return this;
        }

        /**
         * 设置contentView展示是否全屏
         */
        public Builder setFullHeight(final boolean fullHeight) {
            this.fullHeight = fullHeight;
            return this;
        }

        /**
         * 设置contentView高度
         */
        public Builder setHeight(final int height) {
            this.height = height;
            return this;
        }

        /**
         * Each call builds a new popup, and no reference to it is kept; it closes through taps on
         * the root.
         */
        public void show() {
            build().showPopup();
        }
    }
}
