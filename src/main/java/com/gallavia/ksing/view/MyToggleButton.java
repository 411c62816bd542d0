/*
 * Shows a two-state switch image: setChecked stores the flag and swaps between the on and off
 * drawables, and isChecked reports it.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.gallavia.ksing.R;

public class MyToggleButton extends AppCompatImageView {
    private boolean checked;

    public MyToggleButton(Context context, @android.support.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // The drawable is changed only here, so the image matches the flag only after this setter
        // has run.
        this.checked = checked;
        if (checked) {
            setImageResource(R.drawable.switch_on);
        } else {
            setImageResource(R.drawable.switch_off);
        }
    }
}
