/*
 * Sets its image from StateDrawables.createFromName using a name prefix. The prefix is read once
 * from the statusimage XML attribute in the layout constructor or passed later to setStatusImage;
 * without one it behaves as a plain ImageView.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.melnodex.lib.R;
import com.melnodex.ui.utils.StateDrawables;

/**
 * An ImageView whose image is a state list made from drawables named after one prefix
 * (prefix_normal, prefix_pressed ...), given by the statusimage attribute or setStatusImage.
 */
public class DuoImageView extends ImageView {

    public DuoImageView(Context context) {
        super(context);
    }

    public DuoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DuoImageView);
        String prefix = a.getString(R.styleable.DuoImageView_statusimage);
        // Recycled right after reading, as TypedArray requires.
        a.recycle();
        // Without the attribute, any image set by other attributes such as src is kept.
        if (prefix != null) {
            setStatusImage(prefix, context);
        }
    }

    public void setStatusImage(String prefix, Context context) {
        setImageDrawable(StateDrawables.createFromName(context, prefix));
    }
}
