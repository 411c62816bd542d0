/*
 * Loads images into ImageViews through three back ends. Plain and circular images go directly to
 * Glide. Requests that carry an ImageOptions go to ImageLoader2. Universal Image Loader (UIL) is
 * used when a loading listener is needed. The nested ImageOptions narrows the return type of its
 * parent's setters so calls can be chained without casts.
 */
package com.melnodex.common.util;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.common.image.ImageLoader2;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 用Glide加载图片，带选项的加载交给ImageLoader2
 */
public class ImageLoader {

    /** ImageLoader2的选项，另有size(宽, 高)；每个设置都返回自身以便连写 */
    public static class ImageOptions extends ImageLoader2.ImageOptions {

        public static ImageOptions create() {
            return new ImageOptions();
        }

        /**
         * Covariant override that returns this subclass, so size() can still be chained after
         * blur().
         */
        @Override
        public ImageOptions blur(int radius, int sampling) {
            super.blur(radius, sampling);
            return this;
        }

        @Override
        public ImageOptions override(int width, int height) {
            super.override(width, height);
            return this;
        }

        /**
         * Another name for override, with the same width and height order.
         */
        public ImageOptions size(int width, int height) {
            return override(width, height);
        }
    }

    public static void load(String url, ImageView target) {
        if (target == null) {
            return;
        }
        // Glide.with(target) ties the request to the lifecycle of the view's host, so it stops
        // when that host goes away.
        Glide.with(target).load(url).into(target);
    }

    /**
     * 圆形图片，加载中和失败时显示placeholder
     */
    public static void loadCircle(Context context, String url, ImageView target, int placeholder) {
        if (target == null) {
            return;
        }
        // The same placeholder resource is shown while loading and on error; the circle crop is
        // applied to the loaded image.
        Glide.with(context).load(url)
                .apply(RequestOptions.circleCropTransform().placeholder(placeholder).error(placeholder))
                .into(target);
    }

    public static void loadWithOptions(Context context, String url, ImageView target, ImageOptions options) {
        ImageLoader2.loadWithOptions(context, url, target, options);
    }

    public static void loadUrl(Fragment fragment, String url, ImageView target, ImageOptions options) {
        // fragment.getActivity() is null for a detached fragment and is passed on as is, whereas
        // loadResource returns early in that case.
        ImageLoader2.loadWithOptions(fragment.getActivity(), url, target, options);
    }

    /**
     * 加载应用内的图片资源
     */
    public static void loadResource(Fragment fragment, int resId, ImageView target, ImageOptions options) {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        String url = "android.resource://" + context.getPackageName() + "/" + resId;
        ImageLoader2.loadWithOptions(context, url, target, options);
    }

    /**
     * 用UIL加载，listener收到开始、失败、完成与取消
     */
    public static void loadImage(String url, ImageView target, ImageLoadingListener listener) {
        // Uses the shared UIL singleton, which must already be initialised with a configuration.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, target, listener);
    }
}
