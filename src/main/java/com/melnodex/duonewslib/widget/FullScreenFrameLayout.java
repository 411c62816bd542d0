/*
 * A frame layout that shows each child added through addView(View) turned a quarter turn and
 * centred, so its content appears in landscape while the container stays in portrait. The child's
 * rotation and layout params are set, the child is attached, and a short rotate-in animation
 * plays. Measuring gives every child the display's height as its width and the display's width as
 * its height, so the rotated child covers the screen. Only the one-argument addView applies the
 * rotation.
 */
package com.melnodex.duonewslib.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/**
 * description: 横屏全屏
 */
public class FullScreenFrameLayout extends FrameLayout {
    public FullScreenFrameLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public FullScreenFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FullScreenFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Left empty; every constructor calls it.
     */
    private void init(){
    }

    private void animateIn(View view){
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The animation runs from -90 to 0 degrees on top of the child's fixed 90-degree rotation,
        // so the child turns into place over 300 ms. The pivot is half the display height across
        // and half the display width down, which matches the swapped size.
        RotateAnimation animate = new RotateAnimation(-90f, 0f, metrics.heightPixels / 2, metrics.widthPixels / 2);
        animate.setDuration(300L);
        view.startAnimation(animate);
    }

    @Override
    public void addView(View child) {
        child.setRotation(90);
        // A child that already has params must carry this layout's LayoutParams type or the cast
        // fails; a child without params gets match-parent on both axes.
        LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        lp.gravity = Gravity.CENTER;
        child.setLayoutParams(lp);
        super.addView(child);
        animateIn(child);
    }

    @Override
    protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // The parent's specs are ignored and the display size is swapped, e.g. a 1080x1920 display
        // measures the child at 1920 wide by 1080 tall.
        super.measureChildWithMargins(child, MeasureSpec.makeMeasureSpec(metrics.heightPixels, MeasureSpec.EXACTLY),
                widthUsed, MeasureSpec.makeMeasureSpec(metrics.widthPixels, MeasureSpec.EXACTLY), heightUsed);
    }
}
