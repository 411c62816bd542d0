/*
 * Loads images into views with Glide, either through fixed-shape helpers for a circle, rounded
 * corners or a plain resource, or through loadInto, which the load overloads without a resource id
 * all reach. loadInto starts from defaults built from defaultPlaceholder and layers a
 * RequestConfig's options on top. It then hands the request to an ImageView, or, for any other
 * View, passes the finished drawable to the config's BackgroundSetter. setDefaultPlaceholder
 * affects only loadInto requests started after the call, and the fixed-shape helpers ignore it.
 * Many public methods are aliases that forward to loadImage, loadCircle, loadRes or load.
 */
package com.melnodex.oldboy.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.melnodex.common.BaseApplicatoin;
import com.melnodex.common.image.blur.BlurTransformation;
import com.melnodex.common.util.DensityUtils2;
import com.melnodex.common.util.FileUtil2;
import com.melnodex.oldboy.App;
import com.melnodex.oldboy.thirdparty.umeng.AnalyticsManager;
import com.melnodex.oldboy.storage.StoragePaths;

public class ImageLoader2 {
    /**
     * The private constructor keeps the class as static helpers only.
     */
    private ImageLoader2() {
    }

    private static final String LOG_TAG = "ImageLoader";

    /**
     * Zero means no default is set. Any other value becomes the placeholder, fallback and error
     * image of every loadInto request.
     */
    private static int defaultPlaceholder = 0;

    /**
     * Collects per-request settings for loadInto. Each setter returns this, so calls chain from
     * create().
     */
    public static class RequestConfig {
        private RequestListener listener;
        private RequestOptions options;
        private BackgroundSetter backgroundSetter;


        /**
         * Starts with empty options, so a config with no setters adds nothing over the defaults.
         */
        private RequestConfig() {
            this.options = new RequestOptions();
        }

        public static RequestConfig create() {
            return new RequestConfig();
        }

        /**
         * Attached only when the target is an ImageView; for other views it is never called.
         */
        public RequestConfig listener(RequestListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each of these blur calls replaces any transformation set earlier in the chain, including
         * centerCrop, so only the last one takes effect.
         */
        public RequestConfig transformDefault() {
            options = options.transform(new BlurTransformation());
            return this;
        }

        public RequestConfig transformRadius(int blurRadius) {
            options = options.transform(new BlurTransformation(blurRadius));
            return this;
        }

        public RequestConfig transformSize(int width, int height) {
            options = options.transform(new BlurTransformation(width, height));
            return this;
        }

        public RequestConfig transformDuration(int width, int height, long duration) {
            options = options.transform(new BlurTransformation(width, height, duration));
            return this;
        }

        public RequestConfig centerCrop() {
            // autoClone makes later changes to these options produce copies instead of changing
            // this instance.
            options = options.centerCrop().autoClone();
            return this;
        }

        public RequestConfig error(Drawable drawable) {
            options = options.error(drawable);
            return this;
        }

        public RequestConfig override(int width, int height) {
            options = options.override(width, height);
            return this;
        }

        public RequestConfig placeholder(Drawable drawable) {
            options = options.placeholder(drawable);
            return this;
        }

        public RequestConfig roundedCorners(int radius) {
            // Replaces the whole options object rather than adding to it, so error, placeholder,
            // override or blur set earlier in the chain are lost. Call it first.
            options = RequestOptions.bitmapTransform(new RoundedCorners(radius));
            return this;
        }

        public RequestConfig setBackgroundSetter(BackgroundSetter backgroundSetter) {
            this.backgroundSetter = backgroundSetter;
            return this;
        }

        public RequestConfig sizeMultiplier(float sizeMultiplier) {
            // For example, 0.5 loads at half the target's size, while 1.5 or -0.1 throws before
            // the options change.
            if (sizeMultiplier < 0 || sizeMultiplier > 1) {
                throw new IllegalArgumentException("sizeMultiplier must be between 0 and 1");
            }
            options = options.sizeMultiplier(sizeMultiplier);
            return this;
        }
    }

    /**
     * Subclassed to decide how a non-ImageView shows the loaded drawable. The default sets it as
     * the view background and does nothing for a null view.
     */
    public static abstract class BackgroundSetter {
        public void applyBackground(View view, Drawable drawable) {
            if (view != null) {
                // noinspection deprecation
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * The resource is cut to a circle. No placeholder is set.
     */
    public static void loadCircleRes(Context context, int resId,
                                     ImageView target) {
        Glide.with(context).load(resId).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(target);
    }

    /**
     * A null context returns before Glide is touched, so the view keeps its current image.
     */
    public static void loadCircle(Context context, String url, ImageView target, int resId) {
        if (context == null) {
            return;
        }
        // resId covers loading, a null url through fallback, and failure, all drawn with the same
        // circle crop.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop()).placeholder(resId).fallback(resId).error(resId);
        Glide.with(context).load(url).apply(requestOptions).into(target);
    }

    public static void loadRes(Context context, int resId,
                               ImageView target) {
        Glide.with(context).load(resId).into(target);
    }

    /**
     * Uses loadInto with no config, so only the defaults from defaultPlaceholder apply.
     */
    public static void load(Context context, String url,
                            View target) {
        loadInto(Glide.with(context), url, target, null);
    }

    public static void load(Context context, String url,
                            View target, RequestConfig requestConfig) {
        loadInto(Glide.with(context), url, target, requestConfig);
    }

    /**
     * Decodes to a Bitmap, centre-crops it, then draws it with 5 dp rounded corners. The memory
     * cache is skipped, so each call reloads from disk or network.
     */
    public static void loadRoundedBitmap(Context context, String url,
                                         final ImageView view, int resId) {
        RequestOptions options = new RequestOptions().transform(new CenterCrop()).placeholder(resId).skipMemoryCache(true).fallback(resId).error(resId);
        RequestListener listener = new RequestListener<Bitmap>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap>
                    target, boolean isFirstResource) {
                // A failure without an exception is not reported.
                String failedReason = null;
                if (e == null) {
                    return false;
                } else {
                    failedReason = e.getMessage();
                }

                // Sends the message as an analytics event, then writes the url and reason to
                // pic_log.temp under StoragePaths.getPath(1).
                AnalyticsManager.Ins_Analytics.sendEvent("glide_error", failedReason);
                String log = "glide_load_pic:failed_url:" + url + '\n' + "failed_reason:" + failedReason;
                FileUtil2.writeText(StoragePaths.getPath(1) + "/pic_log.temp", log);
                // Returning false lets Glide go on to show the error image.
                return false;
            }

            @Override
            public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap>
                    target, DataSource dataSource, boolean isFirstResource) {
                // false leaves the result to the target's setResource below.
                return false;
            }
        };

        Glide.with(context).asBitmap().load(url).listener(listener).apply(options).into(new BitmapImageViewTarget(view) {
            @Override
            protected void setResource(Bitmap resource) {

                // The plain bitmap is set first and then replaced by the rounded drawable, so the
                // view ends up with the rounded version.
                super.setResource(resource);
                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(BaseApplicatoin.getApplication().getResources(), resource);
                // dpToPx turns 5 dp into pixels for the current screen density.
                roundedBitmapDrawable.setCornerRadius(DensityUtils2.dpToPx(5.0F));
                view.setImageDrawable(roundedBitmapDrawable);
            }
        });
    }

    public static void load(Fragment fragment, String url,
                            View target) {
        loadInto(Glide.with(fragment), url, target, null);
    }

    public static void load(Fragment fragment, String url,
                            View target, RequestConfig requestConfig) {
        loadInto(Glide.with(fragment), url, target, requestConfig);
    }

    /**
     * Tied to the application context, so the request is not paused or cleared with any activity
     * or fragment.
     */
    public static void load(String url, View target) {
        loadInto(Glide.with(App.getContext()), url, target, null);
    }

    /**
     * Built fresh for each request from the current defaultPlaceholder. With a placeholder set,
     * the memory cache is also skipped.
     */
    private static RequestOptions buildRequestOptions() {
        RequestOptions options = new RequestOptions();
        if (defaultPlaceholder != 0) {
            return options.placeholder(defaultPlaceholder).skipMemoryCache(true).fallback(defaultPlaceholder).error(defaultPlaceholder);
        }

        return options;
    }

    public static void loadInto(RequestManager requestManager, String url, final View view,
                                final RequestConfig config) {
        // The defaults are applied to this request only, so other loads through the same manager
        // do not get them.
        RequestBuilder<Drawable> requestBuilder = requestManager.load(url).apply(buildRequestOptions());

        // Applied after the defaults, so the config's placeholder, error and transforms override
        // them.
        if (config != null) {
            requestBuilder = requestBuilder.apply(config.options);
        }

        // Only ImageView targets get the config's listener and Glide's own placeholder, error and
        // fallback drawing.
        if (view instanceof ImageView) {
            if (config != null && config.listener != null) {
                requestBuilder.listener(config.listener);
            }
            // Glide sizes the load to the ImageView and uses its scale type.
            requestBuilder.into((ImageView) view);
        } else {
            // Views that are not ImageViews receive the drawable through the config's BackgroundSetter
            requestBuilder.into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource,
                                            Transition<? super Drawable> transition) {
                    // Without a config or a BackgroundSetter, the loaded drawable is dropped and
                    // the view is unchanged.
                    if (config != null && config.backgroundSetter != null) {
                        config.backgroundSetter.applyBackground(view, resource);
                    }
                }
            });
        }
    }

    /**
     * resId is shown while loading, for a null url and on failure. A null context returns without
     * loading.
     */
    public static void loadImage(Context context, String url, ImageView target, int resId) {
        if (context == null) {
            return;
        }
        RequestOptions requestOptions = new RequestOptions().placeholder(resId).fallback(resId).error(resId);
        Glide.with(context).load(url).apply(requestOptions).into(target);
    }

    /**
     * These four simply forward to loadImage.
     */
    public static void load(Context context, String url, ImageView target, int resId) {
        loadImage(context, url, target, resId);
    }

    public static void display(Context context, String url, ImageView target, int resId) {
        loadImage(context, url, target, resId);
    }

    public static void displayImage(Context context, String url, ImageView target, int resId) {
        loadImage(context, url, target, resId);
    }

    public static void loadBigImage(Context context, String url, ImageView target, int resId) {
        loadImage(context, url, target, resId);
    }

    public static void loadWithPlaceholder(Context context, String url, ImageView target, int resId) {
        loadImage(context, url, target, resId);
    }

    /**
     * Head pictures are cut to a circle.
     */
    public static void loadAvatar(Context context, String url, ImageView target, int resId) {
        // Forwards to loadCircle, so resId is also cut to a circle.
        loadCircle(context, url, target, resId);
    }

    public static void loadHeadImage(Context context, String url, ImageView target, int resId) {
        loadCircle(context, url, target, resId);
    }

    /**
     * These overloads forward to load, which goes through loadInto with no config.
     */
    public static void loadImage(String url, View target) {
        load(url, target);
    }

    public static void loadImage(Fragment fragment, String url, View target) {
        load(fragment, url, target);
    }

    public static void display(String url, View target) {
        load(url, target);
    }

    public static void load3(String url, View target) {
        load(url, target);
    }

    public static void loadThumb(String url, View target) {
        load(url, target);
    }

    /**
     * All four forward to loadRes, which loads the resource with no placeholder or transformation.
     */
    public static void loadDrawableRes(Context context, int resId, ImageView target) {
        loadRes(context, resId, target);
    }

    public static void loadDrawable(Context context, int resId, ImageView target) {
        loadRes(context, resId, target);
    }

    public static void loadResource(Context context, int resId, ImageView target) {
        loadRes(context, resId, target);
    }

    public static void loadLocalImage(Context context, int resId, ImageView target) {
        loadRes(context, resId, target);
    }

    /**
     * Affects only loadInto requests started after the call. Pass 0 to clear it.
     */
    public static void setDefaultPlaceholder(int placeholder) {
        defaultPlaceholder = placeholder;
    }



}
