/*
 * ImageView used as a two-state switch. setChecked either swaps straight to the static on/off
 * image or plays an open/close frame animation. After an animation, the static image is swapped in
 * once the summed frame durations have passed, through a Handler-posted runnable. updateImage is
 * the only place that picks the static image from checked.
 */
package com.melnodex.oldboy.live.audience;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnodex.oldboy.R;

public class TCCustomSwitch extends ImageView {

    private Handler handler;
    private Runnable updateRunnable;
    private boolean checked = false;

    private AnimationDrawable animationDrawable;

    private void init() {
        handler = new Handler();
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateImage();
            }
        };
    }

    private void updateImage() {
        if (checked) {
            setImageResource(R.drawable.btn_switch_on);
        } else {
            setImageResource(R.drawable.btn_switch_off);
        }
    }

    public int getTotalDuration(AnimationDrawable aniDrawable) {
        int iDuration = 0;

        // Adds each frame's duration in ms; five frames of 40 ms give a delay of 200.
        for (int i = 0; i < aniDrawable.getNumberOfFrames(); i++) {
            iDuration += aniDrawable.getDuration(i);
        }
        return iDuration;
    }

    public TCCustomSwitch(Context context) {
        super(context);
        init();
    }

    public TCCustomSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TCCustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean newChecked, boolean isNeedAnim) {
        // Setting the current state again does nothing, so the animation isn't replayed.
        if (newChecked == checked) {
            return;
        }
        checked = newChecked;
        if (isNeedAnim) {
            if (checked) {
                setImageResource(R.drawable.switch_open);
            } else {
                setImageResource(R.drawable.switch_close);
            }
            // The open/close drawables are cast to AnimationDrawable, so they must be frame
            // animations.
            animationDrawable = (AnimationDrawable) getDrawable();
            animationDrawable.start();
            int iDuration = getTotalDuration(animationDrawable);
            // The runnable reads checked when it runs, so it shows the state current at that
            // moment even if setChecked was called again during the animation.
            handler.postDelayed(updateRunnable, iDuration);
        } else {
            updateImage();
        }
    }
}
