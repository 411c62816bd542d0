/*
 * A frame layout whose loadAd hides it whatever item is passed, and which stores one completion
 * listener for its caller.
 */
package com.melnodex.opera.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.melnodex.opera.data.DownloadTask;

/**
 * The ad shown over the play screen before a video, with a listener told when the ad ends. No ad
 * platform SDK is part of this build (see AdManager): there is no fill, so the view stays hidden
 * and no ad runs or ends.
 */
public class VideoAdView extends FrameLayout {

    public interface AdCompletionListener {
        void onAdFinished();
    }

    private AdCompletionListener listener;

    public VideoAdView(Context context) {
        super(context);
    }

    public VideoAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for an ad to show before the item plays; with no fill the view hides. */
    public void loadAd(DownloadTask item) {
        // The item is not read, and the view is hidden on every call.
        setVisibility(GONE);
    }

    public void setListener(AdCompletionListener listener) {
        this.listener = listener;
    }
}
