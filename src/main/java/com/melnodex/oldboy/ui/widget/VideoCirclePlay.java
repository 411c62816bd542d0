/*
 * A CirclePlay used by the video player, with one extra call that swaps its progress child out for
 * its play child without touching the play state.
 */
package com.melnodex.oldboy.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.melnodex.oldboy.R;
import com.melnodex.oldboy.ui.widget.audio.CirclePlay;

/**
 * The round play button with progress of the floating video player. Besides the audio states it
 * can bring the play button back after loading without changing the play state.
 */
public class VideoCirclePlay extends CirclePlay {

    public VideoCirclePlay(Context context) {
        super(context);
    }

    public VideoCirclePlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Both children are looked up by id on each call, and only their visibility changes.
     */
    public void showPlayView() {
        findViewById(R.id.mProgress).setVisibility(GONE);
        findViewById(R.id.mPlayView).setVisibility(VISIBLE);
    }
}
