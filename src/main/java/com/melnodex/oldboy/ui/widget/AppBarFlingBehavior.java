/*
 * An AppBarLayout behavior that recomputes the consumed flag of a nested fling from the scrolling
 * child's state before passing it to AppBarLayout.Behavior. Targets that aren't ScrollingViews
 * keep the flag they arrived with.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.View;

public final class AppBarFlingBehavior extends AppBarLayout.Behavior {

    public AppBarFlingBehavior() {
    }

    public AppBarFlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(@NonNull CoordinatorLayout coordinatorLayout,
                                 @NonNull AppBarLayout child,
                                 @NonNull View target,
                                 float velocityX,
                                 float velocityY,
                                 boolean consumed) {
        if (target instanceof ScrollingView) {
            ScrollingView scrollingView = (ScrollingView) target;
            // consumed unless flinging down while the list is already at its top
            if ((velocityY > 0 || scrollingView.computeVerticalScrollOffset() > 0)) {
                consumed = true;
            } else {
                consumed = false;
            }
        }
        // The recomputed flag replaces whatever the child reported; for example, velocityY -3000
        // at offset 0 passes false, while offset 120 passes true at any velocity.
        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }
}
