/*
 * Keeps one shown flag for the attached view and animates its translationX between 0 and the
 * view's width. Each call cancels the running animation first, so a quick hide followed by show
 * ends at the shown position.
 */
package com.melnodex.oldboy.live.common.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.View;

/**
 * 清屏：把直播间的控制层（消息、按钮等）向右滑出屏幕，再滑回来。
 * hide slides the attached layer out to the right and then hides it; show brings it back.
 * Calls before attach do nothing.
 */
public class ControlLayerHelper {
    private static final long DURATION_MS = 300;

    private final Context context;
    private View layer;
    private boolean shown = true;

    public ControlLayerHelper(Context context) {
        this.context = context;
    }

    public void attach(View layer) {
        this.layer = layer;
    }

    public void show() {
        if (layer == null || shown) return;
        shown = true;
        layer.animate().cancel();
        layer.setVisibility(View.VISIBLE);
        layer.animate().translationX(0).setDuration(DURATION_MS).setListener(null).start();
    }

    public void hide() {
        if (layer == null || !shown) return;
        shown = false;
        final View target = layer;
        // Before layout the view's width is 0, so the screen width is used to make sure it slides
        // fully off.
        int width = target.getWidth() > 0 ? target.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
        target.animate().cancel();
        target.animate().translationX(width).setDuration(DURATION_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Checked again because a show during the slide cancels it; cancelling still ends
                // the animation, and this check keeps the layer visible.
                if (!shown) target.setVisibility(View.INVISIBLE);
            }
        }).start();
    }
}
