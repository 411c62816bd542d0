/*
 * Over-scroll effect whose axis follows the view's current orientation. Each hook casts the view
 * to HVViewPager and uses translationX when isHorizontal() is true, otherwise translationY. The
 * offset state captures the property, start offset and size along that axis. The touch handler
 * reports the drag delta along the same axis and declines when over-scroll is disabled on the
 * pager. The decorated view must therefore be an HVViewPager, or the casts throw
 * ClassCastException.
 */
package com.melnodex.common.ui.view.overscroll;

import android.view.MotionEvent;
import android.view.View;

import com.melnodex.common.ui.view.hvviewpager.HVViewPager;
import com.melnodex.common.ui.view.overscroll.adapters.OverScrollAdapter;

/**
 * Over scroll decorator with adaptive orientation getter
 */
public class HVOverScrollEffect extends OverScrollEffect {
    /**
     * Creates the decorator with default parameters.
     *
     * @param adapter scroll values adapter
     */
    public HVOverScrollEffect(OverScrollAdapter adapter) {
        this(adapter, 3.0F, 1.0F, -2.0F);
    }

    /**
     * Creates the decorator with custom parameters.
     *
     * @param adapter scroll values adapter
     */
    public HVOverScrollEffect(OverScrollAdapter adapter, float stiffness, float damping, float rest) {
        // The superclass takes rest first, so the arguments are reordered from (stiffness,
        // damping, rest) to (rest, stiffness, damping).
        super(adapter, rest, stiffness, damping);
    }

    @Override
    protected OffsetState createOffsetState() {
        return new AdaptiveOffsetState();
    }

    @Override
    protected TouchHandler createTouchHandler() {
        return new AdaptiveTouchHandler();
    }

    @Override
    protected void applyOffset(View view, float value) {
        if (((HVViewPager) view).isHorizontal()) {
            view.setTranslationX(value);
        } else {
            view.setTranslationY(value);
        }
    }

    @Override
    protected void applyOffsetWithEvent(View view, float value, MotionEvent curEv) {
        if (((HVViewPager) view).isHorizontal()) {
            view.setTranslationX(value);
            // Shifts the event so its first pointer's x equals value, because offsetLocation adds
            // the difference; for example, x 40 and value 25 give an offset of -15.
            curEv.offsetLocation(value - curEv.getX(0), 0);
        } else {
            view.setTranslationY(value);
            curEv.offsetLocation(0, value - curEv.getY(0));
        }
    }

    protected static class AdaptiveOffsetState extends OffsetState {
        @Override
        protected void captureState(View view) {
            if (((HVViewPager) view).isHorizontal()) {
                property = View.TRANSLATION_X;
                startOffset = view.getTranslationX();
                size = view.getWidth();
            } else {
                property = View.TRANSLATION_Y;
                startOffset = view.getTranslationY();
                size = view.getHeight();
            }
        }
    }

    protected static class AdaptiveTouchHandler extends TouchHandler {
        @Override
        public boolean handleTouch(View view, MotionEvent curEv) {
            boolean check = false;
            // Without historical samples there is no earlier point to diff against, so no drag is
            // reported.
            if (curEv.getHistorySize() == 0) {
                return false;
            }
            // Each delta runs from the oldest historical sample in this batch to the current
            // position of the first pointer.
            float dy = curEv.getY(0) - curEv.getHistoricalY(0, 0);
            float dx = curEv.getX(0) - curEv.getHistoricalX(0, 0);
            HVViewPager horizontalViewPager = (HVViewPager) view;
            // No dominant-axis test is made here; only the pager's orientation decides whether dx
            // or dy is used.
            if (!horizontalViewPager.isOverScrollEnabled()) {
                check = false;
            } else if (!horizontalViewPager.isHorizontal()) {
                startOffset = view.getTranslationY();
                delta = dy;
                positive = dy > 0;
                check = true;
            } else {
                startOffset = view.getTranslationX();
                delta = dx;
                positive = dx > 0;
                check = true;
            }
            return check;
        }
    }
}
