/*
 * Empty implementations of both listener interfaces, so a caller can subclass one and override
 * only the callback it needs.
 */
package com.melnodex.common.ui.view.overscroll;

public interface OverScrollListeners {
    class StateListenerAdapter implements OnStateChangeListener {
        @Override
        public void onStateChanged(OverScrollDecor decor, int oldState, int newState) {

        }
    }

    class OffsetListenerAdapter implements OnOffsetChangeListener {
        @Override
        public void onOffsetChanged(OverScrollDecor decor, int state, float offset) {

        }
    }

}
