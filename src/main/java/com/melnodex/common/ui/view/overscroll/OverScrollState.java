/*
 * Integer state codes passed to listeners: idle, dragging at either side, and bouncing back.
 */
package com.melnodex.common.ui.view.overscroll;

public interface OverScrollState {
    int STATE_IDLE = 0;
    int STATE_DRAG_START_SIDE = 1;
    int STATE_DRAG_END_SIDE = 2;
    int STATE_BOUNCE_BACK = 3;
}
