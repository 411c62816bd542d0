/*
 * Layout that spawns small coloured circles at its bottom centre, each driven by its own 2.5 s
 * ValueAnimator running from 0 to 1. On every frame that value sets the circle's rise, sideways
 * sway, fade and scale. When the animation ends the circle is removed, and with auto-hide on the
 * layout goes GONE once it has no children left.
 */
package com.melnodex.oldboy.live.common.widget.like;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * 点赞的桃心动画：每颗心从底部中间升起，左右飘动并渐隐，结束后移除。
 * A tap adds one heart while touch is enabled; addHeart adds one from code. With auto-hide on
 * (the default) the layout is hidden again once its last heart has gone.
 */
public class TCHeartLayout extends RelativeLayout {
    private static final int[] COLORS = {0xFFFF5A93, 0xFFFFC600, 0xFF7FE3FF, 0xFF22D587, 0xFFFF815A};
    private static final long DURATION_MS = 2500;

    private final Random random = new Random();
    private boolean touchEnabled = true;
    private boolean autoHide = true;
    private int heartSize;

    public TCHeartLayout(Context context) {
        super(context);
        init();
    }

    public TCHeartLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The circle's side is 24 dp in pixels, for example 72 px at density 3.
        heartSize = (int) (24 * getResources().getDisplayMetrics().density);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return super.onTouchEvent(event);
        // Only the press of a gesture adds a heart; returning true then keeps the rest of the
        // gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            addHeart();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void addHeart() {
        // Made visible first because auto-hide may have set it GONE after the last heart.
        setVisibility(VISIBLE);
        final View heart = new View(getContext());
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.OVAL);
        shape.setColor(COLORS[random.nextInt(COLORS.length)]);
        shape.setStroke(2, Color.WHITE);
        heart.setBackground(shape);
        LayoutParams params = new LayoutParams(heartSize, heartSize);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(heart, params);

        // Sideways reach of up to two heart sizes either way: for example 0.25 times 96 px gives
        // 24 px for 24 px hearts.
        final float drift = (random.nextFloat() - 0.5f) * heartSize * 4;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (float) animation.getAnimatedValue();
                // Rises by the layout height less one heart, or by at least one heart's size when
                // the layout is shorter; the height is read on every frame.
                heart.setTranslationY(-t * Math.max(getHeight() - heartSize, heartSize));
                heart.setTranslationX((float) Math.sin(t * Math.PI * 2) * drift);
                heart.setAlpha(1f - t);
                // Grows from 0.6 to full size over the first tenth of the flight, where t times 4
                // reaches 0.4, then stays at 1.
                float scale = 0.6f + Math.min(t * 4, 0.4f);
                heart.setScaleX(scale);
                heart.setScaleY(scale);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(heart);
                if (autoHide && getChildCount() == 0) setVisibility(GONE);
            }
        });
        animator.start();
    }
}
