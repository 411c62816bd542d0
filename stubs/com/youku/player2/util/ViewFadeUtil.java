package com.youku.player2.util;

import android.animation.Animator;
import android.view.View;

/** Stand-in for the Youku player's fade helper: fades a view in or out over 300 ms. */
public class ViewFadeUtil {
    private static final long DURATION = 300;

    public static void fadeIn(View view, Animator.AnimatorListener listener) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(DURATION).setListener(listener).start();
    }

    public static void fadeOut(final View view, Animator.AnimatorListener listener) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(1f);
        view.animate().alpha(0f).setDuration(DURATION).setListener(listener).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        }).start();
    }
}
