/*
 * Runs a small state machine driven by the view's touch listener: idle, dragging from the start
 * side, dragging from the end side, and bouncing back. A move starts a drag only when the adapter
 * reports the view at the matching end. Offsets are tracked here, applied through the subclass and
 * reported to the offset listener, and every state change goes to the state listener. On release,
 * the current offset is handed to a decelerating animator, and the effect returns to idle only
 * when that animator ends.
 */
package com.melnodex.common.ui.view.overscroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.melnodex.common.ui.view.overscroll.adapters.OverScrollAdapter;

/**
 * Over scroll with bounce back: when the adapter's view is at an end and the finger keeps pulling
 * past it, the view follows the finger (the pull is divided by the forward ratio, and a move back
 * by the backward ratio); on release it springs back to rest with a decelerating animation.
 * Subclasses give the axis: how a move is read (TouchHandler), how the offset is read back
 * (OffsetState) and how an offset is applied.
 */
public abstract class OverScrollEffect implements OverScrollDecor, View.OnTouchListener {

    /**
     * Bounds of the bounce duration in milliseconds; within them, the duration scales with how far
     * the view was pulled.
     */
    private static final int MAX_BOUNCE_MS = 800;
    private static final int MIN_BOUNCE_MS = 200;

    protected final OverScrollAdapter adapter;
    private final float dragRatioForward;
    private final float dragRatioBackward;
    private final float decelerateFactor;
    private final TouchHandler touchHandler;
    private final OffsetState offsetState;

    private int state = OverScrollState.STATE_IDLE;
    private boolean dragFromStart;
    /**
     * Current offset along the axis: positive when pulled from the start side, negative from the
     * end side, and 0 at rest.
     */
    private float offset;
    private ValueAnimator bounceAnimator;
    private OnStateChangeListener stateListener = new OverScrollListeners.StateListenerAdapter();
    private OnOffsetChangeListener offsetListener = new OverScrollListeners.OffsetListenerAdapter();

    /**
     * @param rest      the bounce back deceleration (its size is the interpolator's factor)
     * @param stiffness how much a pull away from rest is divided by
     * @param damping   how much a move back toward rest is divided by
     */
    public OverScrollEffect(OverScrollAdapter adapter, float rest, float stiffness, float damping) {
        this.adapter = adapter;
        this.decelerateFactor = rest;
        // A zero ratio becomes 1 so that the drag step never divides by zero.
        this.dragRatioForward = stiffness == 0 ? 1 : stiffness;
        this.dragRatioBackward = damping == 0 ? 1 : damping;
        // The factory methods run inside this constructor, before any subclass field initialisers,
        // so they must not rely on the subclass's own fields.
        this.touchHandler = createTouchHandler();
        this.offsetState = createOffsetState();
        View view = adapter.getView();
        view.setOnTouchListener(this);
        // The view's own over-scroll glow is turned off while this effect takes its place.
        view.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    protected abstract OffsetState createOffsetState();

    protected abstract TouchHandler createTouchHandler();

    protected abstract void applyOffset(View view, float value);

    protected abstract void applyOffsetWithEvent(View view, float value, MotionEvent curEv);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Down events return false so the view still receives them and can begin its normal
        // scrolling.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                return onMove(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return onRelease();
            default:
                return false;
        }
    }

    private boolean onMove(MotionEvent event) {
        View view = getView();
        // Moves during a bounce back are consumed so the view doesn't scroll underneath the
        // animation.
        if (state == OverScrollState.STATE_BOUNCE_BACK) {
            return true;
        }
        // A move that is not along the axis is left to the view.
        if (!touchHandler.handleTouch(view, event)) {
            return false;
        }
        if (state == OverScrollState.STATE_IDLE) {
            // A drag starts only when moving outward past an end: the positive direction while at
            // the start, or the negative direction while at the end.
            boolean atStart = touchHandler.positive && adapter.isInAbsoluteStart();
            boolean atEnd = !touchHandler.positive && adapter.isInAbsoluteEnd();
            if (!atStart && !atEnd) {
                return false;
            }
            dragFromStart = atStart;
            // The drag starts from the offset the handler read off the view, not from zero.
            offset = touchHandler.startOffset;
            setState(atStart ? OverScrollState.STATE_DRAG_START_SIDE : OverScrollState.STATE_DRAG_END_SIDE);
        }
        // Away from rest the pull is stiffer than a move back toward it.
        boolean away = touchHandler.positive == dragFromStart;
        // Example from the start side with stiffness 3 and damping 2: a move of +30 adds 10, then
        // a move of −12 takes off 6.
        float step = touchHandler.delta / (away ? dragRatioForward : dragRatioBackward);
        float next = offset + step;
        // Reaching or crossing zero ends the drag (at or below 0 from the start side, at or above
        // 0 from the end side). The view is put back at rest, 0 is reported, and the state goes to
        // idle, so the next move must find an end again.
        if (dragFromStart ? next <= 0 : next >= 0) {
            // Back at rest: the view scrolls normally again.
            offset = 0;
            applyOffsetWithEvent(view, 0, event);
            offsetListener.onOffsetChanged(this, state, 0);
            setState(OverScrollState.STATE_IDLE);
            return true;
        }
        offset = next;
        applyOffsetWithEvent(view, next, event);
        offsetListener.onOffsetChanged(this, state, next);
        return true;
    }

    private boolean onRelease() {
        // Releases outside a drag, whether idle or during a bounce back, are not consumed.
        if (state != OverScrollState.STATE_DRAG_START_SIDE && state != OverScrollState.STATE_DRAG_END_SIDE) {
            return false;
        }
        final View view = getView();
        // Reads the offset from the view itself, so the animation starts where the view actually
        // is.
        offsetState.captureState(view);
        setState(OverScrollState.STATE_BOUNCE_BACK);
        // A size of 0 or less is treated as 1, which makes any nonzero offset give the full 800ms.
        float size = offsetState.size <= 0 ? 1 : offsetState.size;
        // The duration is 800ms times offset over size, kept within 200–800ms. For a size of
        // 1200px, an offset of 300px gives 200ms, 600px gives 400ms, and 1500px is capped at
        // 800ms.
        int duration = (int) Math.max(MIN_BOUNCE_MS,
                Math.min(MAX_BOUNCE_MS, MAX_BOUNCE_MS * Math.abs(offsetState.startOffset) / size));
        bounceAnimator = ObjectAnimator.ofFloat(view, offsetState.property, offsetState.startOffset, 0f);
        bounceAnimator.setDuration(duration);
        // The interpolator factor is at least 1, so a rest of 0 or 0.5 gives the plain decelerate
        // curve.
        bounceAnimator.setInterpolator(new DecelerateInterpolator(Math.max(1f, Math.abs(decelerateFactor))));
        bounceAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offsetListener.onOffsetChanged(OverScrollEffect.this, OverScrollState.STATE_BOUNCE_BACK,
                        (Float) animation.getAnimatedValue());
            }
        });
        bounceAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs when the animator is cancelled, as in detach, because Animator
                // calls onAnimationEnd after a cancel.
                offset = 0;
                applyOffset(view, 0);
                setState(OverScrollState.STATE_IDLE);
            }
        });
        bounceAnimator.start();
        return true;
    }

    private void setState(int newState) {
        int oldState = state;
        state = newState;
        // Listeners hear only real changes; setting the same state twice is silent.
        if (oldState != newState) {
            stateListener.onStateChanged(this, oldState, newState);
        }
    }

    @Override
    public void setStateListener(OnStateChangeListener listener) {
        // Null restores a no-op listener, so the listener fields are never null.
        stateListener = listener != null ? listener : new OverScrollListeners.StateListenerAdapter();
    }

    @Override
    public void setOffsetListener(OnOffsetChangeListener listener) {
        offsetListener = listener != null ? listener : new OverScrollListeners.OffsetListenerAdapter();
    }

    @Override
    public void detach() {
        if (bounceAnimator != null) {
            // Cancelling ends the animation, and its end listener resets the offset and reports
            // the move to idle.
            bounceAnimator.cancel();
        }
        View view = getView();
        view.setOnTouchListener(null);
        // Sets the mode to OVER_SCROLL_ALWAYS, whatever the view had before the effect was
        // attached.
        view.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        applyOffset(view, 0);
        // Set directly, so no state change is reported from this line.
        state = OverScrollState.STATE_IDLE;
    }

    @Override
    public int getCurrentState() {
        return state;
    }

    @Override
    public View getView() {
        return adapter.getView();
    }
}
