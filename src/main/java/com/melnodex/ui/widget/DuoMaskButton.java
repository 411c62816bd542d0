/*
 * Dims the whole button to 60% opacity while it is pressed or disabled.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** A Button that is masked (drawn dimmer) while pressed or disabled. */
public class DuoMaskButton extends Button {

    private static final float MASK_ALPHA = 0.6f;

    public DuoMaskButton(Context context) {
        super(context);
    }

    public DuoMaskButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // drawableStateChanged runs on each press, release and enable change, so the alpha always
        // matches the current state.
        setAlpha(isPressed() || !isEnabled() ? MASK_ALPHA : 1f);
    }
}
