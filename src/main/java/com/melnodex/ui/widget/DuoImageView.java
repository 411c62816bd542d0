package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DuoImageView extends ImageView {

    public DuoImageView(Context context) {
        super(context);
    }

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
