package com.melnodex.common.ui.view.overscroll;

/**
 * Interface for offset change events
 */
public interface OnOffsetChangeListener {

    /**
     * Called when the offset changes.
     *
     * @param decor    instance
     * @param state    current state of the view holding offset, one of the {@link OverScrollState} values
     * @param offset   the new offset
     */
    void onOffsetChanged(OverScrollDecor decor, int state, float offset);
}
