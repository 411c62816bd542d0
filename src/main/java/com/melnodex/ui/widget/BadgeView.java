/*
 * A TextView that starts hidden and wraps its target on its first show. The target is taken out of
 * its parent, a new FrameLayout takes its index and layout params, and the target and then the
 * badge are added inside it, the badge last so it draws on top. Later show and hide calls only
 * toggle visibility.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small rounded text badge at the top right corner of a target view. On first show the target is
 * put into a FrameLayout in its place, with the badge above it.
 */
public class BadgeView extends TextView {

    private final View target;
    private final GradientDrawable background = new GradientDrawable();
    /**
     * Set once the wrapping has happened, so the view tree changes only once.
     */
    private boolean attached;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        float density = getResources().getDisplayMetrics().density;
        // dp values turned into pixels: at density 2 the padding is 10 px sideways and 2 px
        // vertically, and the corner radius is 16 px.
        int padH = (int) (5 * density);
        int padV = (int) (1 * density);
        setPadding(padH, padV, padH, padV);
        setGravity(Gravity.CENTER);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        background.setCornerRadius(8 * density);
        // Keeping the GradientDrawable lets setBadgeBackgroundColor recolor it without replacing
        // the background.
        setBackgroundDrawable(background);
        setVisibility(View.GONE);
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    /** Shows the badge. */
    public void show() {
        // attach returns without wrapping when there is no target or parent group; attached then
        // stays false, and the next show tries again.
        if (!attached) {
            attach();
        }
        setVisibility(View.VISIBLE);
    }

    /** Hides the badge. */
    public void hide() {
        setVisibility(View.GONE);
    }

    private void attach() {
        if (target == null) {
            return;
        }
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) parent;
        // The index and params are read before removal, so the container takes exactly the
        // target's slot.
        int index = group.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        group.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.setId(View.NO_ID);
        group.addView(container, index, params);
        // The target fills the container, which keeps the target's old size and place.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target so it draws above it, pinned to the top right corner.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        attached = true;
    }
}
