/*
 * Only changes the touched view's alpha; the fragment reference is kept but not used.
 */
package com.melnodex.oldboy.sing;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pressed look of the "take cover" button of the video post-production page: it dims while
 * touched. The touch is not consumed, so the tap still reaches the click handler.
 */
class CoverTouchListener implements View.OnTouchListener {

    private final RecordVideoMakeFragment fragment;

    CoverTouchListener(RecordVideoMakeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Half transparent while the finger is down; moves leave it unchanged.
                v.setAlpha(0.5f);
                break;
            case MotionEvent.ACTION_UP:
            // Cancel also restores full alpha, so an interrupted touch does not leave the button
            // dimmed.
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
        }
        return false;
    }
}
