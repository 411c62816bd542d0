/*
 * Adds nothing to CenteredImageSpan; the drawable still needs its bounds set before use.
 */
package com.melnodex.oldboy.ui.widget;

import android.graphics.drawable.Drawable;

/**
 * The "new" badge drawn in front of a list title, centred on the title's text.
 */
public class NewBadgeSpan extends CenteredImageSpan {

    public NewBadgeSpan(Drawable drawable) {
        super(drawable);
    }
}
