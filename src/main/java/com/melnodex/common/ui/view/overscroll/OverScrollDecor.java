/*
 * Interface for an attached over-scroll effect: listener setters, detach, current state and the
 * decorated view.
 */
package com.melnodex.common.ui.view.overscroll;

import android.view.View;

public interface OverScrollDecor {

    void setStateListener(OnStateChangeListener listener);
    void setOffsetListener(OnOffsetChangeListener listener);
    void detach();
    int getCurrentState();

    View getView();
}
