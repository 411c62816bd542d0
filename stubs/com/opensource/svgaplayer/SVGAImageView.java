package com.opensource.svgaplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for SVGAPlayer's animation view. It draws nothing: y() (start) reports the play as
 * finished through SVGACallback.c() right away, and m() (stop) clears the item.
 */
public class SVGAImageView extends ImageView {
    /**
     * Stored but never read, so every start ends after no frames at all; SVGAPlayer itself repeats
     * the animation this many times and calls onStep for each frame.
     */
    private int loops;
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;

    public SVGAImageView(Context context) {
        super(context);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        this.videoItem = videoItem;
    }

    /** Starts the animation. */
    public void y() {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.c();
            }
        });
    }

    /** Stops the animation and clears the item. */
    public void m() {
        videoItem = null;
        setImageDrawable(null);
    }
}
