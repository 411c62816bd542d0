/*
 * Over-scroll effect fixed to the horizontal axis. The offset state always uses translationX and
 * the view's width, and the touch handler accepts a move only when its horizontal change is at
 * least as large as its vertical change. Offsets are applied as translationX, optionally shifting
 * the current motion event to match.
 */
package com.melnodex.common.ui.view.overscroll;

import android.view.MotionEvent;
import android.view.View;

import com.melnodex.common.ui.view.overscroll.adapters.OverScrollAdapter;

/**
 * Over scroll decorator along the horizontal axis.
 */
public class HorizontalOverScrollEffect extends OverScrollEffect {
    /**
     * Creates horizontal decorator with default parameters.
     * @param adapter scroll values adapter
     */
    public HorizontalOverScrollEffect(OverScrollAdapter adapter) {
        this(adapter, 3.0F, 1.0F, -2.0F);
    }

    /**
     * Creates horizontal decorator with custom parameters.
     *
     * @param adapter scroll values adapter
     */
    public HorizontalOverScrollEffect(OverScrollAdapter adapter, float stiffness, float damping, float rest) {
        // The arguments go to the superclass in its order: rest, stiffness, damping.
        super(adapter, rest, stiffness, damping);
    }

    @Override
    protected OffsetState createOffsetState() {
        return new HorizontalOffsetState();
    }

    @Override
    protected TouchHandler createTouchHandler() {
        return new HorizontalTouchHandler();
    }

    @Override
    protected void applyOffset(View view, float value) {
        view.setTranslationX(value);
    }

    @Override
    protected void applyOffsetWithEvent(View view, float value, MotionEvent curEv) {
        view.setTranslationX(value);
        curEv.offsetLocation(value - curEv.getX(0), 0);
    }

    protected static class HorizontalTouchHandler extends TouchHandler {
        @Override
        public boolean handleTouch(View view, MotionEvent curEv) {
            if (curEv.getHistorySize() == 0) {
                return false;
            }
            float dy = curEv.getY(0) - curEv.getHistoricalY(0, 0);
            float dx = curEv.getX(0) - curEv.getHistoricalX(0, 0);
            // Mostly vertical moves are left alone, while a tie counts as horizontal; for example,
            // dx 5 and dy -5 pass.
            if (Math.abs(dx) < Math.abs(dy)) {
                return false;
            }
            startOffset = view.getTranslationX();
            delta = dx;
            positive = dx > 0;
            return true;
        }
    }

    protected static class HorizontalOffsetState extends OffsetState {
        public HorizontalOffsetState() {
            // The property never changes, so it is set once here, and captureState refreshes only
            // the offset and size.
            property = View.TRANSLATION_X;
        }

        @Override
        protected void captureState(View view) {
            startOffset = view.getTranslationX();
            size = view.getWidth();
        }
    }
}
