package com.melnodex.common.ui.view.overscroll;

/**
 * Receives every state transition with both the old and the new state.
 */
public interface OnStateChangeListener {
    /**
     * Called when the state changes; states are one of the {@link OverScrollState} values.
     *
     * @param decor    view
     * @param oldState previous state of the scroll view
     * @param newState current state of the scroll view
     */
    void onStateChanged(OverScrollDecor decor, int oldState, int newState);
}
