/*
 * Draws a bitmap as it is, at its own pixel size from the canvas origin, with a paint whose alpha
 * and color filter callers can change. Its intrinsic size is the bitmap's size.
 */
package com.melnodex.oldboy.live.common.widget.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class ShaderBitmapDrawable extends Drawable {
    private boolean hasBorder;
    private Paint paint;
    private Bitmap bitmap;

    private static final int shadowColor = 0xB2000000;
    private static final int shadowOffset = 4;

    public ShaderBitmapDrawable(Bitmap bitmap) {
        this.bitmap  = bitmap;
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
    }

    @Override
    public void draw(Canvas canvas) {
        // The bounds are not read here, so the image is not scaled to fit them.
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return bitmap.getWidth();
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
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The context is ignored; this constructor only delegates to the bitmap constructor.
     */
    public ShaderBitmapDrawable(Context context, Bitmap bitmap) {
        this(bitmap);
    }
}
