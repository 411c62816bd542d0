/*
 * A subclass fills these fields in captureState. OverScrollEffect calls it on release, then
 * animates property from startOffset to zero, timed by startOffset against size.
 */
package com.melnodex.common.ui.view.overscroll;

import android.util.Property;
import android.view.View;

/**
 * The view's offset along the effect's axis when a bounce back starts: the translation property
 * that moves it, the offset and the view's size along that axis.
 */
public abstract class OffsetState {

    protected Property<View, Float> property;
    protected float startOffset;
    protected float size;

    protected abstract void captureState(View view);
}
