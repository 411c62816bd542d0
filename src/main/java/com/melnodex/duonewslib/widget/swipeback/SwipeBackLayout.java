/*
 * Lets the user drag a page's content right from the left edge to finish its activity.
 * ViewDragHelper reads the touches this layout intercepts, and DragCallback limits the drag to the
 * content and records its offset in contentLeft, which onLayout uses to place the content. On
 * release the content settles back to 0 or off at full width, and computeScroll keeps the settle
 * running until the activity finishes.
 */
package com.melnodex.duonewslib.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so it can be dragged to the right from the left edge; released past
 * a third of the width (or flung), the page slides out and the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Fraction of the content width past which a release finishes: on a 1080 px wide page, more
     * than 324 px.
     */
    private static final float FINISH_THRESHOLD = 0.3f;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private boolean enableGesture = true;
    /**
     * The content's left offset, kept so a relayout during a drag does not snap the content back
     * to 0.
     */
    private int contentLeft;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Moves the activity's content into this layout, which takes its place in the window. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child holds the activity's content, so setContentView must have run
        // before this.
        ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    public void scrollToFinishActivity() {
        if (contentView == null) {
            if (activity != null) activity.finish();
            return;
        }
        // Slides the content off to the right; the settle drives onViewPositionChanged, which
        // finishes the activity once the offset reaches the width.
        dragHelper.smoothSlideViewTo(contentView, getWidth(), 0);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onInterceptTouchEvent(event);
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            // If the helper throws this, the event is not intercepted and goes on to the children.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null) {
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    public void computeScroll() {
        // True while a settle is running; each frame posts another redraw until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Keeps the content between 0 and its width; on a 1080 px page, -20 becomes 0 and 1200
            // becomes 1080.
            return Math.min(child.getWidth(), Math.max(left, 0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            // Reached only when the content is fully off screen. isFinishing stops a second finish
            // on later moves, and the zero transition avoids a second animation.
            if (left >= changedView.getWidth() && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            // Any rightward fling speed finishes, as does an offset past the threshold; width 1080
            // released at 400 with no speed finishes, while at 300 it returns.
            boolean finish = xvel > 0 || contentLeft > width * FINISH_THRESHOLD;
            dragHelper.settleCapturedViewAt(finish ? width : 0, 0);
            invalidate();
        }
    }
}
