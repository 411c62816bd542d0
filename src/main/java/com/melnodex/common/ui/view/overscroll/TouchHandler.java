/*
 * OverScrollEffect calls handleTouch on each move and reads these three fields right afterward.
 * The fields hold meaningful values only when handleTouch returned true. positive gives the
 * direction of delta.
 */
package com.melnodex.common.ui.view.overscroll;

import android.view.MotionEvent;
import android.view.View;

/**
 * Reads one move event along the effect's axis: handleTouch returns whether the move is along the
 * axis, and then leaves the view's current offset, the move's delta and its direction here.
 */
public abstract class TouchHandler {

    protected float startOffset;
    protected float delta;
    protected boolean positive;

    public abstract boolean handleTouch(View view, MotionEvent curEv);
}
