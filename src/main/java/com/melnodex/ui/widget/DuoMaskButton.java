package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class DuoMaskButton extends Button {

    public DuoMaskButton(Context context) {
        super(context);
    }

    public DuoMaskButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
