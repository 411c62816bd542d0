/*
 * Draws a bitmap clipped to a circle, and can instead shift it onto a shadow disc with a small
 * badge in its lower-right corner. The first constructor builds one anti-aliased paint with a
 * clamped BitmapShader, which maps bitmap pixels one-to-one onto canvas coordinates, so drawing a
 * circle with that paint shows the bitmap inside it. The badge is decoded only when the
 * three-argument constructor gets true. draw shows the badge only if that load succeeded, and
 * otherwise draws the plain circle. The size always comes from the bitmap, not from the bounds.
 */
package com.melnodex.oldboy.live.common.widget.danmaku;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.melnodex.oldboy.R;

public class CircleAvatarDrawable extends Drawable {
    private boolean showBadge;
    private Paint paint;
    private Bitmap bitmap;
    private Bitmap badgeBitmap;

    private static final int shadowColor = 0xB2000000;
    private static final int shadowOffset = 4;

    public CircleAvatarDrawable(Bitmap bitmap) {
        this.bitmap  = bitmap;
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
    }

    /**
     * Decodes ic_liked and copies it at 80% scale with filtering, so a 50x50 resource becomes
     * 40x40. A failed decode leaves badgeBitmap null.
     */
    private void loadBadge(Context context) {
        Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_liked);
        if(null != tmp) {
            Matrix matrix = new Matrix();
            matrix.postScale(0.8f,0.8f);
            badgeBitmap = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), matrix, true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Badge branch draws the shadow disc first, then the avatar shifted by shadowOffset so the
        // shadow shows below and to the right, then the badge on top.
        if(showBadge && badgeBitmap != null) {
            Paint shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setColor(shadowColor);
            canvas.drawCircle(getIntrinsicWidth()/2 + shadowOffset, getIntrinsicHeight()/2 + shadowOffset, getIntrinsicWidth()/2 + shadowOffset, shadowPaint);
            canvas.translate(shadowOffset,shadowOffset);
            canvas.drawCircle(getIntrinsicWidth()/2, getIntrinsicHeight()/2, getIntrinsicWidth()/2, paint);
            Rect rect = new Rect(0, 0, badgeBitmap.getWidth(), badgeBitmap.getHeight());
            // The destination sits at the bottom-right. With a 100x100 avatar and a 40x40 badge it
            // spans (68,68) to (108,108) in the translated canvas.
            Rect rectf = new Rect((getIntrinsicWidth() - badgeBitmap.getWidth() + shadowOffset * 2),
                    (getIntrinsicHeight() - badgeBitmap.getHeight()) + shadowOffset * 2, getIntrinsicWidth() + shadowOffset * 2, getIntrinsicHeight() + shadowOffset * 2);

            Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            badgePaint.setFilterBitmap(true);
            badgePaint.setDither(true);

            canvas.drawBitmap(badgeBitmap, rect, rectf, badgePaint);
        } else {
            // The radius is half the width by integer division, so a 101-pixel-wide bitmap gets
            // centre x 50 and radius 50.
            canvas.drawCircle(getIntrinsicWidth()/2, getIntrinsicHeight()/2, getIntrinsicWidth()/2, paint);
        }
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
        // Alpha and the color filter reach only the avatar paint. The shadow and badge paints are
        // created anew in each draw.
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

    public CircleAvatarDrawable(Context context, Bitmap bitmap, boolean badge) {
        this(bitmap);
        this.showBadge = badge;
        if(badge) {
            loadBadge(context);
        }
    }
}
