/*
 * Clips the normal ImageView drawing to a circle centered in the view, with a radius of half the
 * shorter side.
 */
package com.melnodex.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn inside the largest circle that fits its bounds (avatars). */
public class CircleImageView extends ImageView {

    private final Path clip = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Rebuilt on each draw, so the circle follows size changes.
        clip.reset();
        // Example: a 100x60 view gets a circle at (50,30) with radius 30, and the areas left and
        // right of it stay empty.
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        // Restoring to the saved count keeps the clip from outliving this draw.
        canvas.restoreToCount(save);
    }
}
