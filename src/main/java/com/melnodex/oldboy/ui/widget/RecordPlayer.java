/*
 * Extends the Jzvd standard player only to report screen-mode changes. The full-screen and
 * normal-screen switches run as usual, and then the optional listener is called with true or
 * false.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.jzvd.JzvdStd;

/**
 * The player of a recorded song's video, with the usual controls. It tells its page when it goes
 * full screen and back, so the page can hide and show its own header.
 */
public class RecordPlayer extends JzvdStd {

    public interface FullScreenListener {
        void onFullScreenListener(boolean fullScreen);
    }

    /**
     * At most one listener is held; setting another replaces it, and null stops the calls.
     */
    private FullScreenListener fullScreenListener;

    public RecordPlayer(Context context) {
        super(context);
    }

    public RecordPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFullScreenListener(FullScreenListener listener) {
        this.fullScreenListener = listener;
    }

    @Override
    public void setScreenFullscreen() {
        // The listener is called after super, once the switch has been made.
        super.setScreenFullscreen();
        if (fullScreenListener != null) {
            fullScreenListener.onFullScreenListener(true);
        }
    }

    @Override
    public void setScreenNormal() {
        super.setScreenNormal();
        if (fullScreenListener != null) {
            fullScreenListener.onFullScreenListener(false);
        }
    }
}
