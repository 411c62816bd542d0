/*
 * Plugs into Universal Image Loader as a BitmapDisplayer. Each loaded bitmap is wrapped in a
 * CornerDrawable, which paints the bitmap through a BitmapShader inside a rounded-rectangle path.
 * The shader's matrix and the path are both rebuilt whenever the drawable's bounds change, so the
 * image stretches to the bounds and the corners follow them. Until bounds are set, the path is
 * empty and nothing is drawn.
 */
package com.melnodex.oldboy.ui.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows a loaded image with each corner rounded by its own radius (top-left, top-right,
 * bottom-right, bottom-left, in pixels; 0 keeps a corner square).
 */
public class CornerRadiusDisplayer implements BitmapDisplayer {

    /**
     * Holds eight values in the order Path.addRoundRect expects: an x and a y radius for each
     * corner, clockwise from top-left. The same array is shared by every CornerDrawable this
     * displayer creates.
     */
    private final float[] radii;

    public CornerRadiusDisplayer(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // Each corner's radius is repeated for x and y, so every corner is a circular arc. For
        // example, (10, 0, 0, 10) gives {10,10,0,0,0,0,10,10}, which rounds only the left side.
        radii = new float[]{topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft};
    }

    @Override
    public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
        imageAware.setImageDrawable(new CornerDrawable(bitmap, radii));
    }

    /**
     * Fills the rounded path with a shader-backed, anti-aliased paint rather than clipping the
     * canvas. Alpha and colour filter therefore go straight to that paint, and the intrinsic size
     * is the bitmap's own.
     */
    static class CornerDrawable extends Drawable {

        private final Bitmap bitmap;
        private final BitmapShader shader;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final float[] radii;

        CornerDrawable(Bitmap bitmap, float[] radii) {
            this.bitmap = bitmap;
            this.radii = radii;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
        }

        @Override
        protected void onBoundsChange(Rect bounds) {
            super.onBoundsChange(bounds);
            Matrix matrix = new Matrix();
            // FILL scales width and height independently, so the bitmap is stretched, not cropped,
            // to the bounds. For example, a 200x100 bitmap in 100x100 bounds is squeezed to half
            // its width.
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(bounds),
                    Matrix.ScaleToFit.FILL);
            shader.setLocalMatrix(matrix);
            // Without the reset, each bounds change would add another rounded rectangle to the
            // same path.
            path.reset();
            path.addRoundRect(new RectF(bounds), radii, Path.Direction.CW);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return bitmap.getWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return bitmap.getHeight();
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
