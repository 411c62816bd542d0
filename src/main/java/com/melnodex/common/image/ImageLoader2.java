/*
 * Starts Glide loads into ImageViews, with per-request options built through the chainable
 * ImageOptions. A process-wide placeholder is added to the options only at build time, so it also
 * applies to options created before setDefaultPlaceholder ran. Loads for a finishing or destroyed
 * Activity, a null context or a null view are skipped.
 */
package com.melnodex.common.image;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.common.image.blur.BlurTransformation;

/**
 * Loads images into ImageViews with Glide for the common modules; a default placeholder, set once
 * at startup, shows while loading and on error.
 */
public final class ImageLoader2 {

    /**
     * A value of 0 means none, and build then adds neither a placeholder nor an error image.
     */
    private static int defaultPlaceholder = 0;

    private ImageLoader2() {
    }

    public static void setDefaultPlaceholder(int resId) {
        defaultPlaceholder = resId;
    }

    /** Options of one request; each setter returns this, so calls chain off create(). */
    public static class ImageOptions {
        /**
         * The object each Glide call returns is stored back, so the chain keeps working whether
         * Glide returns the same object or a new one.
         */
        private RequestOptions options = new RequestOptions();

        public static ImageOptions create() {
            return new ImageOptions();
        }

        public ImageOptions centerCrop() {
            options = options.centerCrop();
            return this;
        }

        public ImageOptions override(int width, int height) {
            options = options.override(width, height);
            return this;
        }

        public ImageOptions resize(int width, int height) {
            // resize and setSize are other names for override.
            return override(width, height);
        }

        public ImageOptions setSize(int width, int height) {
            return override(width, height);
        }

        /** Blurs with the radius after scaling the image down by sampling. */
        public ImageOptions blur(int radius, int sampling) {
            options = options.transform(new BlurTransformation(radius, sampling));
            return this;
        }

        /** The blurred background of the user pages, as blur(radius, sampling) gives it there. */
        public ImageOptions setCorner(int radius, int sampling) {
            return blur(radius, sampling);
        }

        RequestOptions build() {
            RequestOptions result = options;
            // The same drawable serves as both the loading placeholder and the error image.
            if (defaultPlaceholder != 0) {
                result = result.placeholder(defaultPlaceholder).error(defaultPlaceholder);
            }
            return result;
        }
    }

    private static boolean isGone(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Glide refuses to start a load for a destroyed Activity, so such contexts are
            // filtered out here. isDestroyed exists only from API 17; below that, only isFinishing
            // is checked.
            return activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
        }
        // Other contexts, such as the application, count as gone only when null.
        return context == null;
    }

    public static void loadWithOptions(Context context, String url, ImageView target, ImageOptions options) {
        if (target == null || isGone(context)) {
            return;
        }
        // Null options mean Glide defaults plus the shared placeholder.
        ImageOptions opts = options == null ? ImageOptions.create() : options;
        Glide.with(context).load(url).apply(opts.build()).into(target);
    }

    public static void load(Context context, String url, ImageView target, ImageOptions options) {
        loadWithOptions(context, url, target, options);
    }
}
