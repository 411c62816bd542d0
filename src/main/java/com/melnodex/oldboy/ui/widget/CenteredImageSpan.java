/*
 * Draws an inline drawable so its vertical middle lines up with the middle of the surrounding
 * text. Only draw is overridden, so the span's size still comes from ImageSpan, and the drawable
 * must already have bounds before the span is drawn.
 */
package com.melnodex.oldboy.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

/**
 * An image inside a line of text, drawn centred on the text's height instead of sitting on the
 * baseline. The drawable's bounds must be set before it is used.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable) {
        super(drawable);
    }

    public CenteredImageSpan(Drawable drawable, int verticalAlignment) {
        super(drawable, verticalAlignment);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        Drawable d = getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The middle of the text is half way between ascent and descent below the baseline y.
        int transY = y + (fm.descent + fm.ascent) / 2 - d.getBounds().height() / 2;
        // Save and restore keep this translation from shifting whatever the canvas draws after the
        // span.
        canvas.save();
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
