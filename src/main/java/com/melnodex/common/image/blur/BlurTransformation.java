/*
 * A Glide bitmap transformation that shrinks the source by the sampling factor, then blurs the
 * small copy. transform draws the scaled source into a pooled bitmap and calls blur, which
 * alternates horizontal and vertical boxBlur passes between two int arrays. equals, hashCode and
 * updateDiskCacheKey all derive from radius, sampling and version, so Glide's memory and disk
 * caches keep differently blurred results apart.
 */
package com.melnodex.common.image.blur;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs an image for Glide: the bitmap is scaled down by sampling, then blurred with three passes
 * of a box blur of the given radius (close to a Gaussian blur). Backgrounds behind user pages and
 * players use it.
 */
public class BlurTransformation extends BitmapTransformation {

    /**
     * Part of the disk cache key, so changing it makes earlier cached blurs unreachable.
     */
    private static final String ID = "com.melnodex.common.image.blur.BlurTransformation.1";
    private static final int DEFAULT_RADIUS = 25;
    private static final int DEFAULT_SAMPLING = 1;

    private final int radius;
    private final int sampling;
    private final long version;

    public BlurTransformation() {
        this(DEFAULT_RADIUS, DEFAULT_SAMPLING);
    }

    public BlurTransformation(int radius) {
        this(radius, DEFAULT_SAMPLING);
    }

    public BlurTransformation(int radius, int sampling) {
        this(radius, sampling, 0);
    }

    /** version only tells apart blurred images of one source in Glide's caches (a video frame time, say). */
    public BlurTransformation(int radius, int sampling, long version) {
        // Both values are kept at least 1: a sampling of 0 would divide by zero in transform, and
        // a radius of 0 becomes 1.
        this.radius = Math.max(1, radius);
        this.sampling = Math.max(1, sampling);
        this.version = version;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // For example, a 1080x1920 source with sampling 4 gives a 270x480 bitmap, and never
        // smaller than 1x1. The result keeps this reduced size.
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setDensity(toTransform.getDensity());
        Canvas canvas = new Canvas(bitmap);
        // Scaling the canvas by 1/sampling draws the whole source into the smaller bitmap.
        // FILTER_BITMAP_FLAG smooths the downscale.
        canvas.scale(1f / sampling, 1f / sampling);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);
        blur(bitmap, radius);
        return bitmap;
    }

    /** Three box-blur passes over rows and columns, in place. */
    static void blur(Bitmap bitmap, int radius) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Each horizontal pass writes into tmp and the vertical pass writes back into pixels, so
        // pixels holds the current image after every pair.
        int[] tmp = new int[w * h];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, true);
            boxBlur(tmp, pixels, w, h, radius, false);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Averages each pixel with its radius neighbours along rows (horizontal) or columns. */
    static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            // Running per-channel sums of the sliding window.
            long a = 0, r = 0, g = 0, b = 0;
            int count = 0;
            // Seeds the window centred on position 0. Indexes below 0 clamp to 0, so the edge
            // pixel counts radius+1 times and count is always 2*radius+1.
            for (int i = -radius; i <= radius; i++) {
                int k = Math.min(Math.max(i, 0), length - 1);
                int p = in[start + k * step];
                // Alpha uses >>> so it stays within 0 to 255 instead of turning negative.
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                count++;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel average. For example, radius 1 on a line
                // of 10, 20, 30, 40 gives sums 40, 60, 90, 110 and outputs 13, 20, 30, 36.
                out[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16
                        | (int) (g / count) << 8 | (int) (b / count);
                // Slides the window one step by dropping the pixel at i-radius and adding the one
                // at i+radius+1. Both are clamped to the line, so the edges repeat the end pixels.
                int outIndex = Math.min(Math.max(i - radius, 0), length - 1);
                int inIndex = Math.min(i + radius + 1, length - 1);
                int po = in[start + outIndex * step];
                int pi = in[start + inIndex * step];
                a += (pi >>> 24) - (po >>> 24);
                r += ((pi >> 16) & 0xff) - ((po >> 16) & 0xff);
                g += ((pi >> 8) & 0xff) - ((po >> 8) & 0xff);
                b += (pi & 0xff) - (po & 0xff);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BlurTransformation)) {
            return false;
        }
        BlurTransformation other = (BlurTransformation) o;
        return other.radius == radius && other.sampling == sampling && other.version == version;
    }

    @Override
    public int hashCode() {
        // Must agree with equals, and it does: equal objects get equal values, since every term
        // comes from the compared fields.
        return ID.hashCode() + radius * 1000 + sampling * 10 + (int) (version ^ (version >>> 32));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // For example, radius 25, sampling 1 and version 0 append "25.1.0" directly to ID.
        messageDigest.update((ID + radius + "." + sampling + "." + version).getBytes(Charset.forName("UTF-8")));
    }
}
